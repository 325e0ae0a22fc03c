package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class MineLocalDeleteListener implements DialogInterface.OnClickListener {

	final FragmentMineLocal fragment;
	private final int index;

	 MineLocalDeleteListener(FragmentMineLocal fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same as the share listener but passes 1; the clicked button is not read.
		FragmentMineLocal.handleOperate(fragment, 1, index);
	}

}
