/*
 * Supplies FragmentMessage's two pager pages: position 0 gets its noticeFragment and any other
 * position gets its letterFragment, both read from the owner each time.
 */
package com.cytaren.app.control.fragment.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class MessagePagerAdapter extends FragmentStatePagerAdapter {

	final FragmentMessage owner;

	public MessagePagerAdapter( FragmentMessage fragment, FragmentManager manager) {
		super(manager);
		this.owner = fragment;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Fragment getItem(int position) {
		return position == 0 ? owner.noticeFragment : owner.letterFragment;
	}
}
