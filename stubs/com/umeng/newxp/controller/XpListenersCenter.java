// Stand-in for Umeng's XpListenersCenter (app exchange ad service): its listener types.
package com.umeng.newxp.controller;

public final class XpListenersCenter {
	private XpListenersCenter() {
	}

	/**
	 * Told how many new ads there are.
	 */
	public interface NTipsChangedListener {
		void onChanged(int count);
	}
}
