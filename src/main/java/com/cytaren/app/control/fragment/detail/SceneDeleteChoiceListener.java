/*
 * On any click of its dialog, asks the private scene fragment to show its delete dialog; the
 * clicked button index is not read.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class SceneDeleteChoiceListener implements DialogInterface.OnClickListener {

	final FragmentScenePrivate fragment;

	SceneDeleteChoiceListener(FragmentScenePrivate privateSceneFragment) {
		fragment = privateSceneFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.showDeleteDialog();
	}

}
