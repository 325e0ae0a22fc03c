/*
 * Loads a playlist for a scene behind a cancelable progress dialog, hands it to PlaybackController
 * and then opens a follow-up screen. Task -1 picks the playlist source in doInBackground.
 * onPostExecute then sets loaded and cancels the dialog, and that cancel runs onCancel, which also
 * runs when the user cancels first. The loaded flag tells these two cases apart.
 */
package com.cytaren.app.control.activity.dialog;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.fragment.detail.FragmentPlayer;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;

import java.util.List;

public class SceneDialogActivity extends BaseActivity implements
		DialogInterface.OnCancelListener  {

	private List playlist;

	private int sceneId;

	private final int pageStart = 0;

	private final int pageSize = 20;

	private boolean loaded;

	private String sceneName;

	private ProgressDialog progressDialog;

	public static void launch(int sceneId, String sceneName) {
		Intent intent = new Intent();
		// The scene id travels as a string and is parsed back to an int in preInit.
		intent.putExtra("sceneid", String.valueOf(sceneId));
		intent.putExtra("scenename", sceneName);
		intent.setClass(CytarenApplication.getAppContext(),
				SceneDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CytarenApplication.getAppContext().startActivity(intent);
	}

	@Override
	public final void preInit() {
		sceneId = Integer
				.parseInt(getIntent().getStringExtra("sceneid"));

		sceneName = getIntent().getStringExtra("scenename");

		loaded = false;
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setIcon(android.R.drawable.ic_dialog_info);
		progressDialog.setTitle("正在加载");
		progressDialog.setMessage("请稍候...");

		progressDialog.show();
	}

	@Override
	public final void bindViews() {
	}

	@Override
	public final void bindListeners() {
		progressDialog.setOnCancelListener(this);
	}

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void onPreExecute(int id) {
	}

	@Override
	public final void doInBackground(int id) {
		if (id == -1) {
			// Scenes 34, 35 and 36 use the public playlist. Every other scene uses the user's
			// playlist when someone is logged in, and the anonymous one otherwise.
			if (sceneId == 34
					|| sceneId == 35
					|| sceneId == 36) {
				playlist = SceneApi.getPublicPlaylist(pageStart, sceneId);
			} else {
				if (CurrentUser.currentUser != null) {
					playlist = SceneApi.getPredefinePlaylist(pageStart, sceneId,
							CurrentUser.currentUser.userId);
				} else {
					playlist = SceneApi.getAnonymityPlaylist(pageStart, sceneId);
				}
			}
		}
	}

	@Override
	public final void onPostExecute(int id) {
		if (id == -1) {
			loaded = true;

			// A null or empty list leaves playback untouched and only shows a toast.
			if (playlist != null && playlist.size() > 0) {
				PlaybackController.setPlaylist(0,
						playlist, 0);
			} else {
				Toast.makeText(this, "暂无数据!", Toast.LENGTH_SHORT).show();
			}

			progressDialog.cancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// If loaded is false, the user cancelled before the list arrived, so detail screen 5
		// opens; after loading, the player opens on this scene. Both paths close this activity.
		if (!loaded) {
			IntentHelper.openDetail(this, 5, null);
		} else {
			FragmentPlayer.openScene(this, sceneId, sceneName);
		}

		finish();
	}

	@Override
	public final void onRefresh(int id) {
	}

	@Override
	public final int getLayoutId() {
		return 0;
	}

}
