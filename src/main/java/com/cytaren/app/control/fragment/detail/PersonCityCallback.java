package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PersonCityCallback implements ChoiceCallback {

	final FragmentPerson fragment;

	 PersonCityCallback(FragmentPerson personFragment) {
		fragment = personFragment;
	}

	@Override
	public void onResult(int result) {
		// isUploading is a static flag shared with the nickname and gender listeners; an
		// unchanged city leaves it as an earlier edit set it.
		fragment.cityValue = fragment.cityText.getText().toString();
		if (!CurrentUser.currentUser.city.equals(fragment.cityValue)) {
			FragmentPerson.isUploading = true;
		}
	}

}
