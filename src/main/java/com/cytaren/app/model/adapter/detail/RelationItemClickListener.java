/*
 * Passes a tap on a relation row's add button to the fragment's follow, with the position captured
 * when the row was bound.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class RelationItemClickListener implements View.OnClickListener {
    private final int position;
    final RelationAdapter owner;

    RelationItemClickListener(RelationAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        this.owner.fragment.follow(this.position);
    }
}
