/*
 * Keeps one local-song row's background, album, playing and source icons, its title and singer
 * texts and its more area, found once at inflation; the private constructor is reached only
 * through the constructor that takes a byte.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class MineLocalViewHolder {

	RelativeLayout background;
	ImageView albumIcon;
	ImageView playingIcon;
	ImageView fromIcon;
	ImageView cachedAlbum;
	TextView songView;
	TextView singerView;
	LinearLayout moreView;
	final MineLocalAdapter adapter;

	private MineLocalViewHolder(MineLocalAdapter adapter) {
		this.adapter = adapter;
	}

	// byte参数仅用于区分构造方法
	MineLocalViewHolder(MineLocalAdapter adapter, byte unused) {
		this(adapter);
	}

}
