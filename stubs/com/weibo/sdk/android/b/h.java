// Stand-in for the Weibo SDK's request listener (obfuscated names kept).
package com.weibo.sdk.android.b;

public interface h {
	/** The request failed. */
	void a();

	/** The request succeeded. */
	void b();
}
