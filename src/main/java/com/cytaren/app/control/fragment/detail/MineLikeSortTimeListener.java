package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLikeSortTimeListener implements View.OnClickListener {

	final FragmentMineLike fragment;
	private final ChoiceCallback callback;

     MineLikeSortTimeListener(FragmentMineLike mineLikeFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLikeFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// dismissSortDialog runs before the callback is told 0; the other sort listeners pass 1 and 2.
		FragmentMineLike.dismissSortDialog(fragment);
		callback.onResult(0);
	}

}
