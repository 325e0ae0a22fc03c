/*
 * Shows the current user's wall of activity entries as a paged list, with pull-to-refresh and
 * load-more. The first onRefresh(-1) after readArguments fills the adapter from a cached response,
 * then hands over to the load layout's refresh. Task -1 fetches the page at the counter into
 * dataList and task 1 fetches it into moreList, and both advance the counter. onPostExecute then
 * replaces or appends the rows and keeps load-more on only after a full page. onMediaChanged marks
 * the row that is playing, and onItemClick starts playback in mode 1 and opens the detail screen.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.service.PlaybackController;
import com.cytaren.app.model.adapter.detail.DynamicAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.SceneApi;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

public class FragmentMineDynamic extends BaseFragment implements
        AdapterView.OnItemClickListener, OnPullDownListener {
    private RelativeLayout topLayout;
    private LoadLinearLayout loadMain;
    private ListView listView;
    private DynamicAdapter adapter;
    /**
     * A page with fewer than 20 entries means the wall has no further pages, so onPostExecute
     * turns load-more off.
     */
    private final int pageSize = 20;
    /**
     * Index of the next page to request, advanced after each fetch: after page 0 loads it is 1, so
     * load-more asks for page 1.
     */
    private int page;
    /**
     * Set in readArguments and cleared on the first onRefresh(-1), so the cached list is shown at
     * most once per argument read.
     */
    private boolean needInit;
    private List dataList;
    private List moreList;
    private String requestUrl;
    private String responseJson;

    @Override
    public final View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.detail_mine, null);
    }

    @Override
    public final void initData() {
        loadMain.setOnPullDownListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public final void onRefresh(int type) {
        if (type == -1) {
            this.page = 0;
            if (this.needInit) {
                // First load shows the cached response before the request finishes
                this.needInit = false;
                // The page-0 wall URL serves as the key under which PropertyStore holds the last
                // response.
                this.requestUrl = UrlBuilder.userWallUrl(this.page,
                        CurrentUser.currentUser.userId);
                this.responseJson = PropertyStore.getInstance().getString(
                        this.requestUrl);
                this.dataList = ResponseParser.parseActivityList(
                        this.responseJson, 1, false);
                this.adapter.setInfoList(this.dataList);
            }
            // The cached rows stay on screen until the refresh the load layout starts here
            // delivers new data.
            this.loadMain.startRefresh();
        }
    }

    @Override
    public final void onRefresh(int refreshTag, Bundle refreshData) {
        // Tag 8 and tag 9 both reload the list through task -1.
        if (refreshTag == 9 || refreshTag == 8) {
            startTask(-1, false, null);
        }
    }

    @Override
    public final void readArguments(Bundle intentBundle) {
        this.needInit = true;
    }

    @Override
    public final void initViews(View contentView) {
        this.topLayout = ((RelativeLayout) contentView
                .findViewById(R.id.detailmine_relative_top));
        this.loadMain = ((LoadLinearLayout) contentView
                .findViewById(R.id.detailmine_load_main));
        this.listView = this.loadMain.getListView();
    }

    @Override
    public final void releaseResources() {
        this.dataList = null;
        this.moreList = null;
    }

    @Override
    public final void doInBackground(int taskId) {
        // Task -1 produces the list that replaces the rows, and task 1 produces the extra page
        // that is appended.
        if (taskId == -1) {
            this.dataList = SceneApi.getUserWall(this.page,
                    CurrentUser.currentUser.userId);
            this.page++;
        } else if (taskId == 1) {
            this.moreList = SceneApi.getUserWall(this.page,
                    CurrentUser.currentUser.userId);
            this.page++;
        }
    }

    @Override
    public final void setupViews(LayoutInflater inflater) {
        if ((getActivity() instanceof DetailActivity)) {
            ((DetailActivity) getActivity()).titleText.setText("我的动态");
        }
        this.topLayout.setVisibility(View.GONE);
        this.adapter = new DynamicAdapter(inflater);
        this.listView.setAdapter(this.adapter);
        this.loadMain.enablePullDown();
        this.loadMain.enableLoadMore();
    }

    @Override
    public final void onMediaChanged() {
        boolean hasPlaying = false;
        // With no current song the adapter is left as it is; otherwise a row is marked only in
        // mode 1 when the song belongs to the current user.
        if (PlaybackController.currentSong != null) {
            if ((PlaybackController.playMode == 1)
                    && (this.dataList != null)
                    && (this.dataList.size() > 0)
                    && (CurrentUser.currentUser.userId == PlaybackController.currentSong.userId)) {
                String songId = PlaybackController.currentSong.id;
                // Rows are matched by SongInfo.id, and the first match wins.
                for (int i = 0; i < this.dataList.size(); i++) {
                    if (songId.equals(((SongInfo) this.dataList.get(i)).id)) {
                        this.adapter.setPlaying(true, i);
                        hasPlaying = true;
                        break;
                    }
                }
            }
            // Clears any mark when the current song is not in this list.
            if (!hasPlaying)
                this.adapter.setPlaying(false, -1);
        }
    }

    @Override
    public final void onPostExecute(int taskId) {
        if (taskId == -1) {
            this.adapter.setInfoList(this.dataList);
            // Load-more state and refresh completion are only updated while a user is set.
            if (CurrentUser.currentUser != null) {
                // With 20 entries load-more stays on, and with 13 it is turned off.
                if ((this.dataList == null)
                        || (this.dataList.size() < this.pageSize))
                    this.loadMain.disableLoadMore();
                else {
                    this.loadMain.enableLoadMore();
                }
                this.loadMain.refreshComplete();
            }
            onMediaChanged();
        } else if (taskId == 1) {
            // The same rule is applied to the appended page alone: 20 new entries keep load-more
            // on.
            if ((this.moreList == null)
                    || (this.moreList.size() < this.pageSize))
                this.loadMain.disableLoadMore();
            else {
                this.loadMain.enableLoadMore();
            }
            if (this.moreList != null) {
                // The new entries are added to the existing list, so their positions follow on
                // from the rows already shown.
                for (int i = 0; i < this.moreList.size(); i++) {
                    this.dataList.add((SongInfo) this.moreList.get(i));
                }
            }

            this.adapter.setInfoList(this.dataList);
            onMediaChanged();
        }
    }

    @Override
    public final void onRefresh() {
        startTask(-1, false, null);
    }

    @Override
    public final void onLoadMore() {
        startTask(1, false, null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view,
            int position, long id) {
        // Mode 1 is the one onMediaChanged checks, and position minus one gives the data index.
        PlaybackController.setPlaylist(1, this.dataList, position - 1);
        IntentHelper.openDetail(getActivity(), 5, null);
    }
}
