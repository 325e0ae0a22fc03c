/*
 * Turns the chosen dialog option into a maximum by dropping its last character, then saves it
 * under "maxnumber" and shows it again with a suffix.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

import com.cytaren.app.model.data.prefs.PropertyStore;

 final class MaxNumberDialogListener implements DialogInterface.OnClickListener {

	 final FragmentSetup fragment;

	 MaxNumberDialogListener(FragmentSetup setupFragment) {
		fragment = setupFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which indexes maxNumberOptions directly; for example an option "50X" becomes "50".
		fragment.maxNumber = fragment.maxNumberOptions[which].substring(0,
				fragment.maxNumberOptions[which].length() - 1);
		PropertyStore.getInstance().putString("maxnumber",
				fragment.maxNumber);
		fragment.maxNumberText.setText(fragment.maxNumber + "首");
	}

}
