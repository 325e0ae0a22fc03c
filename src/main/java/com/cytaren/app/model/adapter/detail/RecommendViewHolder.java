/*
 * Caches the views of one common_item_user row for RecommendAdapter so a recycled row skips
 * findViewById. The byte constructor forwards to the private one, which records the owning
 * adapter.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class RecommendViewHolder {
	RelativeLayout background;
	ImageView icon;
	ImageView iconBackground;
    ImageView vip;
    ImageView sex;
    TextView name;
    TextView content;
    ImageView enter;
    ImageView add;
    ImageView newBadge;
    ImageView iconCopy;

    final RecommendAdapter owner;

    private RecommendViewHolder(RecommendAdapter adapter) {
    	this.owner = adapter;
    }

    RecommendViewHolder(RecommendAdapter adapter, byte marker) {
    	this(adapter);
    }
}
