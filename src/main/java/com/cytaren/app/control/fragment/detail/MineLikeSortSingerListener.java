/*
 * Closes the liked-list sort dialog through the fragment, then passes choice 1 to the callback
 * given at construction.
 */
package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLikeSortSingerListener implements View.OnClickListener {

	final FragmentMineLike fragment;
	private final ChoiceCallback callback;

     MineLikeSortSingerListener(FragmentMineLike mineLikeFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLikeFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// Same order as the time sort listener, but the callback receives 1.
		FragmentMineLike.dismissSortDialog(fragment);
		// The clicked view is never read, and a null callback fails only here.
		callback.onResult(1);
	}

}
