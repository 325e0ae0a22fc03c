package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PublishConfirmCallback implements ChoiceCallback {

	 final FragmentSearch fragment;
	private final SongInfo song;

	 PublishConfirmCallback(FragmentSearch searchFragment, SongInfo song) {
		fragment = searchFragment;
		this.song = song;
	}

	@Override
	public final void onResult(int result) {
		// Stamps the song with the fragment's current scene and objectType 98 before it is reported.
		song.sceneId = fragment.sceneId;
		song.sceneName = fragment.sceneName;
		song.objectType = 98;
		// The report runs on a new thread for any result value.
		new SaveTrackThread(this, song).start();
	}

}
