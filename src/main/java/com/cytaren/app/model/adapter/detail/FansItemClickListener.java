/*
 * Forwards a click on a fan row's add button to the fragment's followUser, passing the position
 * captured when the row was bound.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class FansItemClickListener implements View.OnClickListener {
    private final int position;
    final FansAdapter owner;

    FansItemClickListener(FansAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.owner.fragment.followUser(this.position);
    }
}
