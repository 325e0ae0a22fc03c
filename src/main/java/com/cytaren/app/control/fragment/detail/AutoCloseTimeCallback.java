/*
 * Once a choice dialog reports a result, the time shown in the setup fragment's timeText is saved
 * under "autoclosetime" and AutoCloseReceiver is asked to schedule the auto-close.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.control.receiver.AutoCloseReceiver;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.dialog.ChoiceCallback;

 final class AutoCloseTimeCallback implements ChoiceCallback {

	 final FragmentSetup fragment;

	 AutoCloseTimeCallback(FragmentSetup setupFragment) {
		fragment = setupFragment;
	}

	@Override
	public final void onResult(int result) {
		// The result code is not read; the stored value comes only from timeText.
		String autoCloseTime = fragment.timeText.getText().toString();
		PropertyStore.getInstance().putString(
				"autoclosetime", autoCloseTime);
		AutoCloseReceiver.scheduleAutoClose(fragment.getActivity());
	}

}
