/*
 * Shows the playback queue held in PlaybackController's static state as a vertical pager with one
 * PlayerView page per playlist entry, plus lyrics, progress, uploader info, a like popup and a
 * scene-switch popup. readArguments picks the scene context, and initViews, setupViews and
 * initData then wire views, popups and listeners in that order. Background task -1 builds the
 * pages; its onPostExecute attaches the adapter, registers the progress receiver and shows the
 * first unseen guide. Every page change runs through showPosition, which resets the UI, moves the
 * controller to the new index, fills song-specific fields and starts task 0, which pages through
 * the users who liked the song. Progress broadcasts drive updateProgress, which also decides
 * whether the pager may be swiped.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.DirectionalViewPager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.AdapterPagerMusic;
import com.cytaren.app.model.adapter.detail.PlayerLikeAdapter;
import com.cytaren.app.model.adapter.detail.SceneAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.dao.SceneRows;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.load.image.ListImageLoader;
import com.cytaren.app.view.flow.ViewFlow;
import com.cytaren.app.view.flow.ViewFlowIndicatorCircle;
import com.cytaren.app.view.horizontal.HorizontalListView;
import com.cytaren.app.view.player.LrcView;
import com.cytaren.app.view.player.PlayerView;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class FragmentPlayer extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {

	private int likeState;//1未喜欢，2已喜欢
	/**
	 * Holds -1 when nobody is logged in. It is read once in setupViews, so a later login does not
	 * update it for this instance.
	 */
	private int currentUserId;
	/** 从该界面打开的场景id */
	private static int sceneId;
	/** 从该界面打开的场景名称*/
	private static String sceneName;
	
	/**
	 * Raw list of PlayerView pages, filled by doInBackground(-1). Every access casts and indexes
	 * it by PlaybackController.playlistIndex, so its size must match the playlist, or be one when
	 * the index is negative.
	 */
	private List playerViews;
	
	/** 删除歌曲后是否强制刷新当前位置 */
	private boolean switchPending;
	
	/** 是否显示歌词 */
	private boolean lrcVisible;
	
	/** 顶部播放按钮 */
	private LinearLayout playLayout;
	/** 顶部搜索按钮 */
	private LinearLayout searchLayout;
	/** 顶部的更多图标 */
	private ImageView moreImage;
	/** 顶部背景布局，点击弹出场景切换 */
	private RelativeLayout backgroundLayout;
	
	/** 引导布局，添加  */
	private RelativeLayout howToAddLayout;
	/** 引导布局，切换歌曲  */
	private RelativeLayout howToNextLayout;
	/** 引导布局，查看用户  */
	private RelativeLayout howToUserLayout;
	/** 引导布局，喜欢显示用户列表  */
	RelativeLayout howToLikeLayout;
	
    /** 音乐播放相关 */
	private RelativeLayout musicLayout;
	private DirectionalViewPager musicPager;
	/**
	 * Stays null until onPostExecute(-1) runs, which is why onMediaChanged checks it before moving
	 * the pager.
	 */
	private AdapterPagerMusic musicPagerAdapter;
	/**
	 * Shows "current/total" using the adapter count, or the loading text while playState is 2.
	 */
	private TextView indexText;
	
	/** 歌词显示布局 */
	private LrcView lrcView;
	
	private RelativeLayout likeLayout;
	private ImageView playImage;
	private ImageView iconImage;
	private ImageView likeImage;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private TextView userText;
	private TextView sceneText;
	private TextView likeCountText;
	/**
	 * Primary and secondary progress are both percentages in 0..100, computed in updateProgress
	 * from milliseconds.
	 */
	private SeekBar progressBar;
	private ListImageLoader imageLoader;
	private BroadcastReceiver progressReceiver;
	private IntentFilter progressFilter;
	
    /** 喜欢该歌曲的用户 */
	List<SongInfo> likeUsers;

	/** 音乐喜欢 */
	private PopupWindow likePopup;
	private View likePopupView;
	private RelativeLayout likePopRoot;
	private ImageView likePopImage;
	private HorizontalListView likeUserList;
	private PlayerLikeAdapter likeUserAdapter;
	/**
	 * Zero-based page counter for the like-user fetch. onRefresh(0) resets it, and each request
	 * advances it, so the request cursor is likeUsersPage * pageSize.
	 */
	private int likeUsersPage;
	/**
	 * A response with fewer than this many items ends the paging loop in doInBackground(0).
	 */
	private final int pageSize = 20;
	
	/** 场景切换 */
	private PopupWindow scenePopup;
	private View scenePopupView;
	private ViewFlow sceneFlow;
	/**
	 * The dots indicator follows the scene flow once setFlowIndicator links them in setupViews.
	 */
	private ViewFlowIndicatorCircle sceneIndicator;
	private SceneAdapter sceneAdapter;
	
	/**
	 * Packs the scene id and name as strings under the keys readArguments reads back, then opens
	 * detail screen 5. For example, id 12 is sent as "12".
	 */
	public static void openScene(Activity activity, int id, String name) {
		HashMap params = new HashMap();
		params.put("sceneid", String.valueOf(id));
		params.put("scenename", name);
		IntentHelper.openDetail(activity, 5, params);
	}

    @Override
    public final View createView(LayoutInflater inflater) {
    	return inflater.inflate(R.layout.detail_player, null);
    }

    /**
     * Scene context is taken from the arguments only in playMode 0 and only when "scenename" is
     * present. Otherwise the static fields keep whatever an earlier opening stored. Any other mode
     * clears them, and that hides the scene-only top buttons set up later.
     */
    @Override
    public final void readArguments(Bundle args) {    	
    	if (PlaybackController.playMode == 0) {
        	if (args.getString("scenename") != null) {
        		sceneName = args.getString("scenename");
        		if (sceneName != null) {
        			// parseInt throws NumberFormatException if "sceneid" is missing or not numeric
        			// while "scenename" is set.
        			sceneId = Integer.parseInt(args.getString("sceneid"));
        		}
        	}
    	} else {
    		sceneName = null;
    		sceneId = -1;
    	}

    	// Per-instance state is reset here because readArguments runs before any view or task uses
    	// it.
    	imageLoader = new ListImageLoader(getActivity());
    	likeState = 1;
    	lrcVisible = false;
    	switchPending = false;
    	// The receiver is registered in onPostExecute(-1) and unregistered in releaseResources.
    	// Task -1 must therefore have run before the fragment is released.
    	progressReceiver = new PlayerProgressReceiver(this);
    	// The receiver reacts only to the media progress action added here.
    	progressFilter = new IntentFilter();
		progressFilter.addAction("com.cytaren.app.MediaPlayerService.MEDIA_PROGRESS");
    }

    @Override
    public final void initViews(View root) {    	
    	// The top-bar views belong to the host activity's layout, so they are looked up through
    	// getActivity() and not through this fragment's root.
    	playLayout = (LinearLayout) getActivity().findViewById(R.id.detail_linear_play);
    	searchLayout = (LinearLayout) getActivity().findViewById(R.id.detail_linear_search);
    	backgroundLayout = (RelativeLayout) getActivity().findViewById(R.id.detail_relative_background);
    	moreImage = (ImageView) getActivity().findViewById(R.id.detail_image_more);
    	
    	howToAddLayout = (RelativeLayout) root.findViewById(R.id.player_relative_howtoadd);
    	howToNextLayout = (RelativeLayout) root.findViewById(R.id.player_relative_howtonext);
    	howToUserLayout = (RelativeLayout) root.findViewById(R.id.player_relative_howtouser);
    	howToLikeLayout = (RelativeLayout) root.findViewById(R.id.player_relative_howtolike);
    	
    	musicLayout = (RelativeLayout) root.findViewById(R.id.player_relative_music);
    	musicPager = (DirectionalViewPager) root.findViewById(R.id.player_pager_music);
    	indexText = (TextView) root.findViewById(R.id.player_text_index);
    	
    	lrcView = (LrcView) root.findViewById(R.id.player_lrc_lyrics);

    	likeLayout = (RelativeLayout) root.findViewById(R.id.player_relative_like);
    	playImage = (ImageView) root.findViewById(R.id.player_image_play);
    	iconImage = (ImageView) root.findViewById(R.id.player_image_icon);
    	likeImage = (ImageView) root.findViewById(R.id.player_image_like);
    	currentTimeText = (TextView) root.findViewById(R.id.player_text_current);
    	totalTimeText = (TextView) root.findViewById(R.id.player_text_total);
    	userText = (TextView) root.findViewById(R.id.player_text_user);
    	sceneText = (TextView) root.findViewById(R.id.player_text_scene);
    	likeCountText = (TextView) root.findViewById(R.id.player_text_like);
    	progressBar = (SeekBar) root.findViewById(R.id.player_seek_progress);
    }

    @Override
    public final void setupViews(LayoutInflater inflater) {    	
    	// All four guides start hidden. onPostExecute(-1) reveals at most one of them, and the
    	// like guide appears on the first like tap.
    	howToAddLayout.setVisibility(View.GONE);
    	howToNextLayout.setVisibility(View.GONE);
    	howToUserLayout.setVisibility(View.GONE);
    	howToLikeLayout.setVisibility(View.GONE);
    	
    	// The pager scrolls vertically, and automatic page changing is off, so pages move only by
    	// swipes or setCurrentItem.
    	musicPager.setAutoChange(false);
    	musicPager.setOrientation(DirectionalViewPager.VERTICAL);
    	
    	likePopupView = inflater.inflate(R.layout.detail_player_like, null);
    	likePopRoot = (RelativeLayout) likePopupView.findViewById(R.id.like_relative_poplike);
    	likePopImage = (ImageView) likePopupView.findViewById(R.id.like_image_poplike);
    	likeUserList = (HorizontalListView) likePopupView.findViewById(R.id.like_list_popuser);
    	likeUserAdapter = new PlayerLikeAdapter(inflater);
    	likeUserList.setAdapter(likeUserAdapter);
    	likePopRoot.setOnClickListener(this);
    	likePopup = new PopupWindow(likePopupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	likePopup.setAnimationStyle(R.style.myPopBottomAnimation);
    	// A background drawable lets the outside-touchable popup be dismissed by touches outside
    	// it.
    	likePopup.setBackgroundDrawable(new BitmapDrawable());
    	likePopup.setOutsideTouchable(true);
    	// Like-user taps and popup dismissal go to separate listener objects, while the scene
    	// popup below uses this fragment's own onDismiss.
    	likeUserList.setOnItemClickListener(new PlayerItemClickListener(FragmentPlayer.this));
    	likePopup.setOnDismissListener(new PlayerDismissListener(FragmentPlayer.this));
    	
    	scenePopupView = inflater.inflate(R.layout.detail_player_scene, null);
    	sceneFlow = (ViewFlow) scenePopupView.findViewById(R.id.scene_flow_scene);
    	sceneIndicator = (ViewFlowIndicatorCircle) scenePopupView.findViewById(R.id.scene_indicator_scene);
    	sceneAdapter = new SceneAdapter(FragmentPlayer.this, inflater);
    	sceneFlow.setAdapter(sceneAdapter);
    	sceneFlow.setFlowIndicator(sceneIndicator);
    	// The side buffer equals the adapter count, so every scene page stays built.
    	sceneFlow.setmSideBuffer(sceneAdapter.getCount());
    	scenePopup = new PopupWindow(scenePopupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	scenePopup.setAnimationStyle(R.style.myPopTopAnimation);
    	scenePopup.setBackgroundDrawable(new BitmapDrawable());
    	scenePopup.setOutsideTouchable(true);
    	scenePopup.setOnDismissListener(FragmentPlayer.this);
    	currentUserId = (CurrentUser.currentUser == null) ? -1 : CurrentUser.currentUser.userId;
    	
    	// The play button needs a scene. Search is also hidden for scene ids 34, 35 and 36, and
    	// without a scene the more icon is cleared with resource 0.
    	playLayout.setVisibility((sceneName == null) ? View.GONE : View.VISIBLE);
    	searchLayout.setVisibility(((sceneName == null) || (sceneId == 34) || (sceneId == 35) || (sceneId == 36)) ? View.GONE : View.VISIBLE);
    	moreImage.setImageResource((sceneName == null) ? 0 : R.drawable.player_more);
    }

    @Override
    public final void initData() {
    	// Top-bar listeners are attached only with a scene, so without one those views ignore
    	// taps.
    	if (sceneName != null) {
			playLayout.setOnClickListener(this);
			searchLayout.setOnClickListener(this);
			backgroundLayout.setOnClickListener(this);
		}
		
		// Touches on the surrounding layout are forwarded to the pager in onTouch.
		musicLayout.setOnTouchListener(this);
    	musicPager.setOnPageChangeListener(this);
    	progressBar.setOnSeekBarChangeListener(new PlayerSeekListener());
    	lrcView.setOnClickListener(this);
    	likeLayout.setOnClickListener(this);
    	iconImage.setOnClickListener(this);
    	playImage.setOnClickListener(this);
    	
    	howToAddLayout.setOnClickListener(this);
    	howToNextLayout.setOnClickListener(this);
    	howToUserLayout.setOnClickListener(this);
    	howToLikeLayout.setOnClickListener(this);
    }

    @Override
    public final void releaseResources() {
    	// The receiver is unregistered before the page bitmaps are recycled. Each page releases
    	// its own images.
    	getActivity().unregisterReceiver(progressReceiver);
    	for (int i = 0; i < playerViews.size(); i++) {
    		PlayerView playerView = (PlayerView) playerViews.get(i);
    		playerView.recycleBitmaps();
    	}
    }

    @Override
	public final void onPostExecute(int taskId) {
    	// Task -1 expects playerViews to have been filled by doInBackground(-1) for the same task.
    	if (taskId == -1) {
    		musicPagerAdapter = new AdapterPagerMusic(playerViews);
    		musicPager.setAdapter(musicPagerAdapter);
    		// The offscreen limit equals the page count, so no page is destroyed while scrolling
    		// and preloaded album art survives.
    		musicPager.setOffscreenPageLimit(musicPagerAdapter.getCount());
    		// setCurrentItem to a different page fires onPageSelected, which calls showPosition.
    		// At index 0 or below the pager already sits on item 0 and no selection event comes,
    		// so showPosition is called directly.
    		if (PlaybackController.playlistIndex > 0) {
    			musicPager.setCurrentItem(PlaybackController.playlistIndex);
    		} else {
    			showPosition(PlaybackController.playlistIndex);
    		}
    		// Registering here, after the pages exist, keeps updateProgress from reaching a null
    		// adapter or an empty page list.
    		getActivity().registerReceiver(progressReceiver, progressFilter);
    		
        	// A guide appears only when a song is loaded, and only the first one whose key is
        	// unset. Mode 0 starts the chain with the add guide, and other modes skip it.
        	if (PlaybackController.currentSong != null) {
        		if (PlaybackController.playMode == 0) {
        			if (PropertyStore.getInstance().getString("howtoadd") == null) {
            			howToAddLayout.setVisibility(View.VISIBLE);
            		} else if (PropertyStore.getInstance().getString("howtonext") == null) {
            			howToNextLayout.setVisibility(View.VISIBLE);
            		} else if (PropertyStore.getInstance().getString("howtouser") == null) {
            			howToUserLayout.setVisibility(View.VISIBLE);
            		}
        		} else {
        			if (PropertyStore.getInstance().getString("howtonext") == null) {
        				howToNextLayout.setVisibility(View.VISIBLE);
            		} else if (PropertyStore.getInstance().getString("howtouser") == null) {
            			howToUserLayout.setVisibility(View.VISIBLE);
            		}
        		}
        	}
        } else if (taskId == 0) {
        	// The count is capped for display: 150 users shows "99+", and 5 users shows 5 with the
        	// suffix.
        	if (likeUsers != null) {
        		likeCountText.setText((likeUsers.size() > 99) ? "99+人喜欢" : (likeUsers.size() + "人喜欢"));
        	}
        	likeUserAdapter.setInfoList(likeUsers);
        }
    }

    @Override
    public final void doInBackground(int taskId) {
    	if (taskId == -1) {
    		playerViews = new ArrayList();
    		// A negative index means the playlist is empty. One placeholder page gives the pager
    		// an item 0 that showPosition(-1) can reset.
    		if (PlaybackController.playlistIndex < 0) {
    			PlayerView playerView = new PlayerView(getActivity(), FragmentPlayer.this);
    			playerView.setOrderInfo(PlaybackController.playOrder);
    			playerViews.add(playerView);
    		} else {
    			for (int i = 0; i < PlaybackController.playlist.size(); i++) {
        			PlayerView playerView = new PlayerView(getActivity(), FragmentPlayer.this);
        			playerView.setOrderInfo(PlaybackController.playOrder);
        			playerViews.add(playerView);
        		}
    		}
    	} else if (taskId == 0) {
    		// Requests pages of 20 users at cursors 0, 20, 40 and so on, appending to the list
    		// that onRefresh(0) created. A null response or a short page stops the loop, while
    		// exactly 20 items asks for one more page. The song is read from the controller's
    		// index at each request.
    		boolean fetchMore = true;
    		while (fetchMore) {
        		List likeUsersTemp = ResponseParser.parseActivityList(HttpHelper.fetchTextWithToken("http://www.songscene.example/v2/scene.do?method=getRelatedActivities&mid=" + ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex)).musicCode + "&cursor=" + (likeUsersPage * pageSize) + "&offset=" + pageSize + "&dv=Android_wandoujia&vr=3.0.0"), -1, false);
        		// The counter advances before the stop check, so the next cursor is already set if
        		// the loop continues.
        		likeUsersPage++;
        		fetchMore = likeUsersTemp != null && likeUsersTemp.size() >= pageSize;
        		if ((likeUsersTemp != null) && (likeUsersTemp.size() > 0)) {
        			for (int i = 0; i < likeUsersTemp.size(); i++) {
        				likeUsers.add((SongInfo) likeUsersTemp.get(i));
        			}
        		}
    		}
        }
    }

	@Override
	public final void onRefresh(int taskId) {
		// Task 0 clears the list, the label and the page counter before the paged fetch starts in
		// doInBackground.
		if (taskId != -1) {
			if (taskId == 0) {
				likeUsers = new ArrayList();
				likeUserAdapter.setInfoList(likeUsers);
				likeCountText.setText("暂无数据");
				likeUsersPage = 0;
			}
		}
	}

	@Override
	public final void onRefresh(int taskId, Bundle params) {
		// Task 11 drops the current entry from the controller's playlist before the UI is
		// reconciled.
		if (taskId == 11) {
			PlaybackController.playlist.remove(PlaybackController.playlistIndex);
			// Removing the last remaining song switches to the empty state.
			if (PlaybackController.playlist.size() == 0) {
				showPosition(-1);
			} else {
				// The index may not change while the song at it does, so this flag forces
				// showPosition to switch and reload anyway.
				switchPending = true;
				// When the removed entry was the tail, the index now equals the size. For example,
				// size 3 at index 2 leaves size 2, so index 1 is shown. Removing index 0 of 3
				// shows the new song at index 0.
				if (PlaybackController.playlistIndex == PlaybackController.playlist.size()) {
    				showPosition(PlaybackController.playlistIndex - 1);
    			} else {
    				showPosition(PlaybackController.playlistIndex);
    			}
			}
			IntentHelper.openDetail(getActivity(), 5, null);
    	} else if (taskId == 7) {
    		// Task 7 closes the host activity.
    		getActivity().finish();
    	}
	}
    
	@Override
	public final void onMediaChanged() {
		super.onMediaChanged();
		// The pager is moved only once it has an adapter with pages. A real page change then
		// reaches showPosition through onPageSelected.
		if (musicPagerAdapter != null) {
			if (musicPagerAdapter.getCount() > 0) {
				musicPager.setCurrentItem(PlaybackController.playlistIndex);
			}
		}
	}

	/** 设置是否显示播放器按钮信息布局以及喜欢布局 */
	private void setControlsVisible(boolean info, boolean more, boolean like) {
		((PlayerView) playerViews.get(PlaybackController.playlistIndex)).setButtonsVisible(info, more);
		// The info and more flags go to the current page's buttons above. The like flag shows or
		// hides the shared like area.
		likeLayout.setVisibility(like ? View.VISIBLE : View.GONE);
	}
	
	private void bindTrackInfo(ListImageLoader loader, String userImg, String userName, String sceneName) {
		// With index -1 (empty playlist) the avatar, user and scene fields keep the placeholders
		// set in showPosition.
		if (PlaybackController.playlistIndex != -1) {
			loader.displayImage(userImg, iconImage);
			userText.setText(userName);
			sceneText.setText(sceneName);
		}
	}
	
	/** 根据指定索引位置初始化界面并展示该播放歌曲信息(索引小于0时表示该播放列表中无歌曲) */
    private void showPosition(int index) {
    	// Leaving a page always closes the lyrics, so the flag that blocks swiping in
    	// updateProgress is cleared.
    	lrcVisible = false;
    	lrcView.setVisibility(View.GONE);
    	// The page being left gets its song info back in case lyrics had replaced it. The bounds
    	// check guards an index beyond the page list.
    	if (PlaybackController.playlistIndex != -1) {
    		if (PlaybackController.playlistIndex < playerViews.size())
        	    ((PlayerView) playerViews.get(PlaybackController.playlistIndex)).setSongInfoVisible(true);
    	}
    	// Every song field is reset to placeholders first, so a field that a branch below does not
    	// fill keeps the placeholder.
    	iconImage.setImageResource(R.drawable.default_avatar_240x240);
    	userText.setText("暂无数据");
    	sceneText.setText("暂无数据");
    	likeCountText.setText("暂无数据");
    	likeImage.setImageResource(R.drawable.player_operate_like);
    	currentTimeText.setText("--:--");
    	totalTimeText.setText("--:--");
    	progressBar.setProgress(0);
    	progressBar.setSecondaryProgress(0);
    	playImage.setImageResource(R.drawable.player_play_play);
    	// The empty state clears the controller's mode, index and song, stops playback if
    	// playState is 1, resets page 0 and shows "1/1".
    	if (index < 0) {
    		PlaybackController.playMode = -1;
    		PlaybackController.playlistIndex = index;
    		PlaybackController.currentSong = null;
    		if (PlaybackController.playState == 1) {
        		PlaybackController.playOrLoad();
        	}
    		((PlayerView) playerViews.get(0)).resetViews(true);
    		indexText.setText("1/1");
    	} else {
    	    // The controller switches only when the index differs or a deletion set switchPending.
    	    // The old page is reset only on a normal switch, because after a deletion its entry is
    	    // gone.
    	    if (switchPending || (PlaybackController.playlistIndex != index))
    		{
    			if (!switchPending)
    				((PlayerView) playerViews.get(PlaybackController.playlistIndex)).resetViews(false);
    			switchPending = false;
    			PlaybackController.setPlaylist(PlaybackController.playMode, null, index);
    		}
    	    // The liked state comes from the local library check for the logged-in user. With no
    	    // user it is always 1.
    	    if (PlaybackController.currentSong != null) {
    	    	if ((CurrentUser.currentUser != null) && MusicDbHelper.existsInLibrary(CytarenApplication.getAppContext(), CurrentUser.currentUser.userId, PlaybackController.currentSong.musicCode)) {
    				likeState = 2;
    			} else {
    				likeState = 1;
    			}
    	    	setLike(likeState);
    	    	((PlayerView) playerViews.get(PlaybackController.playlistIndex)).setSongInfo(PlaybackController.currentSong.musicName, PlaybackController.currentSong.singerName);
    	    	
    	    	// Source types 0, 1 and 4 show the song's uploader, with the more button only for
    	    	// the owner. Type 2 shows the current user and a scene title from the database.
    	    	// Types 3 and 5 show the current user with fixed labels and no like area. Any
    	    	// other type leaves only the placeholders.
    	    	if ((PlaybackController.currentSong.sourceType == 0) || (PlaybackController.currentSong.sourceType == 4) || (PlaybackController.currentSong.sourceType == 1)) {
    	    		bindTrackInfo(imageLoader, PlaybackController.currentSong.userAvatar, PlaybackController.currentSong.userName, PlaybackController.currentSong.sceneName);
    	    		if (CurrentUser.currentUser == null) {
    	    			setControlsVisible(true, false, true);
    	    		} else {
    	    			if (CurrentUser.currentUser.userId == PlaybackController.currentSong.userId) {
    		    			setControlsVisible(true, true, true);
    		    		} else {
    		    			setControlsVisible(true, false, true);
    		    		}
    	    		}
    	    	} else if (PlaybackController.currentSong.sourceType == 2) {
    	    		if (CurrentUser.currentUser == null) {
    	    			setControlsVisible(true, false, true);
    	    		} else {
    	    			// 查询参数和结果同时记录到SceneRows
    	    			SceneRows.whereArgs = new String[] {String.valueOf(CurrentUser.currentUser.userId), String.valueOf(PlaybackController.currentSong.sceneId)};
    	    			// Scene rows for this user and scene are sorted by drawableIndex. The
    	    			// first row's title is used, and a fallback label is used when there is
    	    			// none.
    	    			List scenes = DbOperations.query(getActivity(), "scene", "userid = ? and id = ?", SceneRows.whereArgs, "drawableIndex");
    	    			SceneRows.rows = scenes;
                        bindTrackInfo(imageLoader, CurrentUser.currentUser.avatarUrl, CurrentUser.currentUser.nickname, scenes.size() <= 0 ? "工作" : ((Product) scenes.get(0)).title);
    	    			setControlsVisible(true, true, true);
    	    		}
    	    	} else if (PlaybackController.currentSong.sourceType == 3) {
    	    		if (CurrentUser.currentUser != null)
    	    			bindTrackInfo(imageLoader, CurrentUser.currentUser.avatarUrl, CurrentUser.currentUser.nickname, "本地歌曲");
    	    		setControlsVisible(false, true, false);
    	    	} else if (PlaybackController.currentSong.sourceType == 5) {
    	    		if (CurrentUser.currentUser != null)
    	    			bindTrackInfo(imageLoader, CurrentUser.currentUser.avatarUrl, CurrentUser.currentUser.nickname, "搜索歌曲");
    	    		setControlsVisible(true, false, false);
    	    	}
    	    	
    	    	((PlayerView) playerViews.get(PlaybackController.playlistIndex)).loadAlbum(getActivity(), imageLoader, ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex)).image, ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex)).sourceType);	    	    
    	    	// The next page is filled in ahead of a swipe. For example, size 3 at index 1
    	    	// preloads page 2, while index 2 preloads nothing.
    	    	if ((PlaybackController.playlist.size() > 1) && (PlaybackController.playlistIndex >= 0) && (PlaybackController.playlistIndex + 1 < PlaybackController.playlist.size())) {
    	    		((PlayerView) playerViews.get(PlaybackController.playlistIndex + 1)).setSongInfo(((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex + 1)).musicName, ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex + 1)).singerName);
        	    	((PlayerView) playerViews.get(PlaybackController.playlistIndex + 1)).loadAlbum(getActivity(), imageLoader, ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex + 1)).image, ((SongInfo) PlaybackController.playlist.get(PlaybackController.playlistIndex + 1)).sourceType);
    	    	}
    	    }
    	    indexText.setText((PlaybackController.playlistIndex + 1) + "/" + musicPagerAdapter.getCount());
    	    // Task 0 reloads the like users for the newly shown song.
    	    startTask(0, false, null);
    	}
    	
    	// The title shows the scene name when there is a scene context, and otherwise the song
    	// name or a default label when no song is loaded.
    	if (getActivity() instanceof DetailActivity) {
    		if (sceneName == null) {
    			((DetailActivity) getActivity()).titleText.setText(PlaybackController.currentSong == null ? "你听音乐" : PlaybackController.currentSong.musicName);
    	    } else {
    	    	((DetailActivity) getActivity()).titleText.setText(sceneName);
    	    }
    	}
    }
    
	/** 更新歌曲播放进度显示 */
    protected final void updateProgress(int position, int duration, int bufferPosition) {
		// Milliseconds become mm:ss. For example, 125000 ms is 125 s, which shows "02:05".
		String currentTime = String.format(Locale.CHINA, "%02d:%02d", (position / 1000) / 60, (position / 1000) % 60);
	    String totalTime = String.format(Locale.CHINA, "%02d:%02d", (duration / 1000) / 60, (duration / 1000) % 60);
	    String positionSeconds = String.valueOf(position / 1000);
	    // Percentages for the seek bar: position 30000 of duration 120000 gives 25, and a buffer
	    // of 60000 gives 50.
	    int per = (int) ((position * 1.0 / (duration * 1.0)) * 100);
	    int buffer = (int) ((bufferPosition * 1.0 / (duration * 1.0)) * 100);
	    
	    // State 0 shows dashes, state 1 shows live times and the pause icon, and state 2 zeroes
	    // everything.
	    int state = PlaybackController.playState;
	    if (PlaybackController.playlistIndex != -1) {
	    	playImage.setImageResource((state == 1) ? R.drawable.player_play_pause : R.drawable.player_play_play);
		    progressBar.setSecondaryProgress(buffer);
		    if (state == 0) {
		    	currentTimeText.setText("--:--");
		    	lrcView.updatePosition("0");
		    	progressBar.setProgress(0);
	    	} else if (state == 1) {
	    		currentTimeText.setText(currentTime);
	    		totalTimeText.setText(totalTime);
	    		lrcView.updatePosition(positionSeconds);
	    	    progressBar.setProgress(per);
	    	} else if (state == 2) {
	    		currentTimeText.setText("00:00");
		    	totalTimeText.setText("00:00");
		    	lrcView.updatePosition("0");
		    	progressBar.setProgress(0);
		    	progressBar.setSecondaryProgress(0);
	    	}
	    }
	    if (PlaybackController.playState == 2) {
	    	indexText.setText("歌曲正在加载");
	    } else {
	    	indexText.setText((PlaybackController.playlistIndex + 1) + "/" + musicPagerAdapter.getCount());
	    }
	    // Swiping to another song is locked while lyrics are open or while playState is 2.
	    if (lrcVisible || (PlaybackController.playState == 2)) {
	    	musicPager.setCanChange(false);
	    } else {
	    	musicPager.setCanChange(true);
	    }
    }
    
	/**
	 * Lyrics and the current page's song info are shown one at a time. The flag set here is what
	 * updateProgress reads to lock swiping.
	 */
	public final void setLrcVisible(boolean visible) {
	   	lrcView.setVisibility(visible ? View.VISIBLE : View.GONE);
	   	((PlayerView) playerViews.get(PlaybackController.playlistIndex)).setSongInfoVisible(!visible);
	   	lrcVisible = visible;
    }

    /** 显示删除确认的dialog */
    public final void confirmDelete() {
    	// Deleting needs a logged-in user. Otherwise the login dialog opens.
    	if (CurrentUser.currentUser == null) {
    		LoginDialogActivity.launch(0);		
		} else {
			DialogUtils.showAlert(getActivity(), "是否确认删除?", null, new PlayerDeleteCallback(FragmentPlayer.this));
		}
    }
    
    /**
     * Cycles the order 0 to 1 to 2 and back to 0. Any other value is left unchanged, and every
     * page is then updated to show it.
     */
    public final void toggleOrder() {
    	if (PlaybackController.playOrder == 2) {
    		PlaybackController.playOrder = 0;
    	} else if (PlaybackController.playOrder == 1) {
    		PlaybackController.playOrder = 2;
    	} else if (PlaybackController.playOrder == 0) {
    		PlaybackController.playOrder = 1;
    	}
    	for (int i = 0; i < playerViews.size(); i++) {
    		((PlayerView) playerViews.get(i)).setOrderInfo(PlaybackController.playOrder);
    	}
    }

    /** 根据喜欢状态更新图标 */
    private void setLike(int likeState) {
    	// The main like icon and the popup icon are updated together, so the two always agree.
    	likeImage.setImageResource((likeState == 2) ? R.drawable.player_operate_liked : R.drawable.player_operate_like);
    	likePopImage.setImageResource((likeState == 2) ? R.drawable.player_likepop_like : R.drawable.player_likepop_unlike);
    }
    	
    /** 分享 */
    public static void shareCurrent() {
   		// Sharing needs a logged-in user, and it sends the current song, which may be null.
   		if (CurrentUser.currentUser == null) {
   			LoginDialogActivity.launch(0);		
   		} else {
			ShareDialogActivity.launch(1, CurrentUser.currentUser, PlaybackController.currentSong);
   		}	
   	}
    
    public final void dismissScenePopup() {
    	// Focus is dropped before dismissing. The dismissal then reaches onDismiss, which restores
    	// the arrow icon.
    	if (scenePopup.isShowing()) {
    		scenePopup.setFocusable(false);
    		scenePopup.dismiss();
    	}
    }
    
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The container is redrawn on each scroll step so that it follows the moving pages.
		if (musicLayout != null) {
			musicLayout.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Every selection, including a programmatic setCurrentItem, goes through showPosition.
		showPosition(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pager's result is returned, so the container's touches count as handled when the
		// pager handles them.
		return musicPager.dispatchTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.detail_linear_play: 
			{
				// Opens the public scene with the current user id, which is -1 when nobody is
				// logged in.
				FragmentScenePublic.openPublicScene(getActivity(), currentUserId, sceneId, sceneName);
				break;
			}
			case R.id.detail_relative_background:
			{
				// The popup always reopens on the first scene page, with the arrow icon turned up
				// until onDismiss.
				if (!scenePopup.isShowing()) {
	    			moreImage.setImageResource(R.drawable.player_more_up);
					sceneFlow.setSelection(0);
					scenePopup.setFocusable(true);
					scenePopup.showAsDropDown(backgroundLayout);
				}
				break;
			}
			case R.id.detail_linear_search:
			{
				FragmentSearch.openScene(getActivity(), sceneId, sceneName);
				break;
			}
			case R.id.player_relative_like:
			{
				// The popup is shifted upward by the summed heights of the like area, icon and
				// count text plus the popup's own height, so it opens above the icon.
				int y = likeLayout.getHeight() + likeImage.getHeight() + likeCountText.getHeight();
				if (PlaybackController.currentSong == null) {
					Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
	    		} else {
	    			if (!likePopup.isShowing()) {
	    				// The like guide keeps appearing on each tap until it is tapped once.
	    				if (PropertyStore.getInstance().getString("howtolike") == null) {
	    					howToLikeLayout.setVisibility(View.VISIBLE);
	    				}
	    			    likePopup.setFocusable(true);
		    			likePopup.showAsDropDown(likeImage, 0, -y - likePopup.getHeight());
		    		}
	    		}
				break;
			}
			case R.id.like_relative_poplike:
			{
				// Liking needs a logged-in user. The popup closes first, then the state flips only
				// for source types 0, 1, 2 and 4.
				if (CurrentUser.currentUser == null) {
		    		LoginDialogActivity.launch(0);
				} else {
					if (likePopup.isShowing()) {
	    				likePopup.setFocusable(false);
						likePopup.dismiss();
					}
					if (likeState == 2) {
						if ((PlaybackController.currentSong.sourceType == 0) || (PlaybackController.currentSong.sourceType == 1) || (PlaybackController.currentSong.sourceType == 2) || (PlaybackController.currentSong.sourceType == 4)) {
							// The icon changes right away while the change runs on its own thread.
							// Its result is not waited for, and likeState is not changed back
							// afterwards.
							Thread threadSync = new Thread(new PlayerUnlikeRunnable(FragmentPlayer.this));
			    			threadSync.start();
							likeState = 1;
							setLike(likeState);
						}
					} else {
						if ((PlaybackController.currentSong.sourceType == 0) || (PlaybackController.currentSong.sourceType == 1) || (PlaybackController.currentSong.sourceType == 2) || (PlaybackController.currentSong.sourceType == 4)) {
							Thread threadSync = new Thread(new PlayerLikeRunnable(FragmentPlayer.this));
			    			threadSync.start();
				    		likeState = 2;
			        		setLike(likeState);
						}
					}
				}
				break;
			}
			case R.id.player_image_play:
			{
				if (PlaybackController.currentSong == null) {
					Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
				} else {
					// Playback is not toggled while playState is 2.
					if (PlaybackController.playState == 2) {
						Toast.makeText(getActivity(), "歌曲正在加载!", Toast.LENGTH_SHORT).show();
					} else {
						PlaybackController.playOrLoad();
					}
				}
				break;
			}
			case R.id.player_image_icon:
			{
				if (PlaybackController.currentSong == null) {
					Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
				} else {
					// When logged in, types 2 and 3 open the user's own profile, and other types
					// outside 0, 1 and 4 open nothing. When logged out, or for types 0, 1 and 4,
					// the song uploader's profile opens.
					if ((CurrentUser.currentUser != null) && (PlaybackController.currentSong.sourceType != 0) && (PlaybackController.currentSong.sourceType != 1) && (PlaybackController.currentSong.sourceType != 4)) {
						if ((PlaybackController.currentSong.sourceType == 2) || (PlaybackController.currentSong.sourceType == 3)) {
							FragmentUser.open(getActivity(), CurrentUser.currentUser.userId, CurrentUser.currentUser.nickname, CurrentUser.currentUser.avatarUrl);
						}
					} else {
						FragmentUser.open(getActivity(), PlaybackController.currentSong.userId, PlaybackController.currentSong.userName, PlaybackController.currentSong.userAvatar);
					}
				}
				break;
			}
			case R.id.player_lrc_lyrics:
			{
				// Tapping the lyrics hides them, which makes the pager swipeable again on the next
				// progress update.
				setLrcVisible(false);
				break;
			}
			case R.id.player_relative_howtoadd:
			{
				// Any stored value, even an empty one, marks a guide as seen, because only null
				// counts as unseen. Dismissing one guide shows the next unseen guide in the same
				// order used in onPostExecute.
				PropertyStore.getInstance().putString("howtoadd", "");
    			howToAddLayout.setVisibility(View.GONE);
    			if (PropertyStore.getInstance().getString("howtonext") == null) {
    				howToNextLayout.setVisibility(View.VISIBLE);
        		} else if (PropertyStore.getInstance().getString("howtouser") == null) {
        			howToUserLayout.setVisibility(View.VISIBLE);
        		} 
				break;
			}
			case R.id.player_relative_howtonext:
			{
				// Dismissing the next-song guide can reveal only the user guide, which comes last
				// in the chain.
				PropertyStore.getInstance().putString("howtonext", "");
    			howToNextLayout.setVisibility(View.GONE);
    			if (PropertyStore.getInstance().getString("howtouser") == null) {
        			howToUserLayout.setVisibility(View.VISIBLE);
        		} 
				break;
			}
			case R.id.player_relative_howtouser:
			{
				// The user guide ends the chain, so nothing follows it.
				PropertyStore.getInstance().putString("howtouser", "");
    			howToUserLayout.setVisibility(View.GONE);
				break;
			}
			case R.id.player_relative_howtolike:
			{
				// The like guide is outside the chain and only hides itself.
				PropertyStore.getInstance().putString("howtolike", "");
				howToLikeLayout.setVisibility(View.GONE);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void onDismiss() {
		// Only the scene popup reports here. The like popup has its own dismiss listener.
		moreImage.setImageResource(R.drawable.player_more);
	}
}
