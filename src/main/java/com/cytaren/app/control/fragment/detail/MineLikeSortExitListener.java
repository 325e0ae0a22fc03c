package com.cytaren.app.control.fragment.detail;

import android.view.View;

final class MineLikeSortExitListener implements View.OnClickListener {

	final FragmentMineLike fragment;

     MineLikeSortExitListener(FragmentMineLike mineLikeFragment) {
	fragment = mineLikeFragment;
}

	@Override
	public void onClick(View v) {
		// Only calls dismissSortDialog; unlike the sort listeners, no callback is notified.
		FragmentMineLike.dismissSortDialog(fragment);
	}

}
