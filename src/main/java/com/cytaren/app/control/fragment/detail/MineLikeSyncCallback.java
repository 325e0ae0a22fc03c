package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.load.download.DownloadManager;

 final class MineLikeSyncCallback implements ChoiceCallback {

	final FragmentMineLike fragment;

	 MineLikeSyncCallback(FragmentMineLike mineLikeFragment) {
		fragment = mineLikeFragment;
	}

	@Override
	public final void onResult(int result) {
		// Pending mp3 downloads are cancelled first, then clearDownloading runs, then sync task 6
		// starts.
		DownloadManager.getInstance().cancelDownload(fragment.getActivity(), "mp3");
		FragmentMineLike.clearDownloading(fragment);
		fragment.startTask(6, true, "正在同步...");
	}

}
