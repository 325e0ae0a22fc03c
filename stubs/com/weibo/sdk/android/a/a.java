// Stand-in for the Weibo SDK's statuses API (obfuscated name kept).
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;

public class a extends b {
	public a(a_2 token) {
		super(token);
	}
}
