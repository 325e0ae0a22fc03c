// Stand-in for the Weibo SDK's authorisation listener (obfuscated names kept as the app uses them).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface d_2 {
	/** Authorised: access_token, expires_in and uid. */
	void a(Bundle values);

	/** The authorisation page failed. */
	void a(h e);

	/** Weibo refused the request. */
	void a(i e);

	/** The user cancelled. */
	void g();
}
