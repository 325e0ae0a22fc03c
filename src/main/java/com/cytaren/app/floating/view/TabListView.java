/*
 * setItems wraps the given list, not a copy, in a new EntryAdapter and publishes it in the static
 * adapter. FloatUtils.onPackageAdded calls notifyDataSetChanged on that adapter after it appends
 * apps to EntryManager's entries, so the open panel shows them only if it was given that same
 * list. Rows show only each AppEntry's name, and clicks go to whatever listener setListener
 * installs.
 */
package com.cytaren.app.floating.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.floating.model.AppEntry;
import com.cytaren.app.floating.util.DisplayUtils;

import java.util.List;

/**
 * The panel of the edge tab: a 90dp column of entries on the left (edge 1) or right (edge 2)
 * edge. The rest of the view is left to the activity's touch handling.
 */
public class TabListView extends FrameLayout {

	/** Adapter of the panel on screen. */
	public static BaseAdapter adapter;

	final int edge;
	final Handler handler;
	final ListView list;

	public TabListView(Context context, int edge, Handler handler) {
		super(context);
		this.edge = edge;
		this.handler = handler;
		list = new ListView(context);
		list.setBackgroundColor(Color.argb(0xCC, 0x20, 0x20, 0x20));
		list.setCacheColorHint(Color.TRANSPARENT);
		// Width is fixed at 90dp; edge 2 docks the column right and any other edge value docks it
		// left.
		LayoutParams lp = new LayoutParams(DisplayUtils.dip2px(context, 90), ViewGroup.LayoutParams.MATCH_PARENT,
				edge == 2 ? Gravity.RIGHT : Gravity.LEFT);
		addView(list, lp);
	}

	public void setListener(AdapterView.OnItemClickListener listener) {
		list.setOnItemClickListener(listener);
	}

	public void setItems(Context context, List items) {
		// Each call replaces the static adapter, so only the newest panel is redrawn by
		// notifyDataSetChanged calls made through it.
		adapter = new EntryAdapter(context, items);
		list.setAdapter(adapter);
	}

	static class EntryAdapter extends BaseAdapter {

		private final Context context;
		private final List items;

		EntryAdapter(Context context, List items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast holds because this list only recycles TextViews built below; new ones are
			// styled once, then only their text changes.
			TextView text = (TextView) convertView;
			if (text == null) {
				text = new TextView(context);
				int pad = DisplayUtils.dip2px(context, 8);
				text.setPadding(pad, pad, pad, pad);
				text.setGravity(Gravity.CENTER);
				text.setTextColor(Color.WHITE);
				text.setTextSize(14);
				text.setMaxLines(2);
				text.setEllipsize(TextUtils.TruncateAt.END);
			}
			// Every item must be an AppEntry or the cast throws.
			text.setText(((AppEntry) items.get(position)).name);
			return text;
		}
	}
}
