/*
 * Runs on the main looper, so a message sent from any thread may touch the panel's views.
 */
package com.cytaren.app.floating;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cytaren.app.floating.model.AppEntry;

import java.util.ArrayList;

/**
 * Handler of EdgeTabActivity. Message 0 (no entries were loaded) fills the panel with the
 * default entries.
 */
class EdgeTabHandler extends Handler {

	final EdgeTabActivity activity;

	EdgeTabHandler(EdgeTabActivity ac) {
		super(Looper.getMainLooper());
		activity = ac;
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes other than 0 are ignored.
		switch (msg.what) {
		case 0:
			// A fresh list replaces any earlier items, and each new entry sets only its name.
			activity.items = new ArrayList();
			for (int i = 0; i < activity.manager.defaultNames.size(); i++) {
				AppEntry item = new AppEntry();
				item.name = (String) activity.manager.defaultNames.get(i);
				activity.items.add(item);
			}
			EdgeTabActivity.defaultsAdded = true;
			activity.listView.setItems(activity, activity.items);
			break;
		}
	}
}
