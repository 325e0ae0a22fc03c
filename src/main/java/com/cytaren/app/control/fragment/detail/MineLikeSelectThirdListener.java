package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLikeSelectThirdListener implements View.OnClickListener {

	final FragmentMineLike fragment;
	private final ChoiceCallback callback;

     MineLikeSelectThirdListener(FragmentMineLike mineLikeFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLikeFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// Same order as the first select listener, but the callback receives 2.
		FragmentMineLike.dismissSortDialog(fragment);
		callback.onResult(2);
	}

}
