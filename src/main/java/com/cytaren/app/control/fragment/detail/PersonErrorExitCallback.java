/*
 * Finishes the activity that hosts the person fragment on any result from the choice callback; the
 * result code is not read.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PersonErrorExitCallback implements ChoiceCallback {

	final FragmentPerson fragment;

	 PersonErrorExitCallback(FragmentPerson personFragment) {
		fragment = personFragment;
	}

	@Override
	public void onResult(int result) {
		fragment.getActivity().finish();
	}

}
