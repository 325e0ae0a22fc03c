package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.AppConstants;

final class RelationLoginListener implements ChoiceCallback {
	final FragmentRelation owner;

	@Override
	public final void onResult(int result) {
		// A result of -1 leaves resumed false. Task 15 runs only on page 1 when a cached token
		// exists, and the fans dot is hidden first.
		this.owner.resumed = result != -1;
		if (this.owner.resumed && this.owner.currentPage == 1
				&& AppConstants.unreadFans != null) {
			this.owner.fansDot.setVisibility(View.GONE);
			this.owner.startTask(15, false, null);
		}
	}

	RelationLoginListener(FragmentRelation myTopFocusFragmentB) {
		this.owner = myTopFocusFragmentB;
	}
}
