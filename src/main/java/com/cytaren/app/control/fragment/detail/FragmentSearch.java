/*
 * Lists songs in the list view with paging, plays the tapped song through PlaybackController, and
 * lets the user publish or share a song. With no keyword it lists recommendations, otherwise
 * search results. readArguments copies the current playlist, index and mode, then registers the
 * progress receiver. Each taskId runs doInBackground off the UI thread and onPostExecute on it: -1
 * loads the first page, 1 appends the next page, and 7 fetches full info for a song that lacks a
 * media id. releaseResources puts the saved playback back only if this screen started playback,
 * then clears the lists.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.SearchAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*添加\搜索类*/
public class FragmentSearch extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, OnPullDownListener {

	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private LoadLinearLayout loadLayout;
	private ListView listView;

	private SearchAdapter adapter;
	/**
	 * Backs the adapter; moreResults holds one page fetched by task 1 until onPostExecute appends
	 * it here on the UI thread.
	 */
	private List results;
	private List moreResults;
	private String keyword;
	/**
	 * Next search page to request: onRefresh(-1) resets it to 0, and each keyword search adds one
	 * after its fetch.
	 */
	private int pageIndex;
	/**
	 * A page of exactly this size means more may exist, so load-more stays enabled; a shorter page
	 * ends paging.
	 */
	private final int pageSize = 20;

	/**
	 * Static flag, true from readArguments until releaseResources, so other classes can see that
	 * this screen is open.
	 */
	public static boolean searching;

	/**
	 * Set by playSong; it gates row progress updates and tells releaseResources to put back the
	 * saved playlist.
	 */
	private boolean playPending;
	private List playlist;
	private int savedPlayIndex;
	private int savedPlayMode;
	private SongInfo selectedSong;

	private BroadcastReceiver progressReceiver;
	private IntentFilter filter;

	/**
	 * True only when a scene id other than -1 and a non-empty scene name were passed in; it
	 * switches titles, toasts and the publishSong path.
	 */
	private boolean publishMode;
	int sceneId;
	String sceneName;

	/**
	 * Redraws only the row of the song the adapter marks as playing, and only if that song's
	 * musicCode equals the current song's. Percentages use double division, e.g. currentTime 30,
	 * buffered 90, totalTime 120 give 25 and 75.
	 */
	protected final void updatePlayProgress(int currentTime, int totalTime,
			int buffered) {
		if (playPending && PlaybackController.currentSong != null
				&& PlaybackController.currentSong.musicCode != null
				&& results != null
				&& results.size() != 0
				&& adapter.getPlayIndex() != -1
				&& ((SongInfo) results.get(adapter.getPlayIndex())).musicCode != null
				&& ((SongInfo) results.get(adapter.getPlayIndex())).musicCode
						.equals(PlaybackController.currentSong.musicCode)) {
			// the list view's first row is the header, hence the offset of one
			int index = adapter.getPlayIndex() - listView.getFirstVisiblePosition() + 1;
			// Rows scrolled out of view have no child view, so their progress is skipped until
			// they are redrawn.
			if (index >= 0 && index < listView.getChildCount()) {
				View item = listView.getChildAt(index);
				adapter.updateItemState(item,
						PlaybackController.playState,
						(int) (currentTime * 1.0 / (totalTime * 1.0) * 100),
						(int) (buffered * 1.0 / (totalTime * 1.0) * 100));
			}
		}
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_search, null);
	}

	@Override
	public final void initViews(View parentView) {
		searchInput = (AutoCompleteTextView) parentView
				.findViewById(R.id.search_auto_search);

		searchButton = (Button) parentView
				.findViewById(R.id.search_button_search);
		loadLayout = ((LoadLinearLayout) parentView
				.findViewById(R.id.search_load_main));
		listView = loadLayout.getListView();
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		showHistory(searchInput);

		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).titleText
					.setText(publishMode ? "发布" : "搜歌");
		}
		// publishMode is already known because readArguments runs before this.
		adapter = new SearchAdapter(this, inflater, publishMode);
		listView.setAdapter(adapter);
		loadLayout.prepare();
		// keyword is still null at this point, so a task -1 run now fetches the recommendation
		// list instead of search results.
		loadLayout.startRefresh();
	}

	@Override
	public final void initData() {
		searchInput.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		loadLayout.setOnPullDownListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void readArguments(Bundle arguments) {
		// The id arrives as a string, as openScene writes it; a missing or non-numeric value makes
		// parseInt throw.
		sceneId = Integer.parseInt(arguments.getString("sceneid"));
		sceneName = arguments.getString("scenename");
		publishMode = !(sceneId == -1 || sceneName == null || sceneName
				.equals(""));
		searching = true;
		playPending = false;
		// Element-by-element copy, so replacing the controller's playlist in playSong leaves this
		// snapshot intact.
		playlist = new ArrayList();
		for (int i = 0; i < PlaybackController.playlist.size(); i++) {
			playlist.add(PlaybackController.playlist.get(i));
		}
		savedPlayIndex = PlaybackController.playlistIndex;
		savedPlayMode = PlaybackController.playMode;

		progressReceiver = new SearchProgressReceiver(this);
		filter = new IntentFilter();
		filter.addAction("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS");
		// Must stay paired with the unregisterReceiver call in releaseResources, or the receiver
		// is left registered to a finished activity.
		getActivity().registerReceiver(progressReceiver, filter);
	}

	@Override
	public final void releaseResources() {
		getActivity().unregisterReceiver(progressReceiver);
		// Playback is changed back only if this screen played something; otherwise the user's
		// session is left alone.
		if (playPending) {
			if (savedPlayIndex == -1)
				PlaybackController.playOrLoad();
			else
				PlaybackController.setPlaylist(savedPlayMode, playlist,
						savedPlayIndex);
		}
		results = null;
		moreResults = null;
		searching = false;
	}

	@Override
	public final void doInBackground(int taskId) {
		if (taskId == -1) {
			// A null or blank keyword requests recommendations; any other keyword requests its
			// first page of system music.
			if ((keyword == null) || (keyword.equals("")))
				results = ResponseParser.parseMusicSearchResults(HttpHelper
						.fetchTextWithToken("https://www.musicservice.example/v2/search.do?method=getRecommends&dv=Android_wandoujia&vr=3.0.0"));
			else {
				results = SceneApi.searchSysMusic(keyword, pageIndex);
				pageIndex++;
			}
		} else if (taskId == 1) {
			moreResults = SceneApi.searchSysMusic(keyword, pageIndex);
			pageIndex++;
		} else if (taskId == 7) {
			// Task 7 stores the song on the server and overwrites selectedSong with the returned
			// ids and names, marking it sourceType 5. Any failure, including a missing key or a
			// response that cannot be parsed, nulls selectedSong so onPostExecute shows the
			// failure toast.
			String response = HttpHelper
					.fetchTextWithToken(UrlBuilder.addMusicToStoreUrl(selectedSong));
			try {
				JSONObject jsonResults = new JSONObject(response);
				JSONObject jsonResult = jsonResults.getJSONObject("object");
				selectedSong.musicCode = jsonResult.getString("dc_musicid");
				selectedSong.mediaId = jsonResult.getInt("mid");
				selectedSong.musicName = jsonResult
						.getString("dc_musicname_capital");
				selectedSong.singerName = jsonResult
						.getString("dc_singername_capital");
				selectedSong.sourceType = 5;
			} catch (Exception e) {
				selectedSong = null;
			}
		}
	}

	@Override
	public final void onPostExecute(int taskId) {
		if (taskId == -1) {
			adapter.setInfoList(results);
			// Load-more is offered only for keyword searches with a full page, e.g. 20 results
			// enable it while 13 disable it; recommendations never page.
			if ((keyword != null) && (!keyword.equals(""))
					&& (results != null) && (results.size() >= pageSize))
				loadLayout.enableLoadMore();
			else {
				loadLayout.disableLoadMore();
			}
			loadLayout.refreshComplete();
		} else if (taskId == 1) {
			if ((moreResults != null) && (moreResults.size() >= pageSize))
				loadLayout.enableLoadMore();
			else {
				loadLayout.disableLoadMore();
			}
			// The page is appended to the same results list the adapter shows, so rows keep their
			// positions.
			if (moreResults != null) {
				for (int i = 0; i < moreResults.size(); i++) {
					results.add(moreResults.get(i));
				}
			}
			adapter.setInfoList(results);
		} else if (taskId == 7) {
			if (selectedSong != null)
				playSong(selectedSong);
			else
				Toast.makeText(getActivity(), "歌曲获取失败!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public final void onRefresh(int taskId) {
		if (taskId == -1) {
			// Clearing the list and page index before the refresh makes the next task -1 start
			// again from page 0.
			pageIndex = 0;
			results = new ArrayList();
			adapter.setInfoList(results);
			loadLayout.startRefresh();
		}
	}

	@Override
	public final void onRefresh() {
	}

	@Override
	public final void onLoadMore() {
		startTask(1, false, null);
	}

	@Override
	public final void onRefresh(int refreshType, Bundle data) {
		// Refresh type 9 only announces success; the wording depends on publishMode.
		if (refreshType == 9) {
			Toast.makeText(getActivity(), (publishMode ? "发布" : "添加") + "成功!",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_auto_search: {
			searchInput.setFocusable(true);
			searchInput.showDropDown();
			break;
		}
		case R.id.search_button_search: {
			keyword = searchInput.getText().toString().trim();
			// The trimmed keyword is checked, so input of only spaces is rejected.
			if (keyword.equals("")) {
				Toast.makeText(getActivity(), "请输入要搜索的关键字!", Toast.LENGTH_SHORT)
						.show();
			} else {
				// Clears the playing mark, because the row it pointed at is about to be replaced.
				adapter.setPlaying(false, -1);
				CurrentUser.inputMethod.hideSoftInputFromWindow(
						searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				String newWord = searchInput.getText().toString();
				SharedPreferences sharedPreferences = getActivity()
						.getSharedPreferences("network_url", Context.MODE_PRIVATE);
				String word = sharedPreferences.getString("searchHistory", "");
				// History is a comma-separated string, newest first, with a trailing comma. Adding
				// a leading comma wraps every entry in commas, so only whole entries match: with
				// "rock,jazz," stored, ",jazz," is found and not added again, while "ja" is added.
				if (!("," + word).contains("," + newWord + ",")) {
					StringBuilder buf = new StringBuilder(word);
					buf.insert(0, newWord + ",");
					sharedPreferences.edit()
							.putString("searchHistory", buf.toString())
							.commit();
				}
				showHistory(searchInput);
				startTask(-1, false, null);
			}
			break;
		}
		}
	}

	/**
	 * Both values travel as strings because readArguments reads them back with getString; 6 is the
	 * detail screen code passed to IntentHelper.
	 */
	public static void openScene(Activity activity, int sceneId,
			String sceneName) {
		HashMap data = new HashMap();
		data.put("sceneid", String.valueOf(sceneId));
		data.put("scenename", String.valueOf(sceneName));
		IntentHelper.openDetail(activity, 6, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if ((results != null) && (results.size() > 0)) {
			// Position 0 is the list header, so the data index is position - 1.
			adapter.setPlaying(true, position - 1);
			selectedSong = ((SongInfo) results.get(position - 1));
			// A media id of 0 means the song must first go through task 7 to get its full info;
			// otherwise it plays at once.
			if (selectedSong.mediaId == 0)
				startTask(7, true, "正在获取歌曲信息");
			else
				playSong(selectedSong);
		}
	}

	/**
	 * With no logged-in user it opens login; outside publish mode it opens the share dialog; in
	 * publish mode it asks for confirmation first.
	 */
	public final void publishSong(SongInfo song) {
		if (CurrentUser.currentUser == null)
			LoginDialogActivity.launch(0);
		else if (!publishMode)
			ShareDialogActivity.launch(0, CurrentUser.currentUser, song);
		else
			DialogUtils.showAlert(getActivity(), "是否确认"
					+ (this.publishMode ? "发布" : "添加") + "?", null,
					new PublishConfirmCallback(this, song));
	}

	private void playSong(SongInfo song) {
		playPending = true;
		// A new one-song playlist in mode 5 is set when nothing is current or the marked row's
		// song differs from the current one. If it is the same song, state 2 shows the loading
		// toast and any other state calls playOrLoad.
		if ((PlaybackController.currentSong == null)
				|| (!((SongInfo) results.get(adapter.getPlayIndex())).musicCode
						.equals(PlaybackController.currentSong.musicCode))) {
			List playlist = new ArrayList();
			playlist.add(song);
			PlaybackController
					.setPlaylist(5, playlist, 0);
		} else if (PlaybackController.playState == 2)
			Toast.makeText(getActivity(), "歌曲正在加载!", Toast.LENGTH_SHORT).show();
		else {
			PlaybackController.playOrLoad();
		}
	}

	private void showHistory(AutoCompleteTextView searchInput) {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("network_url", Context.MODE_PRIVATE);
		String word = sharedPreferences.getString("searchHistory", "无记录");

		// split drops trailing empty strings, so the stored trailing comma adds no blank entry.
		String[] history = word.split(",");
		ArrayAdapter<String> searchArrayAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_dropdown_item_1line,
				history);
		// Only the first 20 entries, which are the newest, go into the dropdown.
		if (history.length > 20) {
			String[] recentHistory = new String[20];
			System.arraycopy(history, 0, recentHistory, 0, 20);
			searchArrayAdapter = new ArrayAdapter<String>(getActivity(),
					android.R.layout.simple_dropdown_item_1line, recentHistory);
		}
		searchInput.setAdapter(searchArrayAdapter);
	}
}
