/*
 * Reads a scene name from the add dialog's edit field into the scene fragment. An empty name or
 * one over 20 characters gets a toast; any other name hides the keyboard and starts task 7.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.appwyq.R;

 final class MineSceneAddListener implements DialogInterface.OnClickListener {

	final FragmentMineScene scene;
	private final View dialogView;

	 MineSceneAddListener(FragmentMineScene mineScene, View view) {
		this.scene = mineScene;
		this.dialogView = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText nameEdit = (EditText) dialogView
				.findViewById(R.id.name_edit_name);
		// The name is stored on the fragment before it is checked, so a rejected name is also left
		// in sceneName.
		scene.sceneName = nameEdit.getText().toString();
		if (scene.sceneName.length() != 0) {
			// length() counts UTF-16 chars, so 20 chars pass and 21 fail; a name of only spaces is
			// not rejected.
			if (scene.sceneName.length() > 20) {
				Toast.makeText(scene.getActivity(), "场景名称不能超过20个字!",
						Toast.LENGTH_SHORT).show();
			} else {
				CurrentUser.inputMethod.hideSoftInputFromWindow(
						nameEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				scene.startTask(7, true, "正在添加");
			}
		} else {
			Toast.makeText(scene.getActivity(), "场景名称未填写!",
					Toast.LENGTH_SHORT).show();
		}
	}

}
