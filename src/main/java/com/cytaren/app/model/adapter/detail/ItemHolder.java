/*
 * Holds a name text, an icon view, a cached icon view and the owning DetailGuideAdapter for one
 * row.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder {
	TextView nameView;
	ImageView iconView;
	ImageView cachedIcon;
	final DetailGuideAdapter adapter;

	private ItemHolder(DetailGuideAdapter owner) {
		adapter = owner;
	}

	// byte参数仅用于区分构造方法
	ItemHolder(DetailGuideAdapter owner, byte unused) {
		this(owner);
	}
}
