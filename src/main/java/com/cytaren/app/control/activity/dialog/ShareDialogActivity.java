/*
 * Shows one list that either adds the current track to one of the user's scenes or shares it to
 * Weibo, WeChat or the system share sheet. launch stores the track and user in static fields
 * before starting the activity, and the helper classes in this package reach them through it.
 * currentMode picks the adapter: 0 is the scene list and 1 is the share list. Weibo sharing may
 * first run authorization through WeiboAuthListener. WeChat sharing starts ShareDataTask on a new
 * thread, and ShareImageHandler later calls shareToWeixin with a thumbnail path or an empty one.
 */
package com.cytaren.app.control.activity.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.adapter.share.ReducedSocialShareAdapter;
import com.cytaren.app.model.adapter.share.SceneShareAdapter;
import com.cytaren.app.model.adapter.share.SocialShareAdapter;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.BitmapUtil;
import com.cytaren.app.model.file.ListSorter;
import com.cytaren.app.model.weibo.WeiboAuth;
import com.cytaren.appwyq.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.weibo.sdk.android.a_2;

import java.io.File;
import java.util.List;

public class ShareDialogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Static so that launch can set them before the activity exists; a second launch replaces
	 * them.
	 */
	static SongInfo track;
	private static UserInfo user;

	private SceneShareAdapter addAdapter;
	private SocialShareAdapter shareAdapter;
	private ReducedSocialShareAdapter reducedShareAdapter;

	private List sceneList;
	private ListSorter sorter;

	private TextView headerText;
	private ImageView cancelButton;
	private ListView listView;
	
	private IWXAPI wxApi;

	a_2 weiboAuth;

	String musicUrl;

	/**
	 * A ShareImageHandler; it is passed to DownloadManager as the message target, and
	 * WeiboAuthListener posts onto it.
	 */
	Handler handler;

	private int operateType;
	private int currentMode;
	/**
	 * WeChat target scene, set in shareAs and read later by shareToWeixin.
	 */
	private int scene;

	public static void launch(int type, UserInfo userInfo, SongInfo songInfo) {
		user = userInfo;
		track = songInfo;

		Intent intent = new Intent();
		intent.putExtra("type_operate", type);
		intent.setClass(CytarenApplication.getAppContext(),
				ShareDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CytarenApplication.getAppContext().startActivity(intent);
	}

	private void setMode(boolean isAddMode) {
		if (isAddMode) {
			currentMode = 0;
			headerText.setText("添加到...");
			listView.setAdapter(addAdapter);
		} else {
			currentMode = 1;
			headerText.setText("分享到...");
			listView.setAdapter(shareAdapter);
		}
	}

	/**
	 * Stores the WeChat scene before starting ShareDataTask, because the request is sent later
	 * from shareToWeixin, not here.
	 */
	private void shareAs(int type) {
		DialogUtils.showProgress(this, "正在分享");
		
		scene = type;
		new Thread(new ShareDataTask(this)).start();
	}


	final void shareToWeibo() {
		com.weibo.sdk.android.a.b api = new com.weibo.sdk.android.a.a(
				weiboAuth);
		// The status text is singer, dash, title, a mention tag and a link built from the user id
		// and music code.
		String text = track.singerName + " - " + track.musicName
				+ " (来自 @乐享) http://top.music.example/index/" + user.userId + "/"
				+ track.musicCode;
		ShareListener listener = new ShareListener(this);
		com.weibo.sdk.android.j params = new com.weibo.sdk.android.j();
		params.a("status", text);
		String url = "https://api.weibo.com/2/statuses/update.json";
		if (!TextUtils.isEmpty(null))
			params.a("long", null);
		if (!TextUtils.isEmpty(null))
			params.a("lat", null);
		params.a("access_token", api.a);

		new com.weibo.sdk.android.b.b(url, "POST", params, listener).start();
	}

	public final void shareToWeixin(String path) {
		DialogUtils.dismissProgress();

		WXMusicObject music = new WXMusicObject();
		music.musicDataUrl = musicUrl;
		music.musicUrl = "http://top.music.example/index/" + user.userId
				+ "/" + track.musicCode;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = track.musicName;
		msg.description = track.singerName;

		// An empty path means there is no thumbnail file, so the app icon is used; otherwise the
		// file is decoded with BitmapUtil.decodeSampledFile at 100 by 100.
		if (path.equals("")) {
			Bitmap thumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.app_icon);

			msg.thumbData = Util.bmpToByteArray(thumb, true);
		} else {
			Bitmap thumb = BitmapUtil.decodeSampledFile(
					new File(path),
					100,
					100);

			msg.thumbData = Util.bmpToByteArray(thumb, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each request its own transaction id, unless two requests are sent in
		// the same millisecond.
		req.transaction = "music" + System.currentTimeMillis();
		req.message = msg;
		req.scene = scene;
		wxApi.sendReq(req);

		// Finishing here ends the share flow whether or not WeChat accepts the request.
		finish();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.dialog_share;
	}

	@Override
	public final void preInit() {
		operateType = getIntent().getExtras().getInt(
				"type_operate");
		// Type 0 opens on the scene list; any other type opens the share list, because
		// onPreExecute calls setMode(currentMode == 0).
		currentMode = operateType;

		wxApi = WXAPIFactory.createWXAPI(this,
				"YOUR_WECHAT_APP_ID", 
				true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		
		sorter = new ListSorter();

		handler = new ShareImageHandler(this);
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		addAdapter = new SceneShareAdapter(inflater);
		shareAdapter = new SocialShareAdapter(inflater);
		reducedShareAdapter = new ReducedSocialShareAdapter(inflater);
	}

	@Override
	public final void bindViews() {
		listView = (ListView) findViewById(R.id.dialog_share_listview_list);
		headerText = (TextView) findViewById(R.id.dialog_share_text_header);
		cancelButton = (ImageView) findViewById(R.id.dialog_share_image_cancel);

		listView.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public final void bindListeners() {
		cancelButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void onPreExecute(int id) {
		if (id == -1) {
			setMode(currentMode == 0);
		}
	}

	@Override
	public final void doInBackground(int id) {
		if (id == -1) {
			sceneList = MusicDbHelper
					.loadScenes(this, user.userId);

			// Scenes cached in the database win. Only a missing or empty cache triggers
			// SceneApi.fetchScenes, and that list is then sorted by getDrawableIndex.
			if (sceneList == null || sceneList.size() == 0) {
				sceneList = SceneApi.fetchScenes(0, 1000, user.userId);
				
				sorter.sortByField(sceneList, "getDrawableIndex");
			}
		}
	}

	@Override
	public final void onPostExecute(int id) {
		if (id == -1) {
			addAdapter.setInfoList(sceneList);
		}
	}

	@Override
	public final void onRefresh(int id) {
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (WeiboAuth.authenticator != null) {
			WeiboAuth.authenticator.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// When the activity was opened for sharing and is showing the scene list, back returns to
		// the share list instead of closing. For example, with type 1, tapping item 0 and then
		// pressing back shows the share list again, and a second back closes.
		if (operateType != 0
				&& currentMode == 0) {
			setMode(false);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.dialog_share_image_cancel:
			if (operateType != 0
					&& currentMode == 0) {
				setMode(false);
			} else {
				finish();
			}

			break;
		}

	}

	@Override
	public void onItemClick(AdapterView parent, View view, final int position,
			long id) {
		if (currentMode == 0) {
			// Picking a scene copies the track and tags the copy with the scene's id, title and
			// type. It then reports the copy on a ShareTrackThread and closes without waiting.
			if (sceneList != null && sceneList.size() > 0) {
				Product info = (Product) sceneList
						.get(position);
				SongInfo newTrack = track.copy();
				newTrack.sceneId = info.id;
				newTrack.sceneName = info.title;
				newTrack.objectType = info.sceneType;

				new ShareTrackThread(this, newTrack).start();

				finish();
			}
		} else {
			if (position == 0) {
				setMode(true);
			} else if (position == 1) {
				weiboAuth = WeiboAuth
						.loadToken(this);

				// With no usable token, authorization runs first and WeiboAuthListener calls
				// shareToWeibo on success; otherwise the post goes out now.
				if (weiboAuth.a == null
						|| weiboAuth.a.equals("")) {
					WeiboAuth.authorize(
							this,
							new WeiboAuthListener(this));
				} else {
					shareToWeibo();
				}
			} else if (position == 2 || position == 3) {
				int supportApi = wxApi.getWXAppSupportAPI();
				// WeChat must report at least this support API value; item 2 shares to the
				// timeline and item 3 to a chat session.
				if (supportApi >= 21020001) {
					if (position == 2) {
						shareAs(SendMessageToWX.Req.WXSceneTimeline);
					} else if (position == 3) {
						shareAs(SendMessageToWX.Req.WXSceneSession);
					}
				} else {
					Toast.makeText(this, "您的手机暂不支持该功能, 请先下载最新版微信!", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (position == 4) {
				// Item 4 hands the same text as the Weibo post, without the mention, to the system
				// chooser.
				String text = track.singerName + " - " + track.musicName + " (来自乐享) http://top.music.example/index/" + user.userId +
						"/" + track.musicCode;
				
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Intent.EXTRA_TEXT, text);
				intent.putExtra(Intent.EXTRA_SUBJECT, "标题");
				intent.setType("text/plain");

				startActivity(Intent.createChooser(intent, "分享"));
				finish();
			} 
		}
	}

}
