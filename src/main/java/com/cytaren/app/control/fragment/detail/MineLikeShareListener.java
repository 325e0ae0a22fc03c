package com.cytaren.app.control.fragment.detail;

import android.content.DialogInterface;

 final class MineLikeShareListener implements DialogInterface.OnClickListener {

	final FragmentMineLike fragment;
	private final int index;

	 MineLikeShareListener(FragmentMineLike fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Passes 0 with the stored index; the delete listener passes 1. The clicked button is not
		// read.
		FragmentMineLike.handleMenuAction(fragment, 0, index);
	}

}
