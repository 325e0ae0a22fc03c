// Stand-in for the Weibo SDK's access token (obfuscated name kept as the app uses it; "_2" because
// package com.weibo.sdk.android.a exists).
package com.weibo.sdk.android;

public class a_2 {
	/** The token. */
	public String a = "";
	/** Expiry time in milliseconds. */
	public long c;

	public a_2() {
	}

	/**
	 * A token that expires expiresIn seconds from now.
	 */
	public a_2(String accessToken, String expiresIn) {
		a = accessToken;
		if (expiresIn != null && expiresIn.length() > 0) {
			c = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}
}
