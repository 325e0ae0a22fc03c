/*
 * Drives the "mine" page: a path list whose header shows the signed-in user's icon, cover, name,
 * city, badges and fan/follow counts, with a list below showing local counts. The lifecycle hooks
 * come first: createView inflates the list and its header, initViews finds the header's children,
 * readArguments loads cached bitmaps and counts from the local database, and setupViews attaches
 * the header and adapter. Work runs as numbered tasks through doInBackground and onPostExecute,
 * sharing the bitmap and count fields and the syncing flag. Task -1 starts tasks 6 and 2 when it
 * finishes, and onRefresh(int, Bundle) maps outside refresh types onto these tasks.
 */
package com.cytaren.app.control.fragment.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.adapter.main.MineAdapter;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.view.path.PathListView;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * Shows the signed-in user's header (icon, cover, fans and follows) above a list of local counts.
 * doInBackground fetches into fields and onPostExecute pushes those fields to the views.
 */
public class FragmentMine extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	// Views.
	private PathListView pathList; 
	/**
	 * Inflated on its own in createView, so initViews looks up every header child here rather than
	 * in the root view, and setupViews hands it to pathList.
	 */
	private View headerView;
	private LinearLayout relationLayout, introduceLayout;
	private FrameLayout iconFrame, vipFrame;
	private ImageView backgroundImage, iconImage, genderImage,vipImage, newImage;
	private TextView nameText, cityText, introduceText, fansText, concernText;
	
	// Variables.
	private ImageDownloader imageDownloader;
	/**
	 * Created in setupViews; slots 1 to 3 hold the scene, liked-song and visible-library counts.
	 */
	private MineAdapter adapter;
	/**
	 * Holds the last reply of task 2, whose counts are copied only when its returnCode is "0000".
	 */
	private UserInfo response;
	/**
	 * Filled from the cache in readArguments and onRefresh(-1), replaced by downloads in task -1,
	 * and recycled and nulled in releaseResources.
	 */
	private Bitmap iconBitmap, backgroundBitmap;
	/**
	 * Written by readArguments, onRefresh and doInBackground, then read by setupViews and
	 * onPostExecute.
	 */
	private int fansCount, concernCount, sceneCount, likedSongCount, localMusicCount;
	
	// 是否正在同步
	private boolean syncing;

	@Override
	public View createView(LayoutInflater inflater) {
		// The header must be inflated before initViews runs, because initViews reads its children
		// from this field.
		headerView = inflater.inflate(R.layout.main_mine_item_header, null);
		return inflater.inflate(R.layout.common_path, null);
	}

	@Override
	public void initData() {
		// Relies on initViews having assigned these views first.
		iconFrame.setOnClickListener(this);
		relationLayout.setOnClickListener(this);
		pathList.setOnItemClickListener(this);
	}

	// Task ids: -1 user images and first sync, 2 fans/concern counts, 6 local counts.
	@Override
	public void onRefresh(int taskId) {
		// For -1, cached images are shown at once. On a first sync, syncing is set so list clicks
		// are refused until onPostExecute clears it.
		switch(taskId){
			case -1:
				// Without a signed-in user there are no URLs to look up, so the header keeps its
				// placeholder images.
				if ( CurrentUser.currentUser != null){
					iconBitmap = this.imageDownloader.getCachedIcon(CurrentUser.currentUser.avatarUrl);
					backgroundBitmap = this.imageDownloader.getCachedCover(CurrentUser.currentUser.userCover);

					// A cache miss leaves the current image in place; task -1's download fills it
					// later.
					if (iconBitmap != null)
						this.iconImage.setImageBitmap(iconBitmap);
					if (backgroundBitmap != null)
						this.backgroundImage.setImageBitmap(backgroundBitmap);
					
					// Null means the first sync has never finished. onPostExecute stores a value
					// once it completes, so any stored value counts as done.
					if(PropertyStore.getInstance().getString("inituser") == null){
						// While set, onItemClick refuses list clicks, so the user cannot open
						// local lists during the first sync.
						syncing = true;
						DialogUtils.showAlert(getActivity(), "提示", "首次进入时, 需同步喜欢及本地数据, 数据量较大时可能速度较慢,"
								+" \n请耐心等待同步结束...", null);
					}
					
				}
				break;
				
			case 2:
				// doInBackground overwrites these only on a "0000" reply; with any other reply
				// they keep whatever they already hold.
				fansCount = 0;
				concernCount = 0;
				break;
				
			case 6:
				sceneCount = 0;
				likedSongCount = 0;
				localMusicCount = 0;
				break;
		}
	}
	
	@Override
	public void onRefresh(int refreshType, Bundle params) {
		// Refresh types that no case handles are ignored.
		switch(refreshType){
			case 1:
				// Redraws the header from currentUser at once and resets fans and follows to "0",
				// then task -1 downloads fresh images.
				refreshHeader();
				startTask(-1, false, null);
				break;
				
			case 4:
				// Fetches the fan and follow counts from the server again.
				startTask(2, false, null);
				break;
				
			// All of these refresh types only need the local counts reloaded.
			case 6:
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				startTask(6, false, null);
				
				break;
				
			case 14:
				// The same visibility rule as in setupViews: shown while unreadFans is set or
				// pendingCount is above zero.
				newImage.setVisibility((AppConstants.unreadFans != null || AppConstants.pendingCount > 0) ? View.VISIBLE: View.GONE);
				break;
		}
	}

	@Override
	public void readArguments(Bundle arguments) {
		// A fresh start has no sync in progress; onRefresh(-1) sets the flag again if the first
		// sync has never finished.
		syncing = false;
		// Must exist before any task or refresh, since every image lookup goes through it.
		this.imageDownloader = new ImageDownloader(getActivity());
		// Obtain user icon and background image.
		if (CurrentUser.currentUser != null){
			// Only cached copies are read here; nothing is downloaded on this path.
			iconBitmap = this.imageDownloader.getCachedIcon(CurrentUser.currentUser.avatarUrl);
			backgroundBitmap = this.imageDownloader.getCachedCover(CurrentUser.currentUser.userCover);
			//查询本地数量
			sceneCount = MusicDbHelper.countScenes(getActivity(),CurrentUser.currentUser.userId);
			likedSongCount = MusicDbHelper.countLibrary(getActivity(),CurrentUser.currentUser.userId);
			localMusicCount = MusicDbHelper.countVisibleLibrary(getActivity(),CurrentUser.currentUser.userId);
		}
		
	}

	@Override
	public void initViews(View view) {
		pathList = (PathListView) view.findViewById(R.id.common_path_main);
		
		relationLayout = (LinearLayout) this.headerView.findViewById(R.id.mineheaderitem_linear_relation);
		iconFrame = (FrameLayout) this.headerView.findViewById(R.id.mineheaderitem_frame_icon);
		vipFrame = (FrameLayout) this.headerView.findViewById(R.id.mineheaderitem_frame_vip);
		introduceLayout = (LinearLayout) this.headerView.findViewById(R.id.mineheaderitem_linear_introduce);
		backgroundImage = (ImageView) this.headerView.findViewById(R.id.mineheaderitem_image_background);
		iconImage = (ImageView) this.headerView.findViewById(R.id.mineheaderitem_image_icon);
		genderImage = (ImageView) this.headerView.findViewById(R.id.mineheaderitem_image_gender);
		vipImage = (ImageView) this.headerView.findViewById(R.id.mineheaderitem_image_vip);
		newImage = (ImageView) this.headerView.findViewById(R.id.mineheaderitem_image_new);
		nameText = (TextView) this.headerView.findViewById(R.id.mineheaderitem_text_name);
		cityText = (TextView) this.headerView.findViewById(R.id.mineheaderitem_text_city);
		introduceText = (TextView) this.headerView.findViewById(R.id.mineheaderitem_text_introduce);
		fansText = (TextView) this.headerView.findViewById(R.id.mineheaderitem_text_fans);
		concernText = (TextView) this.headerView.findViewById(R.id.mineheaderitem_text_concern);
	}

	@Override
	public void releaseResources() {
		// Each field is nulled after recycle so refreshHeader and onPostExecute fall back to the
		// placeholder or the default cover instead of drawing a recycled bitmap.
		if (iconBitmap != null){
			iconBitmap.recycle();
			iconBitmap = null;
		}
		if (backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	@Override
	public void doInBackground(int taskId) {
		switch(taskId){
			case -1:
				if ( CurrentUser.currentUser != null){
				
					// The downloads overwrite the cached bitmaps that onRefresh or readArguments
					// stored.
					iconBitmap = this.imageDownloader.downloadIcon(CurrentUser.currentUser.avatarUrl);
					backgroundBitmap = this.imageDownloader.downloadCover(CurrentUser.currentUser.userCover);
					//判断首次登陆
					if(PropertyStore.getInstance().getString("inituser") == null){
						//清空列表
						MusicDbHelper.deleteLibrary(getActivity(),CurrentUser.currentUser.userId);
						MusicDbHelper.deleteScenes(getActivity(),CurrentUser.currentUser.userId);
						//获取喜欢
						List<Product> scenes = SceneApi.fetchScenes(0, 50, CurrentUser.currentUser.userId);
						for ( int m = 0; m < scenes.size(); m++){
							scenes.get(m).userId = CurrentUser.currentUser.userId;
                            MusicDbHelper.insertScene(getActivity(), scenes.get(m));
						}
						
						//获取喜欢的碟
						boolean fetchMore = true;
						int currentPage = 0;
						// A page of 50 or more entries requests another page, and a shorter or
						// null page ends the loop after it is stored. For example, pages of 50, 50
						// and 12 entries fetch pages 0, 1 and 2, then stop.
						while(fetchMore){
							List<SongInfo> songs = SceneApi.fetchUserAct(currentPage, CurrentUser.currentUser.userId);
							currentPage++;
							
							if(songs != null && songs.size() >= 50){
								fetchMore = true;
							}
							else
								fetchMore = false;
							
							//插入到喜欢列表里
							if(songs != null && songs.size() > 0){
								for(int n = 0 ; n < songs.size(); n ++){
									
									MusicDbHelper.addDynamicMusic(getActivity(), CurrentUser.currentUser.userId, songs.get(n));
								}
							}
						}
						
						//导入本地
						MusicDbHelper.scanLocalMusic(getActivity());
					}
					
				}
				break;
				
				
			case 2:
				if (CurrentUser.currentUser != null){
					// Asks for the user's own info, passing the user id as both arguments.
					this.response = UserInfoApi.getUserAllInfo(1, CurrentUser.currentUser.userId, CurrentUser.currentUser.userId);
					if ( "0000".equals(response.returnCode)){
						 concernCount = response.concernCount;
						 fansCount = response.fansCount;
					}
				}
				break;
				
			case 6:
				if (CurrentUser.currentUser != null){
					// The same queries as in readArguments, rerun so the list matches the database
					// after changes.
					sceneCount = MusicDbHelper.countScenes(getActivity(),CurrentUser.currentUser.userId);
					likedSongCount = MusicDbHelper.countLibrary(getActivity(),CurrentUser.currentUser.userId);
					localMusicCount = MusicDbHelper.countVisibleLibrary(getActivity(),CurrentUser.currentUser.userId);
				}
				break;
		}
	}
	

	@Override
	public void setupViews(LayoutInflater inflater) {
		// Shown while unreadFans is set or pendingCount is above zero.
		this.newImage.setVisibility((AppConstants.unreadFans != null || AppConstants.pendingCount > 0) ? View.VISIBLE: View.GONE);
		// backgroundImage is passed together with the header so the path list can work with the
		// cover image.
		pathList.setHeader(headerView, backgroundImage);
		adapter = new MineAdapter(inflater);
		pathList.setAdapter(adapter);
		
		// Resets fans and follows to "0"; task 2 fills in the real counts.
		refreshHeader();
		if( CurrentUser.currentUser != null){
			// Without a user the adapter keeps the counts it starts with.
			adapter.setCount(1, sceneCount);
			adapter.setCount(2, likedSongCount);
			adapter.setCount(3, localMusicCount);
		}
	}

	@Override
	public void onPostExecute(int taskId) {
		// Applies what doInBackground stored to the views for the same task id.
		switch(taskId){
			case -1:
				if ( CurrentUser.currentUser != null){
				
					// A failed download leaves a null field, so the placeholder icon and default
					// cover are used.
					iconImage.setImageBitmap(iconBitmap != null ? iconBitmap : AppConstants.placeholderBitmap);
					if (backgroundBitmap == null)
						backgroundImage.setImageResource(R.drawable.default_cover);
					else
						backgroundImage.setImageBitmap(backgroundBitmap);
					// Storing any non-null value marks the first sync as done, so later task -1
					// runs skip the import, and list clicks are allowed again.
					if(PropertyStore.getInstance().getString("inituser") == null){
						PropertyStore.getInstance().putString("inituser", "");
						syncing = false;
						Toast.makeText(getActivity(), "同步完成!", Toast.LENGTH_SHORT).show();
					}
				}
				//重新读取列表
				startTask(6, false, null);
				startTask(2, false, null);
					
				break;
				
				
			case 2:
				fansText.setText(String.valueOf(fansCount));
				concernText.setText(String.valueOf(concernCount));
				break;
				
			case 6:
				adapter.setCount(1, sceneCount);
				adapter.setCount(2, likedSongCount);
				adapter.setCount(3, localMusicCount);
				break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both header targets send a signed-out user to the login dialog instead of opening a
		// page.
		case R.id.mineheaderitem_frame_icon:	// 点击头像
			if (null == CurrentUser.currentUser) {
				LoginDialogActivity.launch(0);
				return ;
			}
			// Opening the profile hides the new-item marker until refresh type 14 or setupViews
			// shows it again.
			newImage.setVisibility(View.GONE);
			IntentHelper.openDetail(getActivity(), 9, null);
			break;
		case R.id.mineheaderitem_linear_relation:		// 点击粉丝关注
			if (null == CurrentUser.currentUser) {
				LoginDialogActivity.launch(0);
				return ;
			}
			IntentHelper.openDetail(getActivity(), 13, null);
			break;
		}
	}
	
	// 刷新头部的数据
	private void refreshHeader() {
		// With no user, the header is blanked to placeholder, default cover and empty texts.
		if ( CurrentUser.currentUser == null) {
			this.iconImage.setImageBitmap(AppConstants.placeholderBitmap);
			this.backgroundImage.setImageResource(R.drawable.default_cover);
			this.genderImage.setVisibility(View.GONE);
			vipFrame.setVisibility(View.GONE);
			introduceLayout.setVisibility(View.GONE);
			nameText.setText("");
			cityText.setText("");
			introduceText.setText("");
		} else {
			this.iconImage.setImageBitmap(iconBitmap != null ? iconBitmap : AppConstants.placeholderBitmap);
			if (backgroundBitmap == null)
				this.backgroundImage.setImageResource(R.drawable.default_cover);
			else
				this.backgroundImage.setImageBitmap(backgroundBitmap);
			genderImage.setVisibility(View.VISIBLE);
			// sex 0 shows the male icon; every other value shows the female icon.
			genderImage.setImageResource(CurrentUser.currentUser.sex == 0 ? R.drawable.user_sex_man : R.drawable.user_sex_woman);
			// level 0 hides the badge, 2 shows red, and any other value shows blue.
			vipFrame.setVisibility(CurrentUser.currentUser.level == 0 ? View.GONE : View.VISIBLE);
			vipImage.setImageResource(CurrentUser.currentUser.level == 2 ? R.drawable.user_redv : R.drawable.user_bluev);
			// The introduce row is hidden when levelDesc is null or empty.
			introduceLayout.setVisibility((CurrentUser.currentUser.levelDesc == null || CurrentUser.currentUser.levelDesc.equals("")) ? View.GONE : View.VISIBLE);
			nameText.setText(CurrentUser.currentUser.nickname);
			cityText.setText(CurrentUser.currentUser.city == null ? "" : CurrentUser.currentUser.city);
			introduceText.setText(CurrentUser.currentUser.levelDesc == null ? "" : CurrentUser.currentUser.levelDesc);
		}
		// Both paths reset the counts to "0" until task 2 sets the fetched values.
		fansText.setText("0");
		concernText.setText("0");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The login check comes before the sync check, so a signed-out user sees the login dialog
		// even during a sync.
		if (null == CurrentUser.currentUser) {
			LoginDialogActivity.launch(0);
			return ;
		}
		if(syncing){
			Toast.makeText(getActivity(), "正在同步数据, 请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		// Positions 1 to 4 open detail pages 14 to 17; any other position does nothing.
		switch (position) {
		case 1:
			IntentHelper.openDetail(getActivity(), 14, null);
			break;	
			
		case 2:
			IntentHelper.openDetail(getActivity(), 15, null);
			break;
			
		case 3:
			IntentHelper.openDetail(getActivity(), 16, null);
			break;
			
		case 4:
			IntentHelper.openDetail(getActivity(), 17, null);
			break;
		}
	}
}
