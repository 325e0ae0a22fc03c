/*
 * Per-row click handler for the plus icon that keeps the position given at creation and passes it
 * to followUser on the adapter's fragment.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class UserItemClickListener implements View.OnClickListener {

	private final int position;
	final UserFollowListAdapter adapter;

	UserItemClickListener(UserFollowListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.followUser(position);
	}
}
