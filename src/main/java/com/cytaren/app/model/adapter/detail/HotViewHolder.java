/*
 * Holds the views of one user row so that getView looks them up only once per inflated row; the
 * private constructor is reached only through the constructor that takes a byte.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class HotViewHolder {

	RelativeLayout background;
	ImageView icon;
	ImageView vipView;
	ImageView sexView;
	TextView nameView;
	TextView contentView;
	ImageView cachedIcon;
	ImageView enterView;
	ImageView addView;
	ImageView newView;
	final HotListAdapter adapter;

	private HotViewHolder(HotListAdapter adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	HotViewHolder(HotListAdapter adapter, byte unused) {
		this(adapter);
	}

}
