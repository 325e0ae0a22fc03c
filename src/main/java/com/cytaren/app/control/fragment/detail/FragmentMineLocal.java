/*
 * Lists the current user's local songs from the library table and lets the user play, share,
 * delete, sort and re-import them. The overridden BaseFragment hooks split the work: initViews
 * finds the views, initData and setupViews wire them, and each numbered task runs doInBackground
 * and then onPostExecute with the same ID. The songs live in infoList, which onPostExecute or
 * onResult hands to MineLocalAdapter after each load, delete or sort, and onMediaChanged then
 * marks the playing row. The static helpers dismissSortDialog and handleOperate take the fragment
 * as an argument, which is why infoList, sortDialog and selectedIndex are package-visible.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.MineLocalAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.dao.LocalRows;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.file.ListSorter;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.io.File;
import java.util.List;

/**
 * Shows the user's local music list. Each task ID runs doInBackground to load or change data, then
 * onPostExecute with the same ID to push the result to the views. IDs used here: -1 loads the
 * list, 6 scans local music, 8 deletes the song at selectedIndex.
 */
public class FragmentMineLocal extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, ChoiceCallback {
	
	private RelativeLayout relativeTop;
	private RelativeLayout relativeMore;
	private RelativeLayout relativeOperate;
	private ImageView imageDownload;
	private ImageView imageIpod;
	private ImageView imageReset;
	private TextView textAdd;
	private TextView textContent;
	private LoadLinearLayout loadMain;
	private ListView listView;
	
	private MineLocalAdapter adapter;
	/**
	 * The same list object is handed to the adapter, the sorter and
	 * PlaybackController.setPlaylist, so a change made through any of them shows up in the others.
	 */
	List infoList; // 本地音乐列表
	
	/**
	 * Built once in setupViews and reused; onClick only shows it when it is not already showing.
	 */
	Dialog sortDialog; // 排序对话框
	private Button sortTimeButton; // 排序按钮一
	private Button sortNameButton; // 排序按钮二
	private Button sortSongButton; // 排序按钮三
	private Button sortExitButton; // 排序按钮四
	private ListSorter sorter;
	/**
	 * Row chosen for deletion. handleOperate sets it just before starting task 8, and both phases
	 * of task 8 read it.
	 */
	int selectedIndex;
	
	/**
	 * handleOperate switches on the literals 0 and 1, which hold the same values as these two
	 * constants.
	 */
	private final int OPTION_SHARE = 0;
	private final int OPTION_DELETE = 1;
	/**
	 * onResult switches on these three values. Any other option leaves the order unchanged but
	 * still rebinds the adapter.
	 */
	private final int SORT_TIME = 0;
	private final int SORT_SINGER = 1; // 按歌手字典排序
	private final int SORT_MUSIC = 2;  // 按歌曲字典排序
	
	// 关闭排序对话框
	static void dismissSortDialog(FragmentMineLocal local) {
		// Cancels only while the dialog is showing, so a second call does nothing.
		if(local.sortDialog.isShowing()) {
			local.sortDialog.cancel();
		}
	}
	
	// 处理操作对话框的选择: 0 分享, 1 删除
	static void handleOperate(FragmentMineLocal local, int option, int index) {
		// index is a zero-based infoList index. Any option other than 0 or 1 does nothing.
		switch (option) {
		case 0: {
			SongInfo song = (SongInfo) local.infoList.get(index);
			// Songs with sourceType 3 are refused before any share dialog opens.
			if(song.sourceType == 3) {
				Toast.makeText(local.getActivity(), "本地音乐不可分享!", Toast.LENGTH_SHORT).show();
				break;
			}
			ShareDialogActivity.launch(1, CurrentUser.currentUser, song);
			break;
		}
		case 1:
			// Stored before the task starts so that doInBackground and onPostExecute for task 8
			// both act on this row.
			local.selectedIndex = index;
			local.startTask(8, true, "正在删除");
			break;

		default:
			break;
		}
	}
	
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_mine, null);
	}

	@Override
	public final void initData() {
		relativeMore.setOnClickListener(this);
		relativeOperate.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onRefresh(int operate) {
		// Only -1 restarts the list's refresh animation. Other codes are ignored here.
		if(operate == -1) {
			loadMain.startRefresh();
		}
	}

	@Override
	public final void onRefresh(int operate, Bundle data) {
		// Code 11 reloads the list directly, without the refresh animation. onPostExecute makes
		// the same call after an import.
		if(operate == 11) {
			startTask(-1, false, null);
		}
	}

	@Override
	public final void readArguments(Bundle arguments) {
		// The sorter is created here, so onResult depends on readArguments having run first.
		sorter = new ListSorter();
	}

	@Override
	public final void initViews(View parent) {
		relativeTop = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_top);
		relativeMore = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_more);
		relativeOperate = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_operate);
		imageDownload = (ImageView) parent.findViewById(R.id.detailmine_image_download);
		imageIpod = (ImageView) parent.findViewById(R.id.detailmine_image_ipod);
		imageReset = (ImageView) parent.findViewById(R.id.detailmine_image_reset);
		textAdd = (TextView) parent.findViewById(R.id.detailmine_text_add);
		textContent = (TextView) parent.findViewById(R.id.detailmine_text_content);
		loadMain = (LoadLinearLayout) parent.findViewById(R.id.detailmine_load_main);
		// The list view is taken from inside loadMain rather than looked up by id.
		listView = loadMain.getListView();
	}

	@Override
	public final void releaseResources() {
		// Only the list reference is dropped. The adapter and the sort dialog are left as they
		// are.
		infoList = null;
	}

	@Override
	public final void doInBackground(int taskID) {
		if(taskID == -1) {
			FragmentActivity activity = getActivity();
			// The arguments bind left to right. For userId 42 the filter reads (userid = 42 and
			// type = 2 and status = 1) or type = 3, which matches this user's type-2 rows with
			// status 1 plus every type-3 row, whatever its user.
			LocalRows.whereArgs = new String[] 
				{ String.valueOf(CurrentUser.currentUser.userId), "2", "1", "3" };
			LocalRows.rows = DbOperations.query(activity, "library", 
					"(userid = ? and type = ? and status = ?) or type = ?", LocalRows.whereArgs, "type");
			// infoList is the same list object as LocalRows.rows, so the later in-place removal
			// and sorting change both.
			infoList = LocalRows.rows;
		}
		else if(taskID == 6) {
			// The scan's outcome is not checked. onPostExecute always reports completion and
			// reloads.
			MusicDbHelper.scanLocalMusic(getActivity());
		}
		else if(taskID == 8) { // 删除本地音乐
			String deletePath = "";
			// For type 2, musicCode holds a file name, not a path. For example, musicCode "abc" gives
			// storagePath + "music/abc.mp3". The library row is kept with its status set to 0. If
			// the external directory check fails, the status is not touched.
			if(((SongInfo) infoList.get(selectedIndex)).sourceType == 2) { // 删除音乐目录下的文件
				if(FileUtil.ensureExternalDir()) {
					deletePath = AppConstants.storagePath + "music/" + ((SongInfo) infoList.get(selectedIndex)).musicCode + ".mp3";
					MusicDbHelper.updateMusicStatus(getActivity(), ((SongInfo) infoList.get(selectedIndex)).musicCode, 0);
				}
			}
			else { // 直接删除原文件
				// Every other source type keeps the full file path in musicCode, and its library
				// row is removed rather than updated.
				deletePath = ((SongInfo) infoList.get(selectedIndex)).musicCode;
				MusicDbHelper.removeLibraryMusic(getActivity(), ((SongInfo) infoList.get(selectedIndex)).musicCode);
			}
			// The result of the delete is ignored, so onPostExecute drops the row from the list
			// even if the file stays.
			File deleteFile = new File(deletePath);
			if(deleteFile.isFile() && deleteFile.exists()) {
				deleteFile.delete();
			}
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		// The title is set only when the host is a DetailActivity.
		if(getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).titleText.setText("我的本地");
		}
		sortDialog = new Dialog(getActivity(), R.style.myDialogBottomTheme);
		View sortDialogView = inflater.inflate(R.layout.dialog_sort, null, false);
		sortTimeButton = (Button) sortDialogView.findViewById(R.id.sort_button_time);
		sortNameButton = (Button) sortDialogView.findViewById(R.id.sort_button_name);
		sortSongButton = (Button) sortDialogView.findViewById(R.id.sort_button_song);
		sortExitButton = (Button) sortDialogView.findViewById(R.id.sort_button_exit);
		sortDialog.setContentView(sortDialogView);
		sortDialog.setCancelable(true);
		
		// Only the exit button is wired here. The three sort buttons get fresh listeners each time
		// onClick opens the dialog.
		sortExitButton.setOnClickListener(new MineLocalSortExitListener(this));
		
		// This screen shows the sort and re-import bars of the shared detail_mine layout and hides
		// the add, download and reset controls.
		relativeTop.setVisibility(View.VISIBLE);
		relativeMore.setVisibility(View.VISIBLE);
		relativeOperate.setVisibility(View.VISIBLE);
		imageReset.setVisibility(View.GONE);
		imageIpod.setVisibility(View.VISIBLE);
		imageDownload.setVisibility(View.GONE);
		textAdd.setVisibility(View.GONE);
		textContent.setVisibility(View.VISIBLE);
		textContent.setText("导入本地歌曲");
		adapter = new MineLocalAdapter(this, inflater);
		listView.setAdapter(adapter);
		loadMain.prepare();
		loadMain.startRefresh();
	}
	
	@Override
	public final void onMediaChanged() {
		// With no current song, the highlight is left as it is.
		if(PlaybackController.currentSong != null) {
			boolean found = false;
			// Rows are highlighted only in play mode 3, the mode onItemClick passes to
			// setPlaylist. Any other mode, or an empty or null list, clears the highlight.
			if(PlaybackController.playMode == 3 && infoList != null && infoList.size() > 0) {
				String media = PlaybackController.currentSong.musicCode;
				// Rows are matched by musicCode and the loop stops at the first hit. For example,
				// if rows 2 and 5 share a code, only row 2 is marked.
				for(int i = 0; i < infoList.size(); i++) {
					if(media.equals(((SongInfo) infoList.get(i)).musicCode)) {
						adapter.setPlayState(true, i);
						found = true;
						break;
					}
				}
			}
			if(!found) {
				adapter.setPlayState(false, -1);
			}
		}
	}

	@Override
	public final void onPostExecute(int taskID) {
		if(taskID == -1) {
			// After each load the adapter gets the list and the playing row is marked again.
			adapter.setInfoList(infoList);
			loadMain.refreshComplete();
			onMediaChanged();
		}
		else if(taskID == 6) {
			// Code 12 is broadcast after the scan. This fragment itself reloads by starting task
			// -1, not through that broadcast.
			IntentHelper.sendRefresh(12, null);
			Toast.makeText(getActivity(), "导入完成!", Toast.LENGTH_SHORT).show();
			startTask(-1, false, null); // 发送刷新歌曲任务
		}
		else if(taskID == 8) { // 操作完删除列表
			// The song is removed by object, so selectedIndex must still point at the same song it
			// pointed at in doInBackground.
			SongInfo removeSong = (SongInfo)infoList.get(selectedIndex);
			infoList.remove(removeSong);
			adapter.setInfoList(infoList);
			// Positions shift after a removal, so the highlight is recomputed. A song playing at
			// index 5 moves to index 4 when index 2 is deleted.
			onMediaChanged();
		}
	}

	@Override
	public final void onResult(int option) { // 排序结果
		switch (option) {
		case SORT_TIME:
			// Newest insert time first. The other two cases pass a null order, which leaves the
			// direction to ListSorter.
			sorter.sortByFieldOrder(infoList, "getInsertTime", "desc");
			break;
			
		case SORT_SINGER: // 按歌手字典排序
			sorter.sortByFieldOrder(infoList, "getSingerCapital", null);
			break;
			
		case SORT_MUSIC: // 按歌曲字典排序
			sorter.sortByFieldOrder(infoList, "getMusicCapital", null);
			break;

		default:
			break;
		}
		// The return value of the sort is not used. The adapter is simply given the same list
		// object again.
		adapter.setInfoList(infoList);
	}
	
	public final void showOperateDialog(int index) {
		AlertDialog.Builder operateDialogBuilder = new AlertDialog.Builder(getActivity());
		operateDialogBuilder.setTitle("请选择操作");
		// Each listener gets the fragment and the row index, the same values handleOperate takes
		// along with its option.
		operateDialogBuilder.setPositiveButton("分享", new MineLocalShareListener(this, index));
		operateDialogBuilder.setNegativeButton("删除", new MineLocalDeleteListener(this, index));
		operateDialogBuilder.create();
		operateDialogBuilder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detailmine_relative_more: // 排序, 分类
			if(!sortDialog.isShowing()) {
				// Sort listeners are replaced each time the dialog opens, and only while it is
				// closed. A click while it is showing does nothing.
				sortTimeButton.setOnClickListener(new MineLocalSortTimeListener(this, this));
				sortNameButton.setOnClickListener(new MineLocalSortSingerListener(this, this));
				sortSongButton.setOnClickListener(new MineLocalSortSongListener(this, this));
				sortDialog.show(); // 显示分类对话框
			}
			break;
			
		case R.id.detailmine_relative_operate: // 重新导入
			// Re-importing asks for confirmation first. The callback is given this fragment.
			DialogUtils.showAlert(getActivity(), "是否确认重新导入?", null, new MineLocalImportCallback(this));
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position - 1 turns a list row into an infoList index, so row 1 plays item 0. The whole
		// list becomes the playlist under mode 3, the mode onMediaChanged checks before
		// highlighting.
		PlaybackController.setPlaylist(3, infoList, position - 1);
		// Opens detail page 5 with no extra data.
		IntentHelper.openDetail(getActivity(), 5, null);
	}
}
