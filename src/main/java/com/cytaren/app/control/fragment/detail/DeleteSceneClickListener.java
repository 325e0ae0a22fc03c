/*
 * On any click of its dialog, starts the private scene fragment's task 8 with a progress message;
 * the clicked button is not read.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class DeleteSceneClickListener implements DialogInterface.OnClickListener {

	 final FragmentScenePrivate scene;

	 DeleteSceneClickListener(FragmentScenePrivate privateSceneFragment) {
		scene = privateSceneFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		scene.startTask(8, true, "正在删除");
	}

}
