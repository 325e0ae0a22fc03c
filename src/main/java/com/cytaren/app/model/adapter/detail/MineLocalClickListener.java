/*
 * Per-row click handler for the more area that keeps the position given at creation and passes it
 * to showOperateDialog on the adapter's fragment.
 */
package com.cytaren.app.model.adapter.detail;

import android.view.View;

final class MineLocalClickListener implements View.OnClickListener {

	private final int position;
	final MineLocalAdapter adapter;

	MineLocalClickListener(MineLocalAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onClick(View v) {
		adapter.fragment.showOperateDialog(position);
	}
}
