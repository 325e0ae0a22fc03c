/*
 * Reads the new scene name from the rename dialog into editedName. Empty input or over 20
 * characters gets a toast; any other name hides the keyboard and starts task 6, with the same
 * checks as the add-scene listener.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.appwyq.R;

 final class RenameSceneClickListener implements DialogInterface.OnClickListener {

	 final FragmentScenePrivate scene;
	private final View dialogView;

	RenameSceneClickListener(FragmentScenePrivate privateSceneFragment, View view) {
		scene = privateSceneFragment;
		dialogView = view;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EditText nameEdit = (EditText) dialogView.findViewById(R.id.name_edit_name);
		// editedName is set before the checks, so rejected text stays in it.
		scene.editedName = nameEdit.getText().toString();
		if (scene.editedName.length() != 0) {
			// A 20-char name starts the task and a 21-char name shows a toast; names of only
			// spaces pass.
			if (scene.editedName.length() > 20) {
				Toast.makeText(scene.getActivity(), "场景名称不能超过20个字!",
						Toast.LENGTH_SHORT).show();
			} else {
				CurrentUser.inputMethod.hideSoftInputFromWindow(
						nameEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				scene.startTask(6, true, "正在修改");
			}
		} else {
			Toast.makeText(scene.getActivity(), "场景名称未填写!",
					Toast.LENGTH_SHORT).show();
		}
	}

}
