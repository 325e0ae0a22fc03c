package com.cytaren.app.control.fragment.main;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.AppConstants;

final class LetterLoadListener implements ChoiceCallback {

	final FragmentMessage owner;
	
	LetterLoadListener(FragmentMessage fragment) {
		this.owner = fragment;
	}

	@Override
	public void onResult(int response) {
		// -1 clears the pending letter load and any other value sets it.
		owner.letterLoadPending = response != -1;
		// Loads at once only while page 1 is showing and unreadLetters is set. Otherwise the flag
		// waits.
		if ( owner.letterLoadPending && owner.currentPage == 1 && AppConstants.unreadLetters != null) {
			owner.letterIcon.setVisibility(View.GONE);
			owner.startTask(14, false, null);
		}
	}
	
}
