package com.cytaren.app.control.fragment.detail;

import android.view.View;

final class MineLocalSortExitListener implements View.OnClickListener {

	final FragmentMineLocal fragment;

     MineLocalSortExitListener(FragmentMineLocal fragment) {
	this.fragment = fragment;
}

	@Override
	public void onClick(View v) {
		// Only calls dismissSortDialog; unlike the sort listeners, no callback is notified.
		FragmentMineLocal.dismissSortDialog(fragment);
	}

}
