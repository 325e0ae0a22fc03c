package com.cytaren.app.control.fragment.main;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.AppConstants;

final class NoticeLoadListener implements ChoiceCallback {

	final FragmentMessage owner;
	
	NoticeLoadListener(FragmentMessage fragment) {
		this.owner = fragment;
	}

	@Override
	public void onResult(int response) {
		// -1 clears the pending notice load and any other value sets it.
		owner.noticeLoadPending = response != -1;
		// Loads at once only while page 0 is showing and unreadNotices is set. Otherwise the flag
		// waits.
		if ( owner.noticeLoadPending && owner.currentPage == 0 && AppConstants.unreadNotices != null) {
			owner.noticeIcon.setVisibility(View.GONE);
			owner.startTask(13, false, null);
		}
	}
	
}
