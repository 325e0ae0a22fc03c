/*
 * Opens the owner's rename dialog for any dialog button; which is never read.
 */
package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

final class SceneEditChoiceListener implements DialogInterface.OnClickListener {

	final FragmentScenePrivate owner;

	SceneEditChoiceListener(FragmentScenePrivate owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.showRenameDialog();
	}
}
