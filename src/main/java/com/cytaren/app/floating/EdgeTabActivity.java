/*
 * Full-screen panel that opens from a screen edge: extra "l" is 1 for the left and 2 for the
 * right. It shows a TabListView of app entries and a close button at the saved tab height. While
 * the panel is in front it keeps WatchService stopped, and onStop starts the service again unless
 * the panel is finishing. onDestroy, unless skipCleanup is set, stops the service and shows the
 * floating tab again through FloatManager. A touch outside the panel's side or the back key
 * finishes the panel.
 */
package com.cytaren.app.floating;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytaren.app.floating.model.AppEntry;
import com.cytaren.app.floating.util.DisplayUtils;
import com.cytaren.app.floating.util.EntryManager;
import com.cytaren.app.floating.util.FloatConstants;
import com.cytaren.app.floating.util.FloatUtils;
import com.cytaren.app.floating.util.TabImages;
import com.cytaren.app.floating.view.TabListView;
import com.cytaren.app.floating.view.TabWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EdgeTabActivity extends Activity {

	Map cache = new HashMap();
	Activity activity;
	private FrameLayout root;
	TabListView listView;
	private ImageView closeButton;
	/**
	 * True between onResume and onStop.
	 */
	public static boolean visible = false;
	List items;
	private int edge = 1;
	EntryManager manager;
	/**
	 * Set when the default names were appended to a short entry list.
	 */
	public static boolean defaultsAdded = false;
	private boolean skipCleanup = false;

	/**
	 * Cleared in onDestroy.
	 */
	public static boolean created = false;

	Handler handler = new EdgeTabHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent service = new Intent(
				this,
				FloatUtils.resolveServiceClass(
						this,
						WatchService.class));
		// Stopped in onCreate and onStart, and started again in onStop unless the panel closes.
		stopService(service);
		FloatUtils.prepareTab(this);
		// 1 and 2 are the edge values the layout below handles.
		edge = getIntent().getIntExtra("l",
				1);
		root = new FrameLayout(this);
		activity = this;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		listView = new TabListView(activity, edge, handler);
		listView.setListener(new TabListListener(this));
		manager = EntryManager.getInstance(activity);
		manager.load(activity);
		items = FloatUtils.loadEntries(this);
		try {
			if(items!=null){
				// Lists with fewer than 20 entries get one name-only entry per default name, so 12
				// entries and 5 defaults give 17.
				if(items.size() < 20){
					defaultsAdded = true;
					for (int i = 0; i < manager.defaultNames.size(); i++) {
						AppEntry item = new AppEntry();
						item.name = (String) manager.defaultNames.get(i);
						items.add(item);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if (items != null) {
			listView.setItems(activity, items);
		} else {
			// With no entry list, setItems is skipped and message 0 goes to the handler instead.
			handler.sendEmptyMessage(0);
		}
		root.addView(listView, lp);
		lp = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		// The button column starts 90dp from the left for the left edge, or 130dp short of the
		// right side: 1080 px wide at density 3 gives 690.
		if (edge == 1) {
			lp.leftMargin = DisplayUtils.dip2px(activity, 90);
		} else if (edge == 2) {
			lp.leftMargin = DisplayUtils.getMetrics(activity).widthPixels - DisplayUtils.dip2px(activity, 130);
		}
		DisplayMetrics metrics = DisplayUtils.getMetrics(this);
		int screenHeight = metrics.heightPixels;
		int screenWidth = metrics.widthPixels;
		// Only the saved y of the tab is used; x comes from the edge.
		int y = FloatUtils.getTabPosition(activity)[1];
		SharedPreferences sp = activity.getSharedPreferences(
				FloatConstants.prefsName,
				Context.MODE_PRIVATE);
		int savedWidth = sp.getInt(FloatConstants.screenWidthKey, -1);
		// A different screen width than the saved one resets the tab and centres it vertically, so
		// a 1920 px height gives y 960, saved as (0, 960).
		if ((screenWidth != savedWidth) && (savedWidth != -1)) {
			TabWindow.resetPosition();
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(FloatConstants.screenWidthKey, screenWidth);
			editor.commit();
			y = screenHeight / 2;
			FloatUtils.saveTabPosition(activity,
					0, y);
		} else {
			// On the first run only the width is recorded.
			if (savedWidth == -1) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putInt(FloatConstants.screenWidthKey, screenWidth);
				editor.commit();
			}
		}
		LinearLayout line = new LinearLayout(activity);
		line.setOrientation(LinearLayout.VERTICAL);
		root.addView(line, lp);
		AbsoluteLayout layout = new AbsoluteLayout(activity);
		line.addView(layout, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		AbsoluteLayout.LayoutParams childLp = null;
		closeButton = new ImageView(activity);
		if (edge == 1) {
			closeButton.setBackgroundDrawable(new BitmapDrawable(TabImages.getBitmap(activity, 2)));
			// The button is 40 by 80 dp at x 0, and its y is replaced below.
			childLp = new AbsoluteLayout.LayoutParams(DisplayUtils.dip2px(activity, 40), DisplayUtils.dip2px(activity, 80), DisplayUtils.dip2px(activity, 0), y);
		} else if (edge == 2) {
			closeButton.setBackgroundDrawable(new BitmapDrawable(TabImages.getBitmap(activity, 4)));
			childLp = new AbsoluteLayout.LayoutParams(DisplayUtils.dip2px(activity, 40), DisplayUtils.dip2px(activity, 80), DisplayUtils.dip2px(activity, -1), y);
		}
		closeButton.setOnClickListener(new CloseClickListener(this));
		// Places the button 50dp above the tab's y, so y 960 at density 3 gives 810.
		childLp.y = y - DisplayUtils.dip2px(activity, 50);
		layout.addView(closeButton, childLp);
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		// Showing the floating tab again here is what replaces the panel after it closes.
		if (!skipCleanup) {
			Intent service = new Intent(
					activity,
					FloatUtils.resolveServiceClass(activity,
							WatchService.class));
			activity.stopService(service);
			FloatManager.create(
					activity, FloatUtils.getMode(activity), edge);
			FloatManager.show();
		}
		created = false;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The key is still passed to the superclass afterwards.
			this.finish();
		}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		visible = true;
		super.onResume();
		try {
			// The adapter is static, so entries changed while the panel was hidden are redrawn on
			// return.
			if(TabListView.adapter!=null){
				TabListView.adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent service = new Intent(
				this,
				FloatUtils.resolveServiceClass(
						this,
						WatchService.class));
		// Covers a return from onStop, which starts the service again.
		stopService(service);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Intent service = new Intent(
				activity,
				FloatUtils.resolveServiceClass(
						activity,
						WatchService.class));
		// A closing panel leaves it stopped: onDestroy shows the tab, which the service would hide.
		if (!isFinishing()) {
			activity.startService(service);
		}
		visible = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int x = (int) event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// On the left edge a press right of a third of the width closes the panel, for example
			// x above 360 on a 1080 px screen; on the right edge, x below 720.
			if (edge == 1) {
				if (x > DisplayUtils.getMetrics(activity).widthPixels / 3) {
					this.finish();
				}
			} else if (edge == 2) {
				if (x < DisplayUtils.getMetrics(activity).widthPixels / 3 * 2) {
					this.finish();
				}
			}
		}
			break;
		}
		// Returns false for every touch.
		return false;
	}

}
