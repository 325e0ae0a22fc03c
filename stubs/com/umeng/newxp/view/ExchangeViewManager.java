// Stand-in for Umeng's ExchangeViewManager (app exchange ad service): shows the ads of the data
// service in a list; with no ad service the list stays empty.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {
	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService service) {
		this.context = context;
	}

	public void addView(ViewGroup header, ListView list) {
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1));
	}
}
