/*
 * Closes the local-song sort dialog through the fragment, then passes choice 2 to the callback
 * given at construction.
 */
package com.cytaren.app.control.fragment.detail;

import android.view.View;

import com.cytaren.app.model.dialog.ChoiceCallback;

final class MineLocalSortSongListener implements View.OnClickListener {

	final FragmentMineLocal fragment;
	private final ChoiceCallback callback;

     MineLocalSortSongListener(FragmentMineLocal mineLocalFragment,
			ChoiceCallback choiceCallback) {
	fragment = mineLocalFragment;
	callback = choiceCallback;
}

	@Override
	public void onClick(View v) {
		// Same order as the time sort listener, but the callback receives 2.
		FragmentMineLocal.dismissSortDialog(fragment);
	// The clicked view is never read, so choice 2 is fixed for every view using this listener.
	callback.onResult(2);
	}

}
