package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Views of one common_item_user row. cachedIcon is read back from icon's tag on each bind and is
 * the view the avatar loader draws into.
 */
final class UserViewHolder2 {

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
	final UserListAdapter2 adapter;

	private UserViewHolder2(UserListAdapter2 adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	UserViewHolder2(UserListAdapter2 adapter, byte unused) {
		this(adapter);
	}

}
