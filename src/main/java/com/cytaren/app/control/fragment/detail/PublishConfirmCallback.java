package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.dialog.ChoiceCallback;

 final class PublishConfirmCallback implements ChoiceCallback {

	 final FragmentSearch fragment;
	private final SongInfo config;

	 PublishConfirmCallback(FragmentSearch searchfragment, SongInfo song) {
		fragment = searchfragment;
		config = song;
	}

	@Override
	public final void onResult(int result) {
		// Stamps the song with the fragment's current scene and status 98 before it is reported.
		config.sceneId = fragment.sceneId;
		config.sceneName = fragment.sceneName;
		config.objectType = 98;
		// The report runs on a new thread for any result value.
		new SaveTrackThread(this, config).start();
	}

}
