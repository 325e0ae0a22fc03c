/*
 * Keeps one followed-user row's background, avatar, mark, sex, name, text, arrow, plus and new
 * views, found once at inflation; the private constructor is reached only through the constructor
 * that takes a byte.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class UserFollowViewHolder {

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
	final UserFollowListAdapter adapter;

	private UserFollowViewHolder(UserFollowListAdapter adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	UserFollowViewHolder(UserFollowListAdapter adapter, byte unused) {
		this(adapter);
	}

}
