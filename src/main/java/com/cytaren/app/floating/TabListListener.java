package com.cytaren.app.floating;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cytaren.app.floating.model.AppEntry;

/**
 * A tap on an entry of the panel: an app entry starts that app, a default entry opens its
 * settings screen. The panel then closes, which brings the tab back.
 */
class TabListListener implements AdapterView.OnItemClickListener {

	final EdgeTabActivity activity;

	TabListListener(EdgeTabActivity ac) {
		activity = ac;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
		Intent intent;
		if (entry.packageName != null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setClassName(entry.packageName, entry.className);
		} else {
			intent = new Intent(activity.manager.getAction(entry.name));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		activity.finish();
	}
}
