// Stand-in for the Weibo SDK's authorisation dialog error (obfuscated name kept).
package com.weibo.sdk.android;

public class h extends Exception {
	public h(String message) {
		super(message);
	}
}
