package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class MineLocalShareListener implements DialogInterface.OnClickListener {

	final FragmentMineLocal fragment;
	private final int index;

	 MineLocalShareListener(FragmentMineLocal fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes 0 with the stored index; the delete listener passes 1. The clicked button is not
		// read.
		FragmentMineLocal.handleOperate(fragment, 0, index);
	}

}
