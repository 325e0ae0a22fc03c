package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class MineLikeDeleteListener implements DialogInterface.OnClickListener {

	final FragmentMineLike fragment;
	private final int index;

	 MineLikeDeleteListener(FragmentMineLike fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Same as the share listener but passes 1; the clicked button is not read.
		FragmentMineLike.handleMenuAction(fragment, 1, index);
	}

}
