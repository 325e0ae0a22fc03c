/*
 * Shows the user's chat sessions with pull-down refresh and paged loading. A type -1 refresh
 * resets paging and, once per pending flag, shows the cached first page from PropertyStore before
 * starting a pull-down refresh. Background task -1 fetches the pending id pairs and a fresh first
 * page, and task 1 fetches the next page to append; each post-execute step then re-merges
 * pendingIds into the sessions. Clicking an unread session marks it read, drops its id from
 * pendingIds and runs task 16 to erase its notification, then opens the conversation.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytaren.app.bean.ChatSession;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.fragment.detail.FragmentLetter;
import com.cytaren.app.model.adapter.main.MessageLetterAdapter;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

public class FragmentMessageLetter extends BaseFragment implements
		AdapterView.OnItemClickListener, OnPullDownListener {

	private LoadLinearLayout loadLayout;
	private ListView listView;
	private MessageLetterAdapter adapter;
	private List letters;
	private List newLetters;
	/**
	 * Index of the next page to fetch. Every fetch in doInBackground uses it and then increments
	 * it, so once page 0 has loaded, load-more asks for page 1.
	 */
	private int page;
	/**
	 * A fetched page of at least this many sessions enables load-more, and a shorter or null page
	 * disables it. For example, 20 results keep it on and 7 turn it off.
	 */
	private final int pageSize = 20;
	/**
	 * Set on creation and by a type-1 refresh, then consumed by the next type -1 refresh, so the
	 * cached page is shown only once per set.
	 */
	private boolean refreshPending;

	private String requestKey;
	private String responseData;
	/**
	 * Pairs from the cover request. Element 0 of each String[] is parsed as an int and matched
	 * against a session's messageId.
	 */
	private List pendingIds;
	private ChoiceCallback listener;
	/**
	 * Key of the session whose notification task 16 erases. onItemClick sets it just before
	 * starting the task.
	 */
	private String letterKey;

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
		adapter = new MessageLetterAdapter(inflater);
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
		letters = null;
		newLetters = null;
		pendingIds = null;
	}

	@Override
	public void onRefresh(int refreshType) {
		// Refresh -1 restarts paging at page 0. The listener receives -1 here and 1 when
		// onPostExecute finishes task -1, so the listener must be set before any refresh.
		if (refreshType == -1) {
			listener.onResult(-1);
			page = 0;
			if (CurrentUser.currentUser != null) {
				loadLayout.hideLoginTip();
				loadLayout.enablePullDown();
				if (refreshPending) {
					refreshPending = false;
					requestKey = UrlBuilder.messagesUrl(page,
							CurrentUser.currentUser.userId,
							CurrentUser.currentUser.token);
					// The cached response is looked up with the request URL as its key, which
					// gives an immediate list before the network fetch completes.
					responseData = PropertyStore.getInstance().getString(
							requestKey);
					letters = ResponseParser.parseChatSessions(responseData);
					adapter.setInfoList(letters);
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
			// Merges the pendingIds fetched in doInBackground into the sessions, so those sessions
			// carry the pending flags.
			letters = DataUtils.mergeSessionFlags(letters, pendingIds);
			adapter.setInfoList(letters);
			if (CurrentUser.currentUser != null) {
				if (letters != null
						&& letters.size() >= pageSize) {
					loadLayout.enableLoadMore();
				} else {
					loadLayout.disableLoadMore();
				}
				loadLayout.refreshComplete();
			}
			listener.onResult(1);
		} else if (taskType == 1) {
			if (newLetters != null
					&& newLetters.size() >= pageSize) {
				loadLayout.enableLoadMore();
			} else {
				loadLayout.disableLoadMore();
			}
			if (newLetters != null) {
				for (int i = 0; i < newLetters.size(); i++) {
					// New sessions are appended to the existing list, so letters must already be a
					// non-null list from task -1.
					letters.add((ChatSession) newLetters.get(i));
				}
			}
			letters = DataUtils.mergeSessionFlags(letters, pendingIds);
			adapter.setInfoList(letters);
		}
	}

	@Override
	public void doInBackground(int taskType) {
		if (taskType == -1) {
			if (CurrentUser.currentUser != null) {
				pendingIds = ResponseParser.parseFromUidPairs(HttpHelper.fetchTextWithToken(UrlBuilder.coverUrl(AppConstants.letterPush)));
				letters = MessageApi.getMessages(page,
						CurrentUser.currentUser.userId,
						CurrentUser.currentUser.token);
				page++;
			} else {
				letters = null;
			}

		} else if (taskType == 1) {
			newLetters = MessageApi.getMessages(page,
					CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token);
			page++;
		} else if (taskType == 16) {
			UserActionApi.eraseNotif(letterKey);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are read at position - 1, so list position 1 maps to letters index 0.
		if (((ChatSession) letters.get(position - 1)).unread) {
			((ChatSession) letters.get(position - 1)).unread = false;
			adapter.setInfoList(letters);
			// Removes only the first pair whose id matches. For example, a pair whose element 0 is
			// "42" is dropped when the clicked session's messageId is 42.
			for (int i = 0; i < pendingIds.size(); i++) {
				if (Integer.parseInt(((String[]) pendingIds.get(i))[0]) == ((ChatSession) letters
						.get(position - 1)).messageId) {
					pendingIds.remove(i);
					break;
				}
			}
			letterKey = ((ChatSession) letters.get(position - 1)).messageKey;
			startTask(16, false, null);
		}
		// The conversation opens on every click, whether or not the session was unread.
		FragmentLetter.open(getActivity(), ((ChatSession) letters.get(position - 1)).userId,
				((ChatSession) letters.get(position - 1)).nickname);
	}

	public void setLoadListener(ChoiceCallback listener) {
		this.listener = listener;
	}
}
