// Stand-in for the Weibo SDK's request thread (obfuscated name kept). Weibo can't be reached here:
// a status update succeeds when it carries a token and a status text, anything else fails.
package com.weibo.sdk.android.b;

import com.weibo.sdk.android.j;

public class b extends Thread {
	private final String url;
	private final String method;
	private final j params;
	private final h listener;

	public b(String url, String method, j params, h listener) {
		this.url = url;
		this.method = method;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (url.endsWith("/statuses/update.json") && "POST".equals(method)
				&& !isEmpty(params.values.get("access_token")) && !isEmpty(params.values.get("status"))) {
			listener.b();
		} else {
			listener.a();
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
