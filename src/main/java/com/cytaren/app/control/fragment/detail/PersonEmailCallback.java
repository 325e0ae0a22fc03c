package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PersonEmailCallback implements ChoiceCallback {

	final FragmentPerson fragment;

	 PersonEmailCallback(FragmentPerson personfragment) {
		fragment = personfragment;
	}

	@Override
	public void onResult(int result) {
		// isUploading is a static flag shared with the nickname and gender listeners, so the last
		// edit decides its value.
		fragment.cityValue = fragment.cityText.getText().toString();
		if (!CurrentUser.currentUser.city.equals(fragment.cityValue)) {
			FragmentPerson.isUploading = true;
		} else {
			FragmentPerson.isUploading = false;
		}
	}

}
