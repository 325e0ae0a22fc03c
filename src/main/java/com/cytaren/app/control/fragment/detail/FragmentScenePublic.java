/*
 * Shows a public scene's songs over a background picked from the scene id, with pull-down refresh
 * and load-more handled by a LoadLinearLayout. A refresh shows the controller's current playlist
 * at once, then command -1 fetches the first page by one of three SceneApi calls chosen by scene
 * id and whether userId is -1. Command 1 fetches the next predefined page. onPostExecute updates
 * the adapter and load-more state, then calls onMediaChanged to highlight the playing song.
 * Tapping a song makes this list the playlist, opens the player screen and closes this one.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.PublicSceneAdapter;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公共场景
 * 
 */
public class FragmentScenePublic extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
		OnPullDownListener {
	/**
	 * backgroundIndex selects from the ten backgrounds in readArguments, so toCategoryIndex must
	 * return 0 to 9.
	 */
	private int userId, sceneId, backgroundIndex;
	private String sceneName;
	private List<Integer> backgroundResIds;
	private LinearLayout playLayout;
	private ImageView backgroundImage;
	private TextView sceneText;
	private LoadLinearLayout loadLayout;
	private ListView listView;
	// 适配器
	private PublicSceneAdapter adapter;
	private List<SongInfo> sceneItems, moreItems;
	// 场景列表请求参数
	private int pageIndex;
	private final int pageSize = 20;

	public static void openPublicScene(Activity activity, int userId, int sceneId, String sceneName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(userId));
		params.put("sceneid", String.valueOf(sceneId));
		params.put("scenename", sceneName);
		IntentHelper.openDetail(activity, 2, params);
	}

	public FragmentScenePublic() {
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_scenepublic, null);
	}

	@Override
	public final void initData() {
		playLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		loadLayout.setOnPullDownListener(this);
	}

	@Override
	public final void onRefresh(int type) {
		if (type == -1) {
			pageIndex = 0;
			loadLayout.startRefresh();
			loadLayout.prepare();
			// The controller's current playlist is shown while the first page loads.
			sceneItems = PlaybackController.playlist;
			adapter.setInfoList(sceneItems);
			// The ids 34, 35 and 36 and anonymous users (userId -1) never get load-more.
			if (userId == -1 || sceneId == 34 || sceneId == 35 || sceneId == 36) {
				// 不可加载更多
				loadLayout.disableLoadMore();
			} else {
				loadLayout.enableLoadMore();
			}
		}
	}

	@Override
	public final void onRefresh(int type, Bundle args) {
	}

	@Override
	public final void readArguments(Bundle params) {
		userId = Integer.parseInt(params.getString("uid"));
		sceneId = Integer.parseInt(params.getString("sceneid"));
		sceneName = params.getString("scenename");
		backgroundIndex = DataUtils.toCategoryIndex(sceneId);
		// 0清晨唤醒，1上班路上，2工作专注，3茶余饭后，4书香墨影，5热血运动，6派对嗨爆，7风花雪月，8月光朦胧，9默认
		backgroundResIds = new ArrayList<Integer>();
		backgroundResIds.add(R.drawable.scene_public_wakeup);
		backgroundResIds.add(R.drawable.scene_public_onroad);
		backgroundResIds.add(R.drawable.scene_public_work);
		backgroundResIds.add(R.drawable.scene_public_tea);
		backgroundResIds.add(R.drawable.scene_public_book);
		backgroundResIds.add(R.drawable.scene_public_sport);
		backgroundResIds.add(R.drawable.scene_public_party);
		backgroundResIds.add(R.drawable.scene_public_romance);
		backgroundResIds.add(R.drawable.scene_public_sleep);
		backgroundResIds.add(R.drawable.default_cover);
	}

	@Override
	public final void initViews(View rootView) {
		playLayout = (LinearLayout) getActivity().findViewById(R.id.detail_linear_play);
		backgroundImage = (ImageView) rootView.findViewById(R.id.scenepublic_image_background);
		sceneText = (TextView) rootView.findViewById(R.id.scenepublic_text_scene);
		loadLayout = (LoadLinearLayout) rootView.findViewById(R.id.scenepublic_load_main);
		listView = loadLayout.getListView();
	}

	@Override
	public final void releaseResources() {
		backgroundResIds = null;
		sceneItems = null;
		moreItems = null;
	}

	@Override
	public final void doInBackground(int command) {
		if (command == -1) {
			// Only the predefined branch advances pageIndex, the one command 1 continues from.
			if (sceneId == 34 || sceneId == 35 || sceneId == 36) {
				sceneItems = SceneApi.getPublicPlaylist(pageIndex, sceneId);
			} else if (userId != -1) {
				sceneItems = SceneApi.getPredefinePlaylist(pageIndex, sceneId, userId);
				pageIndex++;
			} else {
				sceneItems = SceneApi.getAnonymityPlaylist(pageIndex, sceneId);
			}
		} else if (command == 1) {
			moreItems = SceneApi.getPredefinePlaylist(pageIndex, sceneId, userId);
			pageIndex++;
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		// ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to 9.
		backgroundImage.setImageResource(backgroundResIds.get(backgroundIndex));
		sceneText.setText(sceneName);
		adapter = new PublicSceneAdapter(inflater);
		listView.setAdapter(adapter);
	}

	@Override
	public final void onMediaChanged() {
		boolean found = false;
		if (sceneItems != null && sceneItems.size() > 0 && PlaybackController.currentSong != null) {
			// Matching needs playback mode 0, the mode onItemClick sets, and this scene id; the
			// row index is passed to the adapter without an offset.
			if (PlaybackController.playMode == 0) {
				if (sceneId == PlaybackController.currentSong.sceneId) {
					String songId = PlaybackController.currentSong.musicCode;
					for (int i = 0; i < sceneItems.size(); i++) {
						if (songId.equals(sceneItems.get(i).musicCode)) {
							adapter.setPlaying(true, i);
							found = true;
							break;
						}
					}
				}
			}
		}
		if (found == false) {
			adapter.setPlaying(false, -1);
		}
	}

	@Override
	public final void onPostExecute(int command) {
		if (command == -1) {
			adapter.setInfoList(sceneItems);
			// For these cases load-more stays as onRefresh left it, disabled.
			if (userId == -1 || sceneId == 34 || sceneId == 35 || sceneId == 36) {
			} else {
				if (sceneItems != null && sceneItems.size() >= pageSize) {
					loadLayout.enableLoadMore();
				} else {
					loadLayout.disableLoadMore();
				}
			}
			loadLayout.refreshComplete();
		} else if (command == 1) {
			if (moreItems != null && moreItems.size() >= pageSize) {
				loadLayout.enableLoadMore();
			} else {
				loadLayout.disableLoadMore();
			}
			if (moreItems != null) {
				for (int i = 0; i < moreItems.size(); i++) {
					sceneItems.add(moreItems.get(i));
				}
			}
			adapter.setInfoList(sceneItems);
		}
		// Runs after either command, so the highlight follows the newly loaded rows.
		onMediaChanged();
	}

	// 下拉刷新
	@Override
	public final void onRefresh() {
		startTask(-1, false, null);
	}

	// 上滑加载更多
	@Override
	public final void onLoadMore() {
		startTask(1, false, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_linear_play:
			// The play bar only closes this screen.
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position - 1 gives the sceneItems index, so list position 1 plays the first song.
		PlaybackController.setPlaylist(0, sceneItems, position - 1);
		IntentHelper.openDetail(getActivity(), 5, null);
		getActivity().finish();
	}
}
