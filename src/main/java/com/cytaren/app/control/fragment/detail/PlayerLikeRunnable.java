/*
 * Reports the current song to the server with client JSON built by ActivityReporter. If the reply
 * parses into at least one song, the first is stored for the current user and refresh 8 is sent
 * with the raw reply attached.
 */
package com.cytaren.app.control.fragment.detail;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.file.ActivityReporter;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class PlayerLikeRunnable implements Runnable {
		final FragmentPlayer fragment;

		PlayerLikeRunnable(FragmentPlayer fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			SongInfo musicInfo = PlaybackController.currentSong;
			// Returns without a request when there is no user, mediaId is 0 or musicCode is empty;
			// currentSong must already be non-null.
			if (CurrentUser.currentUser == null || musicInfo.mediaId == 0
					|| musicInfo.musicCode.equals("")) {
				return;
			}
			try {
				JSONObject burnJson = ActivityReporter.buildClientJson(musicInfo);
				String burnServerJson = HttpHelper.fetchTextWithToken(
						UrlBuilder.newBurnUrl(musicInfo, CurrentUser.currentUser.nickname,
								burnJson));
				// A null or empty list skips both the database write and the refresh.
				List<SongInfo> musicList = ResponseParser.parseActivityList(
						burnServerJson, 2, true);
				if (musicList != null && musicList.size() > 0) {
					MusicDbHelper.replaceMusic(CytarenApplication.getAppContext(),
							CurrentUser.currentUser.userId, musicList.get(0));
					HashMap<String, String> map = new HashMap<String, String>();
					// The raw server text, not the parsed song, is sent under the "activity" key.
					map.put("activity", burnServerJson);
					IntentHelper.sendRefresh(8,
							map);
				}
			} catch (JSONException e) {
				// Only JSON errors are caught here; any other exception leaves run().
				e.printStackTrace();
			}
		}
	}
