/*
 * Handles a tap on a recommended user's add button by calling the fragment's cancelBind and then
 * followUser, both with the position captured when the row was bound.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class RecommendItemClickListener implements View.OnClickListener {
    private final int position;
    final RecommendAdapter owner;

    RecommendItemClickListener(RecommendAdapter adapter, int position) {
        this.owner = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.owner.fragment.cancelBind(this.position);
        this.owner.fragment.followUser(this.position);
    }
}
