package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.AppConstants;

final class FansLoadListener implements ChoiceCallback {
	final FragmentRelation owner;

	@Override
	public final void onResult(int result) {
		// A result of -1 leaves fansLoaded false. Task 15 runs only on page 1 while unreadFans is set,
		// and the fans dot is hidden first.
		this.owner.fansLoaded = result != -1;
		if (this.owner.fansLoaded && this.owner.currentPage == 1
				&& AppConstants.unreadFans != null) {
			this.owner.fansDot.setVisibility(View.GONE);
			this.owner.startTask(15, false, null);
		}
	}

	FansLoadListener(FragmentRelation relation) {
		this.owner = relation;
	}
}
