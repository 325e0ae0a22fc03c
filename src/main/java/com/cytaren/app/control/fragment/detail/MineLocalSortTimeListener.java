package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLocalSortTimeListener implements View.OnClickListener {

	final FragmentMineLocal fragment;
	private final ChoiceCallback callback;

     MineLocalSortTimeListener(FragmentMineLocal mineLocalFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLocalFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// dismissSortDialog runs before the callback is told 0; the other sort listeners pass 1 and 2.
		FragmentMineLocal.dismissSortDialog(fragment);
	callback.onResult(0);
	}

}
