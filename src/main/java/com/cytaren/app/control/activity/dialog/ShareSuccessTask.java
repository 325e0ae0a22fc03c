package com.cytaren.app.control.activity.dialog;

import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.http.HttpHelper;

final class ShareSuccessTask implements Runnable {

	final ShareListener owner;

	ShareSuccessTask(ShareListener sharelistener) {
		owner = sharelistener;
	}

	public final void run() {
		SongInfo songinfo = ShareDialogActivity.track;
		int i;
		// Numeric scene ids above 30 report stype 96, all others 98. For example, "31" gives 96
		// and "30" gives 98. A non-numeric sceneId throws NumberFormatException.
		if(Integer.valueOf(songinfo.sceneId).intValue() > 30)
			i = 96;
		else
			i = 98;
		// The response is ignored, so the success toast and finish() happen whatever the ping
		// returns.
		HttpHelper.fetchTextWithToken((new StringBuilder("http://www.skylark.example/v2/ping.do?method=share2sns&mid=")).append(songinfo.musicCode).append("&snstype=3&sid=").append(songinfo.sceneId).append("&stype=").append(i).append("&la=").append(AppConstants.latitude).append("&lo=").append(AppConstants.longitude).append("&dv=Android_wandoujia&vr=3.0.0").toString());
		Toast.makeText(owner.activity, "\u5206\u4eab\u6210\u529f!", Toast.LENGTH_SHORT).show();
		owner.activity.finish();
	}
}
