/*
 * Lists the songs the current user has liked, read from the local library table, with a sort
 * dialog, a share/delete menu for each item, one-by-one download of every liked song, and a full
 * resync. Task -1 queries rows of type 2 for the user into songs. Task 6 rebuilds the local
 * library, scene and dynamic tables from the server, and its post step reloads through task -1.
 * Task 8 erases the song at selectedIndex on the server and, on success, deletes it locally.
 * startDownload starts one song at a time, and updateDownloadState starts the next one when a song
 * reaches state 1 or 4. songs, selectedIndex and downloading are shared by the tasks, listeners
 * and helper methods.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.ShareDialogActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.MineLikeAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.dao.LibraryDao;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.file.ListSorter;
import com.cytaren.app.model.load.download.DownloadManager;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.util.List;

public class FragmentMineLike extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, ChoiceCallback {
    private final int actionShare;
    private final int actionDelete;
    private final int actionPlay;
    private final int stateDownloaded;
    private final int stateSongs;
    private RelativeLayout topLayout;
    private RelativeLayout moreButton;
    private RelativeLayout operateLayout;
    private ImageView downloadImage;
    private ImageView ipodImage;
    private ImageView resetImage;
    private TextView addText;
    private TextView contentText;
    private LoadLinearLayout loadMain;
    private ListView listView;
    private MineLikeAdapter adapter;
    /**
     * Package-visible so helper listeners can reach it, for example through dismissSortDialog;
     * built in setupViews.
     */
    Dialog sortDialog;
    private Button timeSortButton;
    private Button nameSortButton;
    private Button songSortButton;
    private Button exitButton;
    private ListSorter sorter;
    /**
     * Created in readArguments and passed to DownloadManager.downloadSongs with each song started.
     */
    Handler handler;
    /**
     * True from the moment a song download starts until updateDownloadState sees state 1 or 4 or
     * clearDownloading runs; while true, startDownload only shows a toast.
     */
    boolean downloading;
    /**
     * Result of the server erase in task 8, read by onPostExecute to decide whether the local row
     * is removed.
     */
    private boolean deleteOk;
    /**
     * The list from the local library query; the adapter, sorter, download chain and delete all
     * work on this same list.
     */
    List songs;
    /**
     * Index of the song being deleted; task 8 reads it in both its background and post steps, so
     * the list order must not change in between.
     */
    int selectedIndex;

    public FragmentMineLike() {
        this.actionShare = 0;
        this.actionDelete = 1;
        this.actionPlay = 0;
        this.stateDownloaded = 1;
        this.stateSongs = 2;
    }

    // Item menu action: 0 shares the song, 1 deletes it
    static void handleMenuAction(FragmentMineLike like, int action, int index) {
        switch (action) {
        case 0: {
            SongInfo song = (SongInfo) like.songs.get(index);
            ShareDialogActivity.launch(1, CurrentUser.currentUser, song);
            break;
        }
        case 1:
            // The index is stored first because task 8 reads it only later; this task is started
            // with a progress message.
            like.selectedIndex = index;
            like.startTask(8, true, "正在删除");
            break;
        default:
            break;
        }
    }

    static void clearDownloading(FragmentMineLike like) {
        // Resetting the flag lets the next startDownload call begin a song.
        like.downloading = false;
    }

    static void dismissSortDialog(FragmentMineLike like) {
        // Cancels only a dialog that is showing.
        if (like.sortDialog.isShowing()) {
            like.sortDialog.cancel();
        }
    }

    private void startDownload() {
        // Checks run in order, and the first to fail shows a toast and stops: busy, no external
        // directory, too little space, disabled flag, no songs.
        if (this.downloading)
            Toast.makeText(getActivity(), "已经在下载!", Toast.LENGTH_SHORT).show();
        else if (!FileUtil.ensureExternalDir()) {
            Toast.makeText(getActivity(), "无SD卡!", Toast.LENGTH_SHORT).show();
        } else {
            double space = FileUtil.getAvailableSdSpace();
            // The free space divided by 1024 twice must reach 0.5; for example 262144 gives 0.25
            // and is refused.
            if (space / 1024.0D / 1024.0D < 0.5D)
                Toast.makeText(getActivity(), "空间不足!", Toast.LENGTH_SHORT).show();
            else if (AppConstants.disabledFlag)
                Toast.makeText(getActivity(), "空间不足!", Toast.LENGTH_SHORT).show();
            else if ((this.songs == null) || (this.songs.size() == 0))
                Toast.makeText(getActivity(), "暂无歌曲!", Toast.LENGTH_SHORT).show();
            else
                // Downloads the first song that is neither finished (1) nor failed (4)
                for (int i = 0; i < this.songs.size(); i++)
                    if ((((SongInfo) this.songs.get(i)).downloadState != 1)
                            && (((SongInfo) this.songs.get(i)).downloadState != 4)) {
                        // Only this one song is started, and the method returns; if every song is
                        // in state 1 or 4, nothing starts and no toast appears.
                        DownloadManager.getInstance().downloadSongs(
                                this.handler, ((SongInfo) this.songs.get(i)).musicCode,
                                "mp3");
                        this.downloading = true;
                        Toast.makeText(
                                getActivity(),
                                "开始下载: "
                                        + ((SongInfo) this.songs.get(i)).musicName, Toast.LENGTH_SHORT)
                                .show();
                        // Marking the song as state 2 also runs updateDownloadState's step that
                        // turns all state-0 songs into state 3.
                        updateDownloadState(
                                ((SongInfo) this.songs.get(i)).musicCode, 2);
                        return;
                    }
        }
    }

    @Override
    public final View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.detail_mine, null);
    }

    @Override
    public final void initData() {
        this.moreButton.setOnClickListener(this);
        this.operateLayout.setOnClickListener(this);
        this.resetImage.setOnClickListener(this);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public final void onRefresh(int taskId) {
        // Only id -1 triggers the load layout's refresh.
        if (taskId == -1)
            this.loadMain.startRefresh();
    }

    @Override
    public final void onRefresh(int refreshTag, Bundle refreshData) {
        // Tags 8 and 11 reload the list from the database.
        if ((refreshTag == 8) || (refreshTag == 11))
            startTask(-1, false, null);
    }

    @Override
    public final void readArguments(Bundle intentBundle) {
        // Creates the sorter and handler and resets both flags before the views and tasks use
        // them.
        this.sorter = new ListSorter();
        this.downloading = false;
        this.deleteOk = false;
        this.handler = new MineLikeHandler(this);
    }

    @Override
    public final void initViews(View contentView) {
        this.topLayout = ((RelativeLayout) contentView
                .findViewById(R.id.detailmine_relative_top));
        this.moreButton = ((RelativeLayout) contentView
                .findViewById(R.id.detailmine_relative_more));
        this.operateLayout = ((RelativeLayout) contentView
                .findViewById(R.id.detailmine_relative_operate));
        this.downloadImage = ((ImageView) contentView
                .findViewById(R.id.detailmine_image_download));
        this.ipodImage = ((ImageView) contentView
                .findViewById(R.id.detailmine_image_ipod));
        this.resetImage = ((ImageView) contentView
                .findViewById(R.id.detailmine_image_reset));
        this.addText = ((TextView) contentView
                .findViewById(R.id.detailmine_text_add));
        this.contentText = ((TextView) contentView
                .findViewById(R.id.detailmine_text_content));
        this.loadMain = ((LoadLinearLayout) contentView
                .findViewById(R.id.detailmine_load_main));
        this.listView = this.loadMain.getListView();
    }

    public final void updateDownloadState(String musicId, int status) {
        // Updates only the first song whose musicCode matches, saving the state to the database
        // and to the in-memory row, then rebinds the adapter.
        for (int i = 0; i < this.songs.size(); i++) {
            if (((SongInfo) this.songs.get(i)).musicCode.equals(musicId)) {
                if (status == 1) {
                    Toast.makeText(
                            getActivity(),
                            ((SongInfo) this.songs.get(i)).musicName
                                    + " 下载成功!", Toast.LENGTH_SHORT).show();
                    // A finished download also sends refresh tag 10 to other screens.
                    IntentHelper.sendRefresh(10, null);
                }
                MusicDbHelper.updateMusicStatus(
                        CytarenApplication.getAppContext(), musicId, status);
                ((SongInfo) this.songs.get(i)).downloadState = status;
                this.adapter.setInfoList(this.songs);
                break;
            }
        }

        // State 2 changes every state-0 library row to 3, both through LibraryDao and in the list,
        // so waiting songs show as queued.
        if (status == 2) {
            LibraryDao.updateStatus(getActivity(), 0, 3);
            for (int i = 0; i < this.songs.size(); i++) {
                if (((SongInfo) this.songs.get(i)).downloadState == 0) {
                    ((SongInfo) this.songs.get(i)).downloadState = 3;
                }
            }
            this.adapter.setInfoList(this.songs);
        }
        // State 1 or 4 ends the current download and starts the next; startDownload skips both
        // states, so the chain stops once no eligible song is left.
        if ((status == 1) || (status == 4)) {
            this.downloading = false;
            startDownload();
        }
    }

    @Override
    public final void releaseResources() {
        this.songs = null;
        // Leaving the screen cancels the running mp3 download.
        DownloadManager.getInstance().cancelDownload(getActivity(), "mp3");
    }

    @Override
    public final void doInBackground(int taskId) {
        if (taskId == -1) {
            FragmentActivity activity = getActivity();
            // The query parameters and result go through static fields on LibraryDao, so songs
            // refers to the same list as LibraryDao.rows.
            LibraryDao.whereArgs = new String[] {
                    String.valueOf(CurrentUser.currentUser.userId),
                    String.valueOf(2) };
            LibraryDao.rows = DbOperations.query(activity, "library",
                    "userid = ? and type = ?", LibraryDao.whereArgs, null);
            this.songs = LibraryDao.rows;
        } else if (taskId == 6) {
            // Task 6 first deletes the user's local library and scenes, then stores the first 50
            // scenes from the server, each stamped with the user id.
            MusicDbHelper.deleteLibrary(getActivity(),
                    CurrentUser.currentUser.userId);
            MusicDbHelper.deleteScenes(getActivity(),
                    CurrentUser.currentUser.userId);
            List products = SceneApi.fetchScenes(0, 50,
                    CurrentUser.currentUser.userId);
            for (int i = 0; i < products.size(); i++) {
                ((Product) products.get(i)).userId = CurrentUser.currentUser.userId;
                MusicDbHelper.insertScene(getActivity(),
                        (Product) products.get(i));
            }
            // Pages of 50 are fetched until a shorter page arrives
            int dynamicPage = 0;
            boolean needContinue = true;
            while (needContinue) {
                List dynamics = SceneApi.fetchUserAct(dynamicPage,
                        CurrentUser.currentUser.userId);
                dynamicPage++;
                // Pages of 50, 50 and 12 take three requests; a null page also ends the loop.
                needContinue = (dynamics != null) && (dynamics.size() >= 50);
                if ((dynamics != null) && (dynamics.size() > 0)) {
                    for (int j = 0; j < dynamics.size(); j++) {
                        MusicDbHelper.addDynamicMusic(getActivity(),
                                CurrentUser.currentUser.userId,
                                (SongInfo) dynamics.get(j));
                    }
                }
            }
        } else if (taskId == 8)
            this.deleteOk = UserActionApi.markAsErased(
                    MusicDbHelper.joinDynamicIds(getActivity(),
                            CurrentUser.currentUser.userId,
                            ((SongInfo) this.songs
                                    .get(this.selectedIndex)).musicCode));
    }

    @Override
    public final void setupViews(LayoutInflater inflater) {
        if ((getActivity() instanceof DetailActivity)) {
            ((DetailActivity) getActivity()).titleText.setText("我的喜欢");
        }
        // The sort dialog is built once here, and its three sort buttons get their listeners each
        // time it opens from onClick.
        this.sortDialog = new Dialog(getActivity(),
                R.style.myDialogBottomTheme);
        View sortLayout = inflater.inflate(R.layout.dialog_sort, null,
                false);
        this.timeSortButton = ((Button) sortLayout
                .findViewById(R.id.sort_button_time));
        this.nameSortButton = ((Button) sortLayout
                .findViewById(R.id.sort_button_name));
        this.songSortButton = ((Button) sortLayout
                .findViewById(R.id.sort_button_song));
        this.exitButton = ((Button) sortLayout
                .findViewById(R.id.sort_button_exit));
        this.sortDialog.setContentView(sortLayout);
        this.sortDialog.setCancelable(true);
        this.exitButton.setOnClickListener(new MineLikeSortExitListener(this));
        this.topLayout.setVisibility(View.VISIBLE);
        this.moreButton.setVisibility(View.VISIBLE);
        this.operateLayout.setVisibility(View.VISIBLE);
        this.resetImage.setVisibility(View.VISIBLE);
        this.ipodImage.setVisibility(View.GONE);
        this.downloadImage.setVisibility(View.VISIBLE);
        this.addText.setVisibility(View.GONE);
        this.contentText.setVisibility(View.VISIBLE);
        this.contentText.setText("下载所有喜欢的音乐");
        this.adapter = new MineLikeAdapter(this, inflater);
        this.listView.setAdapter(this.adapter);
        // Pull-down and load-more are both off because the whole list comes from the database in
        // one query.
        this.loadMain.disablePullDown();
        this.loadMain.disableLoadMore();
    }

    @Override
    public final void onMediaChanged() {
        boolean hasPlaying = false;
        if (PlaybackController.currentSong != null) {
            // Rows are marked only in mode 2, the mode onItemClick sets, and are matched by
            // musicCode.
            if ((PlaybackController.playMode == 2)
                    && (this.songs != null) && (this.songs.size() > 0)) {
                String songId = PlaybackController.currentSong.musicCode;
                for (int i = 0; i < this.songs.size(); i++) {
                    if (songId.equals(((SongInfo) this.songs.get(i)).musicCode)) {
                        this.adapter.setPlayState(true, i);
                        hasPlaying = true;
                        break;
                    }
                }
            }
            if (!hasPlaying)
                this.adapter.setPlayState(false, -1);
        }
    }

    @Override
    public final void onPostExecute(int taskId) {
        if (taskId == -1) {
            this.adapter.setInfoList(this.songs);
            this.loadMain.refreshComplete();
        } else if (taskId == 6) {
            // After the sync, refresh tag 12 is sent and the list is reloaded; returning here
            // leaves onMediaChanged to the reload's own post step.
            IntentHelper.sendRefresh(12, null);
            Toast.makeText(getActivity(), "同步完成!", Toast.LENGTH_SHORT).show();
            startTask(-1, false, null);
            return;
        } else if (taskId == 8) {
            if (this.deleteOk) {
                Toast.makeText(getActivity(), "删除成功!", Toast.LENGTH_SHORT).show();
                // The song is looked up by selectedIndex, its local row is deleted, and then it is
                // removed from the list by object.
                SongInfo toDelete = (SongInfo) this.songs.get(this.selectedIndex);
                MusicDbHelper.deleteMusic(getActivity(),
                        CurrentUser.currentUser.userId, toDelete.musicCode);
                this.songs.remove(toDelete);
                this.adapter.setInfoList(this.songs);
            } else {
                Toast.makeText(getActivity(), "删除失败!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other task ids return without calling onMediaChanged.
            return;
        }
        onMediaChanged();
    }

    @Override
    public final void onResult(int option) {
        // Option 0 sorts by insert time, newest first; option 1 sorts by singer initial and option
        // 2 by song name initial; the getter names are passed as strings. Any other value only
        // rebinds the list.
        switch (option) {
        case 0:
            this.sorter.sortByFieldOrder(this.songs,
                    "getInsertTime", "desc");
            break;
        case 1:
            this.sorter.sortByFieldOrder(this.songs,
                    "getSingerCapital", null);
            break;
        case 2:
            this.sorter.sortByFieldOrder(this.songs,
                    "getMusicCapital", null);
        }

        this.adapter.setInfoList(this.songs);
    }

    public final void showItemMenu(int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setTitle("请选择操作");
        // Each button's listener is given the row index so it can act on that song.
        builder.setPositiveButton("分享",
                new MineLikeShareListener(this, index));
        builder.setNegativeButton("删除",
                new MineLikeDeleteListener(this, index));
        builder.create();
        builder.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.detailmine_relative_more:
            // The listeners are attached only when the dialog is not already open.
            if (!this.sortDialog.isShowing()) {
                this.timeSortButton
                        .setOnClickListener(new MineLikeSortTimeListener(
                                this, this));
                this.nameSortButton
                        .setOnClickListener(new MineLikeSortSingerListener(
                                this, this));
                this.songSortButton
                        .setOnClickListener(new MineLikeSortSongListener(
                                this, this));
                this.sortDialog.show();
            }
            break;
        case R.id.detailmine_relative_operate:
            // The operate row starts the download chain through the same checks as startDownload.
            startDownload();
            break;
        case R.id.detailmine_image_reset:
            // The sync only runs after the user confirms, through MineLikeSyncCallback.
            DialogUtils.showAlert(getActivity(), "是否确认同步?",
                    null, new MineLikeSyncCallback(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        // Mode 2 is what onMediaChanged checks, and rows are matched there by musicCode. As in the
        // wall list, the data index is position minus one.
        PlaybackController.setPlaylist(2, this.songs, position - 1);
        IntentHelper.openDetail(getActivity(), 5, null);
    }
}
