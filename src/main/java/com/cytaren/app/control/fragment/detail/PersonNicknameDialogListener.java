/*
 * Hides the keyboard and reads the nickname field into the person fragment, then checks it. Blank
 * input gets a toast and over 14 characters gets an alert. A valid name that differs from the
 * current one sets the shared upload flag and updates nameText.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.dialog.DialogUtils;

 final class PersonNicknameDialogListener implements DialogInterface.OnClickListener {

	final FragmentPerson fragment;

	PersonNicknameDialogListener(FragmentPerson personFragment) {
		fragment = personFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The keyboard is hidden before the checks, so it closes even when the input is rejected.
		CurrentUser.inputMethod.hideSoftInputFromWindow(
				fragment.nameEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		fragment.nickname = fragment.nameEdit.getText().toString();
		// trim() makes spaces-only input count as blank, but the length limit below counts the
		// untrimmed text, so 14 chars pass and 15 fail.
		if (fragment.nickname == null || fragment.nickname.trim().equals("")) {
			Toast.makeText(fragment.getActivity(), "您未输入昵称!",
					Toast.LENGTH_SHORT).show();
		} else if (fragment.nickname.length() > 14) {
			DialogUtils.showAlert(fragment.getActivity(),
					null, "昵称的长度不能超过14个汉字!", null);
		} else {
			// nameText is updated only when the name differs; an unchanged name leaves
			// isUploading as an earlier edit set it.
			if (!CurrentUser.currentUser.nickname
					.equals(fragment.nickname)) {
				FragmentPerson.isUploading = true;
				fragment.nameText.setText(fragment.nickname);
			}
		}
	}

}
