// Stand-in for the Weibo SDK's request error (obfuscated name kept).
package com.weibo.sdk.android;

public class i extends Exception {
	public i(String message) {
		super(message);
	}
}
