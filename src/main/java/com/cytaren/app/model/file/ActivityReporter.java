/*
 * Builds and sends the app's reports about the current song. buildClientJson assembles a versioned
 * envelope of song, environment and location data. reportActivity wraps that envelope with an
 * activity record for the logged-in user and posts both. It then stores the first song parsed from
 * the reply in the local database and broadcasts a refresh. sendPing and submitStatusCheck each
 * hand their work to a new thread and return at once, so callers never wait for the network.
 */
package com.cytaren.app.model.file;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行为上报
 *
 */
public final class ActivityReporter {
	/**
	 * 生成包含client的JSON
	 * @param curSong 当前歌曲
	 * @return 包含client的JSON
	 * @throws JSONException 构造JSON异常
	 */
	public static JSONObject buildClientJson(SongInfo curSong) throws JSONException {
		// The returned object holds version 3 at the top level and everything else under "client":
		// media, env, loc and a creation time.
		JSONObject json=new JSONObject();
		JSONObject client=new JSONObject();
		//版本
		json.put("version", 3);
		//媒体
		JSONObject media=new JSONObject();
		// Fields are read straight from curSong, so a null curSong throws NullPointerException
		// rather than JSONException.
		media.put("id", curSong.mediaId);
		media.put("mid", curSong.musicCode);
		media.put("title", curSong.musicName);
		media.put("artist", curSong.singerName);
		client.put("media", media);
		//环境
		JSONObject env=new JSONObject();
		env.put("platform", "Android");
		env.put("version", "3.0.0");
		env.put("source", "wandoujia");
		client.put("env", env);
		// Location comes from the shared AppConstants values at the moment of the call; altitude
		// and speed are always sent as 0.
		double lat=AppConstants.latitude;
		double lon=AppConstants.longitude;
		
		//定位
		JSONObject loc=new JSONObject();
		loc.put("lat", lat);
		loc.put("lng", lon);
		loc.put("alt", 0d);
		loc.put("spd", 0d);
		client.put("loc", loc);
		client.put("dateCreated", AppUtils.getCurrentDateTimeWithZone());
		json.put("client", client);
		return json;
	}

	/**
	 * Ping JSON串
	 * @param action 动作
	 * @param client client的JSON对象
	 */
	public static void sendPing(int action, JSONObject client) {
		// Each call starts its own PingThread, and nothing limits how many run at once.
		PingThread pingThread = new PingThread(action, client);
		pingThread.start();
	}
	
	/**
	 * 删除状态上报
	 * @param song 歌曲
	 * @param userId 用户ID
	 */
	public static void submitStatusCheck(SongInfo song, int userId) {
		// The check runs off the caller's thread, and its outcome shows only through the refresh
		// broadcast it may send.
		Thread thread = new Thread(new PendingCheckTask(song, userId));
		thread.start();
	}
	
	/**
	 * 上报动作
	 * @param curSong 当前歌曲
	 */
	public static void reportActivity(SongInfo curSong) {
		// With no logged-in user the method does nothing. The many fixed "0", "false" and 0 values
		// fill the record's fields. The object is the song's scene, and the related item is the
		// song itself with type 97.
		if (CurrentUser.currentUser != null) {
			JSONObject activityObject = null;
			try {
				// 构建请求的动态的JSONObject
				activityObject = new JSONObject();
				
				activityObject.put("characterization", "0");
				activityObject.put("dateCreated", "0");
				activityObject.put("dateCreatedEpoch", 0);
				activityObject.put("dateErasedEpoch", 0);
				activityObject.put("erased", "false");
				activityObject.put("id", "0");
				activityObject.put("object", curSong.sceneId);
				activityObject.put("objectText", curSong.sceneName);
				activityObject.put("objectType", curSong.objectType);
				activityObject.put("objectUid", "0");
				activityObject.put("predicate", 1);
				activityObject.put("private", "false");
				// 动态关联到当前歌曲
				activityObject.put("relatedTo", curSong.mediaId);
				activityObject.put("relatedToUid", curSong.musicCode);
				activityObject.put("relatedToText", curSong.musicName);
				activityObject.put("relatedToType", 97);
				activityObject.put("subcount", 0);
				// 设置这个动态的主体为当前用户
				activityObject.put("subject", CurrentUser.currentUser.userId);
				activityObject.put("subjectText", CurrentUser.currentUser.nickname);
				activityObject.put("subjectimg",CurrentUser.currentUser.avatarUrl);
				activityObject.put("whom", CurrentUser.currentUser.userId);
				activityObject.put("whomText", CurrentUser.currentUser.nickname);
				activityObject.put("whomimg", CurrentUser.currentUser.avatarUrl);
				activityObject.put("lis_count", "0");
				// The request runs on the calling thread and waits for the reply. The activity
				// JSON, the user's token and the client envelope are all passed to
				// UrlBuilder.addMusicV2Url.
				JSONObject clientJson = buildClientJson(curSong);
				// 添加正在播放歌曲的信息
				String result = HttpHelper.fetchTextWithToken(UrlBuilder.addMusicV2Url(activityObject.toString(), CurrentUser.currentUser.token, clientJson));
				// 解析返回的动态的json里的歌曲信息
				List<SongInfo> musicList = ResponseParser.parseActivityList(result, 2, true);
				// 如果没有获取到list，是不会进入if的
				if (musicList != null && musicList.size() > 0) {
					// 将歌曲的信息存入本地数据库
					MusicDbHelper.replaceMusic(CytarenApplication.getAppContext(), CurrentUser.currentUser.userId, musicList.get(0));

					// Listeners receive refresh code 9 with the raw reply text under the
					// "activity" key.
					HashMap<String, String> extras=new HashMap<String, String>();
					extras.put("activity", result);
					IntentHelper.sendRefresh(9, extras);
				}
			} catch (JSONException e) {
				// A JSON failure is only printed; nothing is stored or broadcast.
				e.printStackTrace();
			}
		}
	}
}
