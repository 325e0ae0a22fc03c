/*
 * Maps the checked radio button to a gender label. When the label's code differs from the current
 * user's sex, it sets the shared upload flag and updates sexText.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

import com.cytaren.app.model.constants.CurrentUser;

 final class PersonGenderDialogListener implements DialogInterface.OnClickListener {

	final FragmentPerson fragment;

	PersonGenderDialogListener(FragmentPerson personFragment) {
		fragment = personFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		int selectedButtonId = fragment.sexGroup
				.getCheckedRadioButtonId();
		// Any checked id other than manRadio's, including -1 when nothing is checked, yields the
		// second label, code 1.
		fragment.sexValue = selectedButtonId == fragment.manRadio.getId() ? "男" : "女";
		int curSex = CurrentUser.currentUser.sex;
		int newSex = fragment.sexValue.equals("男") ? 0 : 1;
		if (curSex != newSex) {
			FragmentPerson.isUploading = true;
			fragment.sexText.setText(fragment.sexValue);
		}
	}

}
