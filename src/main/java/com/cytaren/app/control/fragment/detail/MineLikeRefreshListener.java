package com.cytaren.app.control.fragment.detail;

import android.view.View;

final class MineLikeRefreshListener implements View.OnClickListener {

	final FragmentMineLike fragment;

     MineLikeRefreshListener(FragmentMineLike mineLikeFragment) {
	fragment = mineLikeFragment;
}

	@Override
	public void onClick(View v) {
		// Only calls access$900; unlike the select listeners, no callback is notified.
		FragmentMineLike.access$900(fragment);
	}

}
