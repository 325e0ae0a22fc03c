/*
 * Finishes the person fragment's host activity on any result, ignoring the result code, the same
 * as the error-exit callback.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PersonExitCallback implements ChoiceCallback {

 	final FragmentPerson fragment;

 	 PersonExitCallback(FragmentPerson personFragment) {
 		fragment = personFragment;
 	}

 	@Override
 	public void onResult(int result) {
 		fragment.getActivity().finish();
 	}

 }
