package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLikeSelectSecondListener implements View.OnClickListener {

	final FragmentMineLike fragment;
	private final ChoiceCallback callback;

     MineLikeSelectSecondListener(FragmentMineLike mineLikeFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLikeFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// Same order as the first select listener, but the callback receives 1.
		FragmentMineLike.dismissSortDialog(fragment);
		callback.onResult(1);
	}

}
