/*
 * Shows a paged notice feed from MessageApi.getCategoryFeed, with pull-down refresh and load-more.
 * A type -1 refresh resets paging and, once per pending flag, shows the cached first page from
 * PropertyStore before starting a pull-down refresh. Background task -1 then replaces the list
 * with a fresh first page, and task 1 fetches the next page, which onPostExecute appends.
 * Load-more stays on only while a page is full. Each row click opens that notice's user, and the
 * row equal to the adapter's count opens a detail screen instead.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.fragment.detail.FragmentUser;
import com.cytaren.app.model.adapter.main.NoticeAdapter;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

public class FragmentMessageNotice extends BaseFragment implements
		AdapterView.OnItemClickListener, OnPullDownListener {

	private LoadLinearLayout loadLayout;
	private ListView listView;
	private NoticeAdapter adapter;
	private List notices;
	private List newNotices;
	/**
	 * Next page to fetch. Each fetch uses it and then increments it, so once page 0 has loaded,
	 * the next load-more asks for page 1.
	 */
	private int page;
	private final int pageSize = 20;
	/**
	 * Set on creation and by a type-1 refresh. The next type -1 refresh clears it after showing
	 * the cached page, so the cache is read once per set.
	 */
	private boolean refreshPending;

	private String requestKey;
	private String responseData;
	private ChoiceCallback listener;

	@Override
	public void readArguments(Bundle arguments) {
		refreshPending = true;
	}

	@Override
	public View createView(LayoutInflater inflater) {

		return inflater.inflate(R.layout.main_message_item, null);
	}

	@Override
	public void initViews(View view) {
		loadLayout = (LoadLinearLayout) view
				.findViewById(R.id.messageitem_load_main);
		listView = loadLayout.getListView();
	}

	@Override
	public void setupViews(LayoutInflater inflater) {
		adapter = new NoticeAdapter(inflater);
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		listView.setOnItemClickListener(this);
		loadLayout.setOnPullDownListener(this);
	}

	@Override
	public void onRefresh() {
		startTask(-1, false, null);
	}

	@Override
	public void onLoadMore() {
		startTask(1, false, null);
	}

	@Override
	public void releaseResources() {
		notices = null;
		newNotices = null;
	}

	@Override
	public void onRefresh(int refreshType) {
		if (refreshType == -1) {
			// Tells the listener that loading has begun. A null listener here would throw, so
			// setLoadListener must be called first.
			listener.onResult(-1);
			page = 0;
			if (CurrentUser.currentUser != null) {
				loadLayout.hideLoginTip();
				loadLayout.enablePullDown();
				if (refreshPending) {
					refreshPending = false;
					// The cache key is the feed URL for page 0, which carries no user credentials.
					requestKey = UrlBuilder.categoryFeedUrl(page);
					responseData = PropertyStore.getInstance().getString(
							requestKey);
					notices = ResponseParser.parseActivityList(responseData,
							-1, false);
					adapter.setInfoList(notices);
				}
				loadLayout.startRefresh();
			} else {
				loadLayout.showLoginTip();
				loadLayout.disableLoadMore();
			}
		}
	}

	@Override
	public void onRefresh(int refreshType, Bundle refreshInfo) {
		if (refreshType == 1) {
			refreshPending = true;
			startTask(-1, false, null);
		}
	}

	@Override
	public void onPostExecute(int taskType) {
		if (taskType == -1) {
			adapter.setInfoList(notices);
			if (CurrentUser.currentUser != null) {
				if (notices != null
						&& notices.size() >= pageSize) {
					loadLayout.enableLoadMore();
				} else {
					loadLayout.disableLoadMore();
				}
				// Reached only for a logged-in user, which matches onRefresh: when no user is
				// logged in, onRefresh shows the login tip instead of starting a refresh.
				loadLayout.refreshComplete();
			}
			listener.onResult(1);
		} else if (taskType == 1) {
			if (newNotices != null
					&& newNotices.size() >= pageSize) {
				loadLayout.enableLoadMore();
			} else {
				loadLayout.disableLoadMore();
			}
			if (newNotices != null) {
				for (int i = 0; i < newNotices.size(); i++) {
					// New items are appended to notices, so it must already hold a non-null list
					// from task -1.
					notices.add((SongInfo) newNotices.get(i));
				}
			}
			adapter.setInfoList(notices);
		}
	}

	@Override
	public void doInBackground(int taskType) {
		if (taskType == -1) {
			if (CurrentUser.currentUser != null) {
				notices = MessageApi.getCategoryFeed(page);
				page++;
			} else {
				notices = null;
			}

		} else if (taskType == 1) {
			newNotices = MessageApi.getCategoryFeed(page);
			page++;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row equal to the adapter's count opens detail screen 18, and other rows are read at
		// position - 1. For example, with a count of 5, position 5 opens the detail screen and
		// position 1 opens notices index 0.
		if (position == adapter.getCount()) {
			IntentHelper.openDetail(getActivity(), 18, null);
		} else {
			FragmentUser.open(getActivity(), ((SongInfo) notices
					.get(position - 1)).userId,
					((SongInfo) notices.get(position - 1)).userName,
					((SongInfo) notices.get(position - 1)).userAvatar);
		}
	}

	public void setLoadListener(ChoiceCallback listener) {
		this.listener = listener;
	}
}
