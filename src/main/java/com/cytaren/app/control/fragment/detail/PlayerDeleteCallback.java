/*
 * Acts on the current song by its sourceType. Types 0, 1 and 4 go to ActivityReporter only if the
 * song belongs to the current user, and type 2 always does. Type 3 is removed from the library
 * database and from disk, then sendRefresh(11) is called.
 */
package com.cytaren.app.control.fragment.detail;

import android.widget.Toast;

import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.file.ActivityReporter;

import java.io.File;

final class PlayerDeleteCallback implements ChoiceCallback {
	final FragmentPlayer fragment;

	 PlayerDeleteCallback(FragmentPlayer fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(int result) {
		// Any other sourceType matches no branch and does nothing; the result code is never read.
		if (PlaybackController.currentSong.sourceType == 0
				|| PlaybackController.currentSong.sourceType == 1
				|| PlaybackController.currentSong.sourceType == 4) {
			if (CurrentUser.currentUser.userId == PlaybackController.currentSong.userId) {
				ActivityReporter.submitStatusCheck(
						PlaybackController.currentSong,
						CurrentUser.currentUser.userId);
			} else {
				Toast.makeText(fragment.getActivity(), "不能删除他人动态",
						Toast.LENGTH_SHORT).show();
			}
		} else if (PlaybackController.currentSong.sourceType == 2) {
			ActivityReporter.submitStatusCheck(
					PlaybackController.currentSong,
					CurrentUser.currentUser.userId);
		} else if (PlaybackController.currentSong.sourceType == 3) {
			// For type 3, musicCode is the file path; the database row is removed even if no file
			// exists there.
			String path = PlaybackController.currentSong.musicCode;
			MusicDbHelper.removeLibraryMusic(fragment.getActivity(),
					PlaybackController.currentSong.musicCode);
			File file = new File(path);
			if (file.isFile() && file.exists()) {
				file.delete();
			}
			IntentHelper.sendRefresh(11, null);
		}
	}
}
