package com.cytaren.app.control.fragment.detail;

import android.view.View;

final class MineLikeRefreshListener implements View.OnClickListener {

	final FragmentMineLike fragment;

     MineLikeRefreshListener(FragmentMineLike mineLikeFragment) {
	fragment = mineLikeFragment;
}

	@Override
	public void onClick(View v) {
		// Only calls dismissSortDialog; unlike the select listeners, no callback is notified.
		FragmentMineLike.dismissSortDialog(fragment);
	}

}
