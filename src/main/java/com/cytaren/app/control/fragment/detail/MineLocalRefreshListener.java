package com.cytaren.app.control.fragment.detail;

import android.view.View;

final class MineLocalRefreshListener implements View.OnClickListener {

	final FragmentMineLocal fragment;

     MineLocalRefreshListener(FragmentMineLocal fragment) {
	this.fragment = fragment;
}

	@Override
	public void onClick(View v) {
		// Only calls dismissSortDialog; unlike the select listeners, no callback is notified.
		FragmentMineLocal.dismissSortDialog(fragment);
	}

}
