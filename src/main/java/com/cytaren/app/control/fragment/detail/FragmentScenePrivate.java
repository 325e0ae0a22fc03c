/*
 * Shows one user's own scene as a song list below a header with the owner's avatar, cover, gender
 * and level badge, fetched page by page. readArguments parses the string map that openPrivateScene
 * builds, initViews inflates the header and footer, and setupViews fills the header and creates
 * the adapter. Work is keyed by command code, shared between doInBackground and onPostExecute: -1
 * loads the first page plus images, 1 the next page, 6 renames, 8 deletes. Results pass between
 * each pair through fields such as sceneItems, moreItems, pageIndex and operationSuccess.
 * onMediaChanged highlights the row matching PlaybackController.currentSong.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.PrivateSceneAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.dao.LibraryDao;
import com.cytaren.app.model.data.db.dao.SceneDao;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.view.path.PathListView;
import com.cytaren.appwyq.R;

import java.util.HashMap;
import java.util.List;

/**
 * 我拥有的场景
 * 
 */
public class FragmentScenePrivate extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private int sceneId;
	private String sceneName;
	/**
	 * New scene title for command 6; it is sent to the server and then written to the scene table
	 * and the playlist, so it must hold the new name before that command runs.
	 */
	String editedName;
	private int sceneType;
	/**
	 * Either the very CurrentUser.currentUser object or a new UserInfo built from the arguments;
	 * see readArguments.
	 */
	private UserInfo user;
	private ImageDownloader imageDownloader;
	private Bitmap avatarBitmap, coverBitmap;
	// 自定义列表的header和footer
	private View headerView, footerView;
	private ImageView backgroundImage, iconImage, genderImage, vipImage, editImage, playImage;
	private FrameLayout vipFrame;
	private TextView nameText, introText, footerText;
	private PathListView listView;
	private ProgressBar footerProgress;
	// 列表判断到底和适配器
	private boolean hasMore, loadingMore, operationSuccess;
	/**
	 * Written by onScroll and read by onScrollStateChanged to detect that the footer row is on
	 * screen.
	 */
	private int lastVisibleIndex;
	private PrivateSceneAdapter adapter;
	/**
	 * sceneItems is the list the adapter shows; moreItems holds only the latest extra page until
	 * onPostExecute appends it.
	 */
	private List<SongInfo> sceneItems, moreItems;
	// 场景列表请求参数
	private int pageIndex;
	private final int pageSize = 20;
	// 正在播放列表状态判断
	private boolean playing = false;

	/**
	 * Every value is stored as a string because readArguments reads them back with getString and
	 * parseInt, e.g. sceneId 12 travels as "12"; info must be non-null.
	 */
	public static void openPrivateScene(Activity activity, UserInfo info, int sceneType, int sceneId, String sceneName) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sceneid", String.valueOf(sceneId));
		params.put("scenename", sceneName);
		params.put("scenetype", String.valueOf(sceneType));
		params.put("uid", String.valueOf(info.userId));
		params.put("name", info.nickname);
		params.put("avatar", info.avatarUrl);
		params.put("cover", info.userCover);
		params.put("prof", info.levelDesc);
		params.put("usertype", String.valueOf(info.level));
		params.put("gender", String.valueOf(info.sex));
		IntentHelper.openDetail(activity, 3, params);
	}

	/**
	 * index is a position in sceneItems; callers on the list must first remove the header and
	 * adapter offsets (see onItemClick).
	 */
	private void playFromList(int index) {
		PlaybackController.setPlaylist(4, sceneItems, index);
		IntentHelper.openDetail(getActivity(), 5, null);
	}

	/**
	 * true keeps the footer as a "more" prompt; false removes it, and with it the only trigger for
	 * further pages.
	 */
	private void setFooter(boolean visible) {
		if (visible) {
			hasMore = true;
			footerText.setText("更多");
			footerProgress.setVisibility(View.GONE);
		} else {
			hasMore = false;
			listView.removeFooterView(footerView);
		}
	}

	public FragmentScenePrivate() {
	}

	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public final void initData() {
		editImage.setOnClickListener(this);
		playImage.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
	}

	@Override
	public final void onRefresh(int type) {
		// Type -1 resets to an empty first-page state; removing the footer before adding it again
		// keeps exactly one footer even if it is still attached.
		if (type == -1) {
			hasMore = false;
			loadingMore = true;
			pageIndex = 0;
			// Clears the field and the adapter in one step, so onMediaChanged finds no rows until
			// the reload finishes.
			adapter.setInfoList(sceneItems = null);
			listView.removeFooterView(footerView);
			listView.addFooterView(footerView);
			footerText.setText("加载中...");
			footerProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onRefresh(int type, Bundle params) {
		// Both codes act the same way: only when the logged-in user owns this scene and playback
		// is in mode 4 (the mode playFromList sets) is the first page reloaded.
		if (type == 11) {
			if (CurrentUser.currentUser != null && CurrentUser.currentUser.userId == user.userId) {
				if (PlaybackController.playMode == 4) {
					startTask(-1, false, null);
				}
			}
		} else if (type == 9) {
			if (CurrentUser.currentUser != null && CurrentUser.currentUser.userId == user.userId) {
				if (PlaybackController.playMode == 4) {
					startTask(-1, false, null);
				}
			}
		}
	}

	@Override
	public final void readArguments(Bundle params) {
		// Integer.parseInt throws NumberFormatException if any numeric argument is missing or not
		// a number.
		sceneId = Integer.parseInt(params.getString("sceneid"));
		sceneName = params.getString("scenename");
		sceneType = Integer.parseInt(params.getString("scenetype"));
		// uid为当前用户时，从CurrentUser中读取用户信息
		int userId = Integer.parseInt(params.getString("uid"));
		// Using the logged-in user object keeps fields the arguments do not carry, such as token,
		// which command 8 puts in its request.
		if (CurrentUser.currentUser != null && CurrentUser.currentUser.userId == userId) {
			user = CurrentUser.currentUser;
		} else {
			user = new UserInfo();
			user.userId = userId;
			user.nickname = params.getString("name");
			user.avatarUrl = params.getString("avatar");
			user.userCover = params.getString("cover");
			user.levelDesc = params.getString("prof");
			user.level = Integer.parseInt(params.getString("usertype"));
			user.sex = Integer.parseInt(params.getString("gender"));
		}
		// 图片下载类
		imageDownloader = new ImageDownloader(getActivity());
		// Cached bitmaps let setupViews show the header at once; command -1 downloads them again
		// later.
		avatarBitmap = imageDownloader.getCachedIcon(user.avatarUrl);
		coverBitmap = imageDownloader.getCachedCover(user.userCover);
	}

	@Override
	public final void initViews(View rootView) {
		listView = (PathListView) rootView.findViewById(R.id.common_path_main);
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_sceneprivate_item_header, null);
		backgroundImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_background);
		iconImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_icon);
		genderImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_gender);
		vipImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_vip);
		editImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_edit);
		playImage = (ImageView) headerView.findViewById(R.id.sceneheaderitem_image_playsmall);
		vipFrame = (FrameLayout) headerView.findViewById(R.id.sceneheaderitem_frame_vip);
		nameText = (TextView) headerView.findViewById(R.id.sceneheaderitem_text_name);
		introText = (TextView) headerView.findViewById(R.id.sceneheaderitem_text_introduce);
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.pulldown_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
	}

	@Override
	public final void releaseResources() {
		// Recycling frees the pixel memory; the fields are nulled so nothing draws a recycled
		// bitmap.
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
		if (coverBitmap != null) {
			coverBitmap.recycle();
			coverBitmap = null;
		}
	}

	@Override
	public final void doInBackground(int command) {
		if (command == -1) {
			// The first page replaces sceneItems outright, and the avatar and cover are downloaded
			// again so onPostExecute can update the header.
			sceneItems = SceneApi.getUserDefinedPlaylist(pageIndex, sceneId, sceneType, user.userId);
			pageIndex++;
			avatarBitmap = imageDownloader.downloadIcon(user.avatarUrl);
			coverBitmap = imageDownloader.downloadCover(user.userCover);
		} else if (command == 1) {
			// Kept apart from sceneItems so onPostExecute can judge "more pages" from this page's
			// size alone.
			moreItems = SceneApi.getUserDefinedPlaylist(pageIndex, sceneId, sceneType, user.userId);
			pageIndex++;
		} else if (command == 6) {
			int statusCode = ResponseParser.parseStatus(HttpHelper.fetchTextWithToken(UrlBuilder.updateSceneTitleUrl(sceneId, editedName)));
			// Success only when the parsed status is 200; anything else goes to the failure toast.
			operationSuccess = statusCode == 200;
		} else if (command == 8) {
			// 删除场景
			StringBuilder url = new StringBuilder("http://api.example/android.do?method=dellist");
			url.append("&listid=").append(sceneId);
			url.append("&usercode=").append(user.token);
			url.append("&userid=").append(user.userId);
			url.append("&dv=Android_wandoujia&vr=3.0.0");
			// operationSuccess is true only when the parsed return code equals "0000".
			String returnCode = ResponseParser.parseReturnCode(HttpHelper.fetchText(url.toString()));
			operationSuccess = returnCode.equals("0000");
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		// 是否编辑场景标题
		final int userId = CurrentUser.currentUser != null ? CurrentUser.currentUser.userId : 0;
		// Only the owner, and only for sceneType 96, sees the edit button.
		if (userId == user.userId && sceneType == 96) {
			editImage.setVisibility(View.VISIBLE);
		} else {
			editImage.setVisibility(View.GONE);
		}
		playImage.setVisibility(View.VISIBLE);
		// 设置头部标题
		if (getActivity() instanceof DetailActivity) {
			((DetailActivity) getActivity()).titleText.setText(sceneName);
		}
		// 添加header项
		genderImage.setVisibility(View.VISIBLE);
		// sex 0 shows the male icon and any other value the female one; level 2 shows the red
		// badge, other nonzero levels the blue one, and level 0 hides the badge frame.
		genderImage.setImageResource(user.sex == 0 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
		vipImage.setImageResource(user.level == 2 ? R.drawable.user_redv : R.drawable.user_bluev);
		vipFrame.setVisibility(user.level == 0 ? View.GONE : View.VISIBLE);
		nameText.setText(user.nickname);
		if (user.levelDesc != null) {
			introText.setText(user.levelDesc);
		}
		iconImage.setImageBitmap(avatarBitmap == null ? AppConstants.placeholderBitmap : avatarBitmap);
		if (coverBitmap == null) {
			backgroundImage.setImageResource(R.drawable.default_cover);
		} else {
			backgroundImage.setImageBitmap(coverBitmap);
		}
		listView.setHeader(headerView, backgroundImage);
		// The adapter is told whether the viewer owns this scene.
		adapter = new PrivateSceneAdapter(inflater, userId == user.userId);
		listView.setAdapter(adapter);
	}

	@Override
	public final void onMediaChanged() {
		// playing marks a pause made by hand from the header button; it is cleared once playState
		// reads 1, and highlighting is skipped while it is set.
		if (playing && PlaybackController.playState == 1) {
			playing = false;
		}
		if (!playing) {
			int position = -1;
			if (sceneItems != null && sceneItems.size() > 0 && PlaybackController.currentSong != null) {
				if (PlaybackController.playMode == 4) {
					// A row matches only if the current song has this scene's owner and scene id,
					// and then is found by musicCode.
					if (user.userId == PlaybackController.currentSong.userId && sceneId == PlaybackController.currentSong.sceneId) {
						String songId = PlaybackController.currentSong.musicCode;
						for (int i = 0; i < sceneItems.size(); i++) {
							if (songId.equals(sceneItems.get(i).musicCode)) {
								position = i;
								break;
							}
						}
					}
				}
			}
			if (position != -1) {
				playImage.setImageResource(R.drawable.item_viewheader_small_blue_playbtn);
				// Adapter rows sit one after sceneItems indexes, e.g. song index 3 is adapter row
				// 4 and list position 5, which onItemClick maps back to playFromList(3).
				adapter.setPlaying(true, position + 1);
			} else {
				playImage.setImageResource(R.drawable.item_viewheader_small_gray_playbtn);
				adapter.setPlaying(false, -1);
			}
		}
	}

	@Override
	public final void onPostExecute(int command) {
		if (command == -1) {
			if (avatarBitmap != null) {
				iconImage.setImageBitmap(avatarBitmap);
			}
			if (coverBitmap != null) {
				backgroundImage.setImageBitmap(coverBitmap);
			}
			// The play button is hidden when the scene has no songs.
			playImage.setVisibility(sceneItems == null || sceneItems.size() == 0 ? View.GONE : View.VISIBLE);
			// A full page suggests more may follow: 20 items keep the "more" footer, 13 remove it.
			if (sceneItems != null && sceneItems.size() >= pageSize) {
				setFooter(true);
			} else {
				setFooter(false);
			}
			// Cleared before this so the next scroll-to-bottom can trigger a page load.
			adapter.setInfoList(sceneItems);
			loadingMore = false;
			onMediaChanged();
		} else if (command == 1) {
			if (moreItems != null && moreItems.size() >= pageSize) {
				setFooter(true);
			} else {
				setFooter(false);
			}
			if (moreItems != null) {
				for (int i = 0; i < moreItems.size(); i++) {
					// New songs are appended to the same list object, so earlier indexes stay
					// valid for playFromList.
					sceneItems.add(moreItems.get(i));
				}
			}
			adapter.setInfoList(sceneItems);
			loadingMore = false;
		} else if (command == 6) {
			if (operationSuccess) {
				// 修改库中数据
				FragmentActivity activity = getActivity();
				// The where args go through the static SceneDao.selectionArgs field before being
				// handed to the update.
				SceneDao.selectionArgs = new String[] { String.valueOf(user.userId), String.valueOf(sceneId) };
				ContentValues values = new ContentValues();
				values.put("name", editedName);
				DbOperations.update(activity, "scene", values, "userid = ? and id = ?", SceneDao.selectionArgs);
				Toast.makeText(getActivity(), "场景修改成功!", Toast.LENGTH_SHORT).show();
				// 修改播放列表数据
				if (PlaybackController.currentSong != null && PlaybackController.currentSong.sceneId == this.sceneId) {
					for (int i = 0; i < PlaybackController.playlist.size(); i++) {
						((SongInfo) PlaybackController.playlist.get(i)).sceneName = editedName;
					}
				}
				// Other screens are told to refresh before this screen closes.
				IntentHelper.sendRefresh(6, null);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "场景修改失败!", Toast.LENGTH_SHORT).show();
			}
		} else if (command == 8) {
			if (operationSuccess) {
				// 在数据库中删除场景
				FragmentActivity activity = getActivity();
				SceneDao.selectionArgs = new String[] { String.valueOf(user.userId), String.valueOf(sceneId) };
				DbOperations.delete(activity, "scene", "userid = ? and id = ?", SceneDao.selectionArgs);
				LibraryDao.whereArgs = new String[] { String.valueOf(user.userId), String.valueOf(sceneId) };
				ContentValues values = new ContentValues();
				// Library songs filed under the deleted scene get sceneid -1 rather than being
				// deleted.
				values.put("sceneid", "-1");
				DbOperations.update(activity, "library", values, "userid = ? and sceneid = ?", LibraryDao.whereArgs);
				Toast.makeText(getActivity(), "场景删除成功!", Toast.LENGTH_SHORT).show();
				IntentHelper.sendRefresh(6, null);
				getActivity().finish();
			} else {
				Toast.makeText(getActivity(), "场景删除失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The dialog view is handed to RenameSceneClickListener along with this fragment.
	 */
	public final void showRenameDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
		new AlertDialog.Builder(getActivity()).setTitle("请填写场景名称").setView(view)
				.setPositiveButton("确定", new RenameSceneClickListener(this, view)).create().show();
	}

	public final void showDeleteDialog() {
		new AlertDialog.Builder(getActivity()).setTitle("是否确认删除?")
				.setPositiveButton("确定", new DeleteSceneClickListener(this)).setNegativeButton("取消", null)
				.create().show();
	}

	@Override
	public void onClick(View view) {
		// The edit button opens a chooser whose two buttons hand this fragment to the edit or
		// delete listener.
		switch (view.getId()) {
		case R.id.sceneheaderitem_image_edit:
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setTitle("请选择操作");
			build.setPositiveButton("编辑", new SceneEditChoiceListener(this));
			build.setNeutralButton("删除", new SceneDeleteChoiceListener(this));
			build.create();
			build.show();
			break;
		case R.id.sceneheaderitem_image_playsmall:
			// 播放场景
			if (user == null) {
				LoginDialogActivity.launch(0);
			} else {
				if (sceneItems != null && sceneItems.size() > 0) {
					// If the adapter shows no playing row, play starts from the first song;
					// otherwise the tap acts as a pause.
					if (!adapter.isPlaying()) {
						playing = false;
						playFromList(0);
					} else {
						// 手动点击，暂停不播放
						playImage.setImageResource(R.drawable.item_viewheader_small_gray_playbtn);
						adapter.setPlaying(false, -1);
						// Set so onMediaChanged stops highlighting until playState reads 1 again.
						playing = true;
						if (PlaybackController.playState == 1) {
							PlaybackController.playOrLoad();
						}
					}
				} else {
					Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Position 0 is the header, 1 is the first adapter row, which opens the scene search, and
		// songs start at 2, so position 2 plays sceneItems[0].
		if (position == 0) {
			// header项，不处理
		} else if (position == 1) {
			// 传入场景id和场景名称
			FragmentSearch.openScene(getActivity(), sceneId, sceneName);
		} else if (view != footerView) {
			playFromList(position - 2);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// 不处理长按
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Counts all list rows, header and footer included.
		lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == adapter.getCount() + 1 && hasMore && !loadingMore) {
			loadingMore = true;
			footerText.setText("加载中...");
			footerProgress.setVisibility(View.VISIBLE);
			// 加载更多的歌曲数据不需要刷新背景图片
			startTask(1, false, null);
		}
	}
}
