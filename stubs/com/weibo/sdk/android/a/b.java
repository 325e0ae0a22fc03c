// Stand-in for the Weibo SDK's API base (obfuscated name kept): holds the token of the requests.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;

public class b {
	/** The access token string. */
	public String a;

	public b(a_2 token) {
		a = token.a;
	}
}
