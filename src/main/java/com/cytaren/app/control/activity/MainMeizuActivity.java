package com.cytaren.app.control.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.cytaren.app.MeizuFlags;
import com.cytaren.appwyq.R;

import java.lang.reflect.Method;

/**
 * Variant that switches tabs from action bar menu items instead of the bottom operate bar.
 */
public class MainMeizuActivity extends MainActivity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ActionBar actionBar = getActionBar();
		// Any failure, such as a missing setActionBarViewCollapsable method or view, clears
		// MeizuFlags.isMeizu, so the menus fall back to MainActivity behavior. Steps done before
		// the failure stay applied.
		try {
			setTheme(R.style.ActivityMeizuTheme);
			Class<?> classType = Class.forName("android.app.ActionBar");
			Method setActionBarViewCollapsable = classType.getMethod("setActionBarViewCollapsable", boolean.class);
			setActionBarViewCollapsable.invoke(actionBar, true);
			getActionBar().setDisplayOptions(0);
			LinearLayout operatorLayout = (LinearLayout) findViewById(R.id.main_linear_operate);
			operatorLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			MeizuFlags.isMeizu = false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the flag off, no menu is inflated.
		if (!MeizuFlags.isMeizu) {
			return super.onCreateOptionsMenu(menu);
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}
	}

	/**
	 * These must match MainActivity's private tab indices, because switchTab takes the raw
	 * numbers.
	 */
	private static final int TAB_INDEX_HOME = 0;
	private static final int TAB_INDEX_MINE = 1;
	private static final int TAB_INDEX_MESSAGE = 2;
	private static final int TAB_INDEX_MORE = 3;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!MeizuFlags.isMeizu) {
			return super.onOptionsItemSelected(item);
		} else {
			switch (item.getItemId()) {
			case R.id.action_home:
				switchTab(TAB_INDEX_HOME);
				break;
			case R.id.action_mine:
				switchTab(TAB_INDEX_MINE);
				break;
			case R.id.action_message:
				switchTab(TAB_INDEX_MESSAGE);
				break;
			case R.id.action_more:
				switchTab(TAB_INDEX_MORE);
				break;
			}
			return super.onOptionsItemSelected(item);
		}
	}
}
