/*
 * Per-row click handler for the more area that keeps the position given at creation and passes it
 * to showItemMenu on the adapter's fragment.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class MineLikeClickListener implements View.OnClickListener {

	private final int position;
	final MineLikeAdapter adapter;

	MineLikeClickListener(MineLikeAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.showItemMenu(position);
	}
}
