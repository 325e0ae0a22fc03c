/*
 * Marks the current song's dynamic ids as erased through UserActionApi, then deletes the song for
 * the current user from the local database.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.db.MusicDbHelper;

final class PlayerUnlikeRunnable implements Runnable {
		final FragmentPlayer fragment;

		PlayerUnlikeRunnable(FragmentPlayer fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			// The ids are gathered from the database before deleteMusic runs; both calls are keyed
			// on the user id and musicCode.
			UserActionApi.markAsErased(MusicDbHelper.joinDynamicIds(
					fragment.getActivity(), CurrentUser.currentUser.userId,
					PlaybackController.currentSong.musicCode));
			MusicDbHelper.deleteMusic(fragment.getActivity(),
					CurrentUser.currentUser.userId,
					PlaybackController.currentSong.musicCode);
		}
	}
