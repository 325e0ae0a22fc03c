/*
 * Caches the views of one common_item_user row for RelationAdapter so a recycled row skips
 * findViewById. The byte constructor forwards to the private one, which records the owning
 * adapter.
 */
package com.cytaren.app.model.adapter.detail;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class RelationViewHolder {
	RelativeLayout background;
	ImageView icon;
	ImageView iconBackground;
    ImageView vip;
    ImageView sex;
    ImageView newBadge;
    ImageView add;
    ImageView enter;
    ImageView iconCopy;
    
    TextView name;
    TextView content;

    final RelationAdapter owner;

    private RelationViewHolder(RelationAdapter adapter) {
    	this.owner = adapter;
    }

    RelationViewHolder(RelationAdapter adapter, byte marker) {
    	this(adapter);
    }
}
