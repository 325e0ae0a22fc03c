/*
 * Keeps one liked-song row's background, album, playing, status, title and singer views and its
 * more area, found once at inflation; the private constructor is reached only through the
 * constructor that takes a byte.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MineLikeViewHolder {

	RelativeLayout background;
	ImageView albumIcon;
	ImageView playingIcon;
	ImageView statusIcon;
	ImageView cachedAlbum;
	TextView songView;
	TextView singerView;
	LinearLayout moreView;
	final MineLikeAdapter adapter;

	private MineLikeViewHolder(MineLikeAdapter adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	MineLikeViewHolder(MineLikeAdapter adapter, byte unused) {
		this(adapter);
	}

}
