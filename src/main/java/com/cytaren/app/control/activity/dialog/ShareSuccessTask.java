/*
 * Runs when ShareListener.b() posts it. It pings the server with the current track's music code,
 * scene id and location, shows a short toast, then closes the share activity.
 */
package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.http.HttpHelper;

final class ShareSuccessTask implements Runnable {

	final ShareListener owner;

	ShareSuccessTask(ShareListener listener) {
		owner = listener;
	}

	public final void run() {
		SongInfo song = ShareDialogActivity.track;
		int sceneType;
		// Scene ids above 30 report stype 96 and all others report 98: sceneId 31 gives 96, and 30
		// gives 98.
		if(Integer.valueOf(song.sceneId).intValue() > 30)
			sceneType = 96;
		else
			sceneType = 98;
		HttpHelper.fetchTextWithToken("http://www.skylark.example/v2/ping.do?method=share2sns&mid=" + song.musicCode + "&snstype=3&sid=" + song.sceneId + "&stype=" + sceneType + "&la=" + AppConstants.latitude + "&lo=" + AppConstants.longitude + "&dv=Android_wandoujia&vr=3.0.0");
		Toast.makeText(owner.activity, "\u5206\u4eab\u6210\u529f!", Toast.LENGTH_SHORT).show();
		owner.activity.finish();
	}
}
