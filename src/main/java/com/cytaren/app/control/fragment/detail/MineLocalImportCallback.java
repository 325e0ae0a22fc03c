/*
 * Starts the local fragment's task 6 with a progress message on any result from the choice
 * callback, without reading the result code.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.dialog.ChoiceCallback;

 final class MineLocalImportCallback implements ChoiceCallback {

	final FragmentMineLocal fragment;

	 MineLocalImportCallback(FragmentMineLocal mineLocalFragment) {
		fragment = mineLocalFragment;
	}

	@Override
	public void onResult(int result) {
		fragment.startTask(6, true, "正在导入...");
	}

}
