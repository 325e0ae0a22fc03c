/*
 * Lists recommended users and lets a row's user be followed or unfollowed. Task -1 fetches and
 * parses the list into userList. follow(index) records the row and its relationState, then starts
 * task 2, which calls attention or unAttention depending on that state. On success onPostExecute
 * flips the stored state in place and sends refresh 4, and it sets needRefresh so that an
 * onRefresh(4) only redraws the list instead of reloading it.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.HotListAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.util.List;

public class FragmentHot extends BaseFragment 
		implements AdapterView.OnItemClickListener{

	private LoadLinearLayout loadLayout;
	private ListView listView;
	private HotListAdapter adapter;
	private List userList;
	/**
	 * Index into userList of the row being followed; follow() sets it, and both steps of task 2
	 * use it.
	 */
	private int position;
	/**
	 * Relation state copied when follow() is called; the later steps use this copy, not the row's
	 * live value.
	 */
	private String followState;
	private boolean needRefresh, followOk;
	
	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#releaseResources()
	 */
	@Override
	public final void releaseResources() {
		userList = null;
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#doInBackground(int)
	 */
	@Override
	public final void doInBackground(int taskId) {
		switch(taskId){
		case -1://获取热门用户列表
			String responseString = HttpHelper.fetchTextWithToken(
					"http://www.skylark.example/v2/user.do?method=recommandUser&dv=Android_wandoujia&vr=3.0.0");
			userList = ResponseParser.parseRecommendList(responseString);
			break;
		case 2://关注或取消关注用户
			// A null state, "0010" or "0012" calls attention, and "0011" or "0013" calls
			// unAttention. Any other state makes no call, so followOk keeps its value from the
			// previous task.
			if(followState == null || 
					followState.equals("0010") || followState.equals("0012")){
				followOk = UserActionApi.attention(CurrentUser.currentUser.userId, 
						((UserInfo)userList.get(position)).userId, 
						CurrentUser.currentUser.token);
			}
			else if(followState != null && 
					(followState.equals("0011") || followState.equals("0013"))){
				followOk = UserActionApi.unAttention(CurrentUser.currentUser.userId, 
						((UserInfo)userList.get(position)).userId, 
						CurrentUser.currentUser.token);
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
		case -1://设置用户列表信息
			adapter.setInfoList(userList);
			loadLayout.refreshComplete();
			break;
		case 2://关注或取消关注用户
			if(followOk){
				// The flip pairs 0010 with 0011 and 0012 with 0013: a row in state "0012" becomes
				// "0013", and a null state becomes "0011".
				if(followState == null || followState.equals("0010")){
					((UserInfo)userList.get(position)).relationState = "0011";
				}
				else if(followState != null && followState.equals("0011")){
					((UserInfo)userList.get(position)).relationState =  "0010";
				}
				else if(followState != null && followState.equals("0012")){
					((UserInfo)userList.get(position)).relationState = "0013";
				}
				else if(followState != null && followState.equals("0013")){
					((UserInfo)userList.get(position)).relationState = "0012";
				}
				// The flag is set before refresh 4 is sent, so an onRefresh(4) handled while it is
				// set redraws the edited list once and clears it.
				needRefresh = true;
				IntentHelper.sendRefresh(4, null);
			}
			else{
				Toast.makeText(getActivity(), 
						"操作失败!", Toast.LENGTH_SHORT).show();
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
		case -1://刷新用户列表信息
			loadLayout.startRefresh();
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int, android.os.Bundle)
	 */
	@Override
	public final void onRefresh(int taskId, Bundle bundle) {
		switch (taskId) {
		case 4://关注状态改变
			if(needRefresh){
				needRefresh = false;
				adapter.setInfoList(userList);
			}
			else{
				// Without the flag, a refresh 4 reloads the whole list from the server through
				// task -1.
				startTask(-1, false, null);
			}
			break;
		default:
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#setupViews(android.view.LayoutInflater)
	 */
	@Override
	public final void setupViews(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity)
			((DetailActivity)getActivity()).titleText.setText("热门用户");
		adapter = new HotListAdapter(this, inflater);
		listView.setAdapter(adapter);
		// Pull-down and load-more are both turned off, so the list is filled only by task -1.
		loadLayout.disablePullDown();
		loadLayout.disableLoadMore();
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initViews(android.view.View)
	 */
	@Override
	public final void initViews(View parentView) {
		loadLayout = (LoadLinearLayout)parentView.findViewById(R.id.hot_load_main);
		listView = loadLayout.getListView();
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#readArguments(android.os.Bundle)
	 */
	@Override
	public final void readArguments(Bundle arguments) {
		needRefresh = false;
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#createView(android.view.LayoutInflater)
	 */
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_hot, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initData()
	 */
	@Override
	public final void initData() {
		listView.setOnItemClickListener(this);
	}

	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter positions are one ahead of userList, so row 1 opens userList entry 0.
		if(userList != null && userList.size() > 0){
			FragmentUser.open(getActivity(), 
					((UserInfo)userList.get(position - 1)).userId, 
					((UserInfo)userList.get(position - 1)).nickname, 
					((UserInfo)userList.get(position - 1)).avatarUrl);
		}
	}
	
	/**
	 * 关注或取消关注用户
	 * 
	 * @param index
	 */
	public final void follow(int index){
		this.position = index;
		// List.get throws if userList is null or the index is out of range. The state is read
		// here, before the task starts.
		this.followState = ((UserInfo)userList.get(index)).relationState;
		startTask(2, true, "正在关注");
	}

}
