/*
 * Pages FragmentRelation's three fragments: position 0 is concern, 1 is fans, and any other
 * position gives recommend. The owner holds all three, so this adapter creates none.
 */
package com.cytaren.app.control.fragment.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

final class RelationPagerAdapter extends FragmentStatePagerAdapter {
	final FragmentRelation owner;

	@Override
	public final int getCount() {
		return 3;
	}

	@Override
	public final Fragment getItem(int position) {
		return (position == 0) ? this.owner.concernFragment : (position == 1) ? this.owner.fansFragment : this.owner.recommendFragment;
	}

	public RelationPagerAdapter(FragmentRelation relation,
			FragmentManager manager) {

		super(manager);
		this.owner = relation;
	}
}
