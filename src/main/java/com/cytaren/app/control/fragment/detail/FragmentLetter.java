/*
 * Private message conversation screen with paging and sending. onRefresh(-1) resets page to 0, and
 * each fetch in task -1 or task 1 uses page and then increments it. Task -1 replaces letterList,
 * while task 1 appends moreLetters to it. Load-more is enabled only when a fetch returned a full
 * page of pageSize items. Task 3 sends the content to messageName and, on success, clears the
 * input and reloads with task -1.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.LetterListAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.HashMap;
import java.util.List;

public class FragmentLetter extends BaseFragment 
		implements View.OnClickListener, OnPullDownListener{

	private EditText contentEdit;
	private Button sendButton;
	
	private LoadLinearLayout loadLayout;
	private ListView listView;
	private LetterListAdapter adapter;
	
	/**
	 * letterList is the conversation on screen; moreLetters holds only the latest extra page until
	 * onPostExecute(1) appends it.
	 */
	private List letterList, moreLetters;
	/**
	 * messageId and messageName come from the arguments built by open(). A successful send
	 * replaces messageId with the id parsed from the response.
	 */
	private String messageId, messageName, content;
	private boolean sent;
	/**
	 * page is the next page number to request, and pageSize is the full-page size, 20, that
	 * decides whether more may exist.
	 */
	private int page, pageSize;
	
	public FragmentLetter(){
		this.pageSize = 20;
	}
	
	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#releaseResources()
	 */
	@Override
	public final void releaseResources() {
		letterList = null;
		moreLetters = null;
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#doInBackground(int)
	 */
	@Override
	public final void doInBackground(int taskId) {
		switch(taskId){
		case -1://获取私信列表
			// When onRefresh(-1) has set page to 0, this fetch asks for page 0 and leaves page at
			// 1, so the next load-more asks for page 1.
			letterList = MessageApi.getReplyMessages(
					page, CurrentUser.currentUser.userId, 
					CurrentUser.currentUser.token, messageId);
			// page advances even when the fetch returns null or an empty list.
			page ++;
			break;
		case 1://获取更多私信
			moreLetters = MessageApi.getReplyMessages(
					page, CurrentUser.currentUser.userId, 
					CurrentUser.currentUser.token, messageId);
			page ++;
			break;
		case 3://发送私信内容
			String response = HttpHelper.fetchText(UrlBuilder.sendMessageUrl(
					CurrentUser.currentUser.userId, 
					CurrentUser.currentUser.token, 
					content, messageName));
			// On "0000" messageId becomes the id parsed from the response; a failure keeps the
			// conversation's id.
			sent = ResponseParser.parseReturnCode(response).equals("0000");
			if(sent){
				messageId = ResponseParser.parseMessageId(response);
			}
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onPostExecute(int)
	 */
	@Override
	public final void onPostExecute(int taskId) {
		switch(taskId){
		case -1:
			adapter.setInfoList(letterList);
			// A full page of 20 letters keeps load-more on; 19 letters, an empty list or null
			// turns it off.
			if(letterList != null && letterList.size() >= pageSize){
				loadLayout.enableLoadMore();
			}
			else{
				loadLayout.disableLoadMore();
			}
			loadLayout.refreshComplete();
			break;
		case 1:
			if(moreLetters != null && moreLetters.size() >= pageSize){
				loadLayout.enableLoadMore();
			}
			else{
				loadLayout.disableLoadMore();
			}
			// The new letters are appended in order to letterList, which task -1 must already have
			// filled with a non-null list.
			if(moreLetters != null){
				for(int i = 0; i < moreLetters.size(); i++){
					letterList.add(moreLetters.get(i));
				}
			}
			adapter.setInfoList(letterList);
			break;
		case 3:
			if(sent){
				Toast.makeText(getActivity(), 
						"发送成功!", Toast.LENGTH_SHORT).show();
				// A successful send clears the input and reloads the conversation with task -1; a
				// failure keeps the typed text in place.
				contentEdit.setText("");
				startTask(-1, false, null);
			}
			else{
				Toast.makeText(getActivity(), 
						"发送失败!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int)
	 */
	@Override
	public final void onRefresh(int taskId) {
		switch(taskId){
		case -1:
			// page returns to 0 only here, before the pull-down refresh starts.
			page = 0;
			loadLayout.startRefresh();
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int, android.os.Bundle)
	 */
	@Override
	public final void onRefresh(int taskId, Bundle bundle) {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#setupViews(android.view.LayoutInflater)
	 */
	@Override
	public final void setupViews(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity)
			((DetailActivity)getActivity()).titleText.setText("云雀音乐");
		adapter = new LetterListAdapter(inflater, CurrentUser.currentUser);
		listView.setAdapter(adapter);
		loadLayout.enablePullDown();
		loadLayout.enableLoadMore();
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initViews(android.view.View)
	 */
	@Override
	public final void initViews(View parentView) {
		contentEdit = (EditText)parentView.findViewById(R.id.letter_edit_content);
		sendButton = (Button)parentView.findViewById(R.id.letter_button_send);
		loadLayout = (LoadLinearLayout)parentView.findViewById(R.id.letter_load_main);
		listView = loadLayout.getListView();
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#readArguments(android.os.Bundle)
	 */
	@Override
	public final void readArguments(Bundle arguments) {
		// Both values are strings put in by open(); messageid is the int id converted with
		// String.valueOf.
		messageId = arguments.getString("messageid");
		messageName = arguments.getString("messagename");
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#createView(android.view.LayoutInflater)
	 */
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_letter, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initData()
	 */
	@Override
	public final void initData() {
		sendButton.setOnClickListener(this);
		loadLayout.setOnPullDownListener(this);
	}
	
	/**
	 * 打开私信界面
	 * 
	 * @param startFrom
	 * @param messageId
	 * @param messageName
	 */
	public static void open(Activity startFrom, int messageId, 
			String messageName){
		HashMap messageMap = new HashMap();
		messageMap.put("messageid", String.valueOf(messageId));
		messageMap.put("messagename", messageName);
		// The map keys must match the ones that readArguments reads back.
		IntentHelper.openDetail(startFrom, 8, messageMap);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.view.load.OnPullDownListener#onRefresh()
	 */
	@Override
	public final void onRefresh() {
		startTask(-1, false, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.view.load.OnPullDownListener#onLoadMore()
	 */
	@Override
	public final void onLoadMore() {
		startTask(1, false, null);
	}

	/* (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.letter_button_send://发送新的私信内容
			content = contentEdit.getText().toString();
			// Blank content, such as only spaces, is ignored with no toast and no task.
			if(content != null && !content.trim().equals("")){
				// The soft keyboard is hidden before the send starts, so CurrentUser.inputMethod
				// must already be set.
				CurrentUser.inputMethod.hideSoftInputFromWindow(contentEdit.getWindowToken(), 
						InputMethodManager.HIDE_NOT_ALWAYS);
				startTask(3, true, "正在发送");
			}
			break;

		default:
			break;
		}
	}

}
