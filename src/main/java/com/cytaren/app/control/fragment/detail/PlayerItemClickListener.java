/*
 * Opens the user page for the liker in the tapped row, passing that entry's id, name and avatar.
 */
package com.cytaren.app.control.fragment.detail;

import android.view.View;
import android.widget.AdapterView;

 final class PlayerItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentPlayer fragment;

	 PlayerItemClickListener(FragmentPlayer fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes likeUsers directly, so the list must line up with the rows shown.
		FragmentUser.open( fragment.getActivity(), fragment.likeUsers
				.get(position).userId, fragment.likeUsers.get(position).userName,
				fragment.likeUsers.get(position).userAvatar);
	}

}
