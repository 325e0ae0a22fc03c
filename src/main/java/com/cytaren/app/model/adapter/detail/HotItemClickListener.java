/*
 * Per-row click handler that keeps the position given at creation and passes it to follow on the
 * adapter's fragment when clicked.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class HotItemClickListener implements View.OnClickListener {

	private final int position;
	final HotListAdapter adapter;

	HotItemClickListener(HotListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.follow(position);
	}
}
