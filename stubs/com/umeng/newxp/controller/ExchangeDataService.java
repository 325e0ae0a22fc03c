// Stand-in for Umeng's ExchangeDataService (app exchange ad service): no ad service here, so
// preloading finds no ads.
package com.umeng.newxp.controller;

import android.content.Context;

public class ExchangeDataService {
	public ExchangeDataService() {
	}

	public ExchangeDataService(String slotId) {
	}

	/**
	 * Reports the number of new ads, none, to the listener.
	 */
	public void preloadData(Context context, XpListenersCenter.NTipsChangedListener listener, int count) {
		if (listener != null) {
			listener.onChanged(0);
		}
	}
}
