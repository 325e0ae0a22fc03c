/*
 * Hosts the relation screen: three pager pages for followed users, fans and recommendations under
 * matching tabs, plus a friend-search mode that hides them. A search action on the keyboard
 * switches to search mode and runs task 12, whose results fill RelationAdapter; follow(position)
 * runs task 2 to follow or unfollow that row according to its relation code, then updates the code
 * locally and sends refresh 4. Push refresh 14 and the static AppConstants.unreadFans and
 * pendingCount pick the page to open, and moving to the fans page clears the badges through task
 * 15. Login changes arrive as refresh 1 and reset the screen.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.model.adapter.detail.RelationAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.PushApi;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

//====================================================================
// 关系类
//====================================================================
public class FragmentRelation extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
		AdapterView.OnItemClickListener, TextView.OnEditorActionListener
{
	// 当前输入
	private String keyword;
	
	// 请求状态
	private boolean actionOk;
	
	// 当前选中
	private int selectedIndex;
	/**
	 * Relation code of the row captured in follow(); task 2 uses it to choose follow or unfollow,
	 * and onPostExecute uses the same captured value to pick the new code.
	 */
	private String selectedRelation;
	private boolean pendingRefresh;
	
	// 当前标签页
	int currentPage;
	/**
	 * Read in onPageSelected to gate badge clearing; this class never assigns it.
	 */
	boolean fansLoaded;
	/**
	 * Dot on the fans tab; visible exactly while AppConstants.unreadFans is non-null when the
	 * visibility is set.
	 */
	ImageView fansDot;
	
	// 搜索信息
	private List infoList;
	private RelationAdapter infoAdapter;
	
	// 视图元素
	private EditText searchEdit;
	private ImageView searchCancel;
	private LinearLayout mainLayout;
	private RelativeLayout concernTab, fansTab, recommendTab;
	private TextView concernText, fansText, recommendText;
	private LoadLinearLayout searchLoad;
	private ListView searchList;
	
	// 三个页面
	private ViewPager pager;
	private RelationPagerAdapter pagerAdapter;
	FragmentRelationConcern concernFragment;
	FragmentRelationFans fansFragment;
	FragmentRelationRecommend recommendFragment;
	
	//----------------------------------------------------------------------
	// 视图处理
	//----------------------------------------------------------------------
	
	// 设置搜索模式
	private void setSearchMode(boolean mode)
	{
		// true shows the cancel icon and search results and hides the tabs and pager; false does
		// the opposite and also wipes the search.
		searchCancel.setVisibility(mode ? View.VISIBLE : View.GONE);
		searchLoad.setVisibility(mode ? View.VISIBLE : View.GONE);
		mainLayout.setVisibility(mode ? View.GONE : View.VISIBLE);
		
		// 清空已有数据
		if (!mode)
		{
			// An empty keyword also stops refresh 4 from re-running the search.
			keyword = "";
			searchEdit.setText(keyword);
			
			infoList = new ArrayList();
			infoAdapter.setInfoList(infoList);
		}
	}
	
	// 选中标签页
	private void selectTab(int index)
	{
		// Index 0–2 highlights one tab in blue with the "on" background; any other index leaves
		// all three unhighlighted.
		concernText.setTextColor(this.getResources().getColor(
				index == 0 ? R.color.text_blue : R.color.text_white));
		fansText.setTextColor(this.getResources().getColor(
				index == 1 ? R.color.text_blue : R.color.text_white));
		recommendText.setTextColor(this.getResources().getColor(
				index == 2 ? R.color.text_blue : R.color.text_white));
		
		concernTab.setBackgroundResource(
				index == 0 ? R.drawable.minerelation_on : R.drawable.minerelation);
		fansTab.setBackgroundResource(
				index == 1 ? R.drawable.minerelation_on : R.drawable.minerelation);
		recommendTab.setBackgroundResource(
				index == 2 ? R.drawable.minerelation_on : R.drawable.minerelation);
	}
	
	@Override
	public final View createView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.detail_relation, null);
	}
	
	@Override
	public final void initData()
	{
		searchCancel.setOnClickListener(this);
		concernTab.setOnClickListener(this);
		fansTab.setOnClickListener(this);
		recommendTab.setOnClickListener(this);
		
		searchEdit.setOnEditorActionListener(this);
		searchList.setOnItemClickListener(this);
		pager.setOnPageChangeListener(this);
	}
	
	@Override
	public final void onRefresh(int dataId)
	{
		// -1 drops back out of search mode; 12 puts the search list into its loading state.
		if (dataId == -1)
		{
			// 回到无搜索状态
			setSearchMode(false);
		}
		else if (dataId == 12)
		{
			// 开始搜索
			searchLoad.startRefresh();
		}
	}
	
	@Override
	public final void onRefresh(int dataId, Bundle arguments)
	{
		// Login or logout restarts through task -1, which has no branch in doInBackground or
		// onPostExecute here.
		if (dataId == 1)
		{
			// 如果登录或注销, 重置状态
			startTask(-1, false, null);
		}
		else if (dataId == 4)
		{
			// 如果关注, 刷新状态
			if (pendingRefresh)
			{
				// pendingRefresh is set by this fragment right before it sends refresh 4. In that
				// case its own list, already updated in onPostExecute, is redrawn without
				// searching again.
				pendingRefresh = false;
				infoAdapter.setInfoList(infoList);
			}
			else if (keyword != null && !keyword.trim().equals("")
					&& infoList != null && infoList.size() > 0)
			{
				// 搜索后关注需重新刷新搜索
				startTask(12, false, null);
			}
		}
		else if (dataId == 14)
		{
			// The push text only acts as a trigger; the page choice comes from the static unread
			// counters.
			String message = arguments.getString("push");
			if (message != null)
			{
				fansDot.setVisibility(AppConstants.unreadFans == null
						? View.GONE : View.VISIBLE);
				
				currentPage = 0;
				
				if (AppConstants.unreadFans != null)
					currentPage = 1;
				
				// pendingCount wins over unreadFans. With unreadFans set and pendingCount 3, the pager
				// opens page 2. setupViews uses the same rules, so keep both in step.
				if (AppConstants.pendingCount > 0)
					currentPage = 2;
				
				pager.setCurrentItem(currentPage);
				selectTab(currentPage);
			}
		}
	}
	
	//----------------------------------------------------------------------
	// 应用逻辑
	//----------------------------------------------------------------------
	
	// 启动初始化参数
	@Override
	public final void readArguments(Bundle arguments)
	{
		// 初始状态
		pendingRefresh = false;
		
		// Child pages are created here. fansFragment gets a FansLoadListener that holds this
		// fragment.
		concernFragment = new FragmentRelationConcern();
		fansFragment = new FragmentRelationFans();
		recommendFragment = new FragmentRelationRecommend();
		
		fansFragment.setLoadListener(new FansLoadListener(this));
	}
	
	// 加载本地UI布局
	@Override
	public final void initViews(View parent)
	{
		searchEdit = (EditText)parent.findViewById(R.id.relation_edit_search);
		searchCancel = (ImageView)parent.findViewById(R.id.relation_image_searchcancel);
		mainLayout = (LinearLayout)parent.findViewById(R.id.relation_linear_main);
		
		concernTab = (RelativeLayout)parent.findViewById(R.id.relation_relative_concern);
		fansTab = (RelativeLayout)parent.findViewById(R.id.relation_relative_fans);
		recommendTab = (RelativeLayout)parent.findViewById(R.id.relation_relative_recommend);
		
		concernText = (TextView)parent.findViewById(R.id.relation_text_concern);
		fansText = (TextView)parent.findViewById(R.id.relation_text_fans);
		recommendText = (TextView)parent.findViewById(R.id.relation_text_recommend);
		
		fansDot = (ImageView)parent.findViewById(R.id.relation_image_fans);
		pager = (ViewPager)parent.findViewById(R.id.relation_pager_main);
		
		searchLoad = (LoadLinearLayout)parent.findViewById(R.id.relation_load_search);
		searchList = searchLoad.getListView();
	}
	
	// 释放资源
	@Override
	public final void releaseResources()
	{
		
	}
	
	// 后台请求
	@Override
	public final void doInBackground(int dataId)
	{
		// onEditorAction only starts this task with a logged-in user and a non-blank keyword.
		if (dataId == 12)
		{
			// 搜索结果
			infoList = ResponseParser.parseUserList(HttpHelper
					.fetchText(UrlBuilder.findFriendsUrl(
						CurrentUser.currentUser.userId, keyword)));
		}
		else if (dataId == 2)
		{
			// Null, "0010" and "0012" lead to a follow call; "0011" and "0013" lead to an unfollow
			// call. For example a row with "0012" is followed and afterwards shows "0013".
			if (selectedRelation != null
					&& !selectedRelation.equals("0010")
					&& !selectedRelation.equals("0012"))
			{
				if (selectedRelation.equals("0011") || selectedRelation.equals("0013"))
				{
					// 已经关注或互相关注, 取消关注
					actionOk = UserActionApi.unAttention(
							CurrentUser.currentUser.userId,
							((UserInfo)infoList.get(selectedIndex)).userId,
							CurrentUser.currentUser.token);
				}
			}
			else
			{
				// 未关注或关注我, 关注
				actionOk = UserActionApi.attention(
						CurrentUser.currentUser.userId,
						((UserInfo)infoList.get(selectedIndex)).userId,
						CurrentUser.currentUser.token);
			}
		}
		else if (dataId == 15)
		{
			// 清空标签
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.relationPush);
			// Both badges are cleared here. unreadFans itself is set to null only afterwards, in
			// onPostExecute.
			PushApi.updateBadge(CurrentUser.currentUser.userId,
					CurrentUser.currentUser.token, AppConstants.unreadFans);
		}
	}
	
	// 初始化控件
	@Override
	public final void setupViews(LayoutInflater inflater)
	{
		// The adapter receives this fragment as well as the inflater.
		infoAdapter = new RelationAdapter(this, inflater);
		searchList.setAdapter(infoAdapter);
		
		// 切换为空状态
		searchLoad.disablePullDown();
		searchLoad.disableLoadMore();
		
		// Starting outside search mode also gives infoList an empty list before any search.
		setSearchMode(false);
		
		// 三个标签页
		pagerAdapter = new RelationPagerAdapter(this, getChildFragmentManager());
		pager.setAdapter(pagerAdapter);
		// With three pages, a limit of 3 keeps every page alive while the user swipes between
		// them.
		pager.setOffscreenPageLimit(3);
		
		fansDot.setVisibility(AppConstants.unreadFans == null
				? View.GONE : View.VISIBLE);
		
		// Same page choice as push refresh 14: page 0, page 1 when unread fans exist, page 2 when
		// pendingCount is above 0.
		currentPage = 0;
		
		if (AppConstants.unreadFans != null)
			currentPage = 1;
		
		if (AppConstants.pendingCount > 0)
			currentPage = 2;
		
		pager.setCurrentItem(currentPage);
		selectTab(currentPage);
	}
	
	@Override
	public final void onPostExecute(int dataId)
	{
		if (dataId == 12)
		{
			// 刷新搜索状态
			infoAdapter.setInfoList(infoList);
			
			searchLoad.refreshComplete();
		}
		else if (dataId == 2)
		{
			// New codes after success: "0011" becomes "0010", "0012" becomes "0013", "0013"
			// becomes "0012", and null or "0010" becomes "0011".
			if (actionOk)
			{
				if (selectedRelation != null
						&& !selectedRelation.equals("0010"))
				{
					if (selectedRelation.equals("0011"))
					{
						// 赋予取消关注
						((UserInfo)infoList.get(selectedIndex)).relationState
								= "0010";
					}
					else if (selectedRelation.equals("0012"))
					{
						// 赋予互相关注
						((UserInfo)infoList.get(selectedIndex)).relationState
								= "0013";
					}
					else if (selectedRelation.equals("0013"))
					{
						// 赋予关注我
						((UserInfo)infoList.get(selectedIndex)).relationState
								= "0012";
					}
				}
				else
				{
					// 赋予已关注
					((UserInfo)infoList.get(selectedIndex)).relationState
							= "0011";
				}
				
				// Set before the broadcast so this fragment's own onRefresh(4) redraws the updated
				// row instead of searching again.
				pendingRefresh = true;
				IntentHelper.sendRefresh(4, null);
			}
			else
			{
				Toast.makeText(getActivity(), "操作失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
		else if (dataId == 15)
		{
			// Cleared only after both badge requests have run, then refresh 14 is sent.
			AppConstants.unreadFans = null;
			
			IntentHelper.sendRefresh(14, null);
		}
	}
	
	// 选中
	public final void follow(int position)
	{
		// position is used directly as the infoList index here, without the minus one that
		// onItemClick applies.
		selectedIndex = position;
		selectedRelation = ((UserInfo)infoList.get(
				selectedIndex)).relationState;
		
		startTask(2, true, "正在关注");
	}
	
	//----------------------------------------------------------------------
	// 应用操作
	//----------------------------------------------------------------------
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.relation_image_searchcancel:
				// 关闭搜索
				setSearchMode(false);
				break;
			case R.id.relation_relative_concern:
				pager.setCurrentItem(0);
				break;
			case R.id.relation_relative_fans:
				pager.setCurrentItem(1);
				break;
			case R.id.relation_relative_recommend:
				pager.setCurrentItem(2);
				break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		switch (actionId)
		{
			case EditorInfo.IME_ACTION_SEARCH:
				
				// Search needs a logged-in user because task 12 sends the current user's id.
				if (CurrentUser.currentUser == null)
				{
					Toast.makeText(getActivity(), "亲, 您还没有登录!",
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					// 判断输入
					keyword = searchEdit.getText().toString();
					// Whitespace-only input such as "   " counts as empty.
					if (keyword == null || keyword.trim().equals(""))
					{
						Toast.makeText(getActivity(), "亲, 您未输入!",
								Toast.LENGTH_SHORT).show();
					}
					else
					{
						CurrentUser.inputMethod.hideSoftInputFromWindow(
								searchEdit.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						
						// 搜索
						setSearchMode(true);
						
						startTask(12, false, null);
					}
				}
				break;
		}
		
		// Returns true for every action id, so the editor event is always treated as handled.
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
	{
		// List positions count one row ahead of the data, so row 3 opens infoList entry 2.
		FragmentUser.open(getActivity(), ((UserInfo)infoList.get(
				position - 1)).userId, ((UserInfo)infoList.get(position - 1))
				.nickname, ((UserInfo)infoList.get(position - 1))
				.avatarUrl);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public void onPageSelected(int position)
	{
		// Tab clicks only move the pager, so tab highlighting and currentPage are updated here for
		// clicks and swipes alike.
		selectTab(position);
		
		currentPage = position;
		// Badge clearing runs only on page 1 and only while unreadFans is set. The dot is hidden at
		// once, and unreadFans is cleared after task 15.
		if (fansLoaded && currentPage == 1 && AppConstants.unreadFans != null)
		{
			// 去除图标
			fansDot.setVisibility(View.GONE);
			
			// 发送后台清空请求
			startTask(15, false, null);
		}
	}
}
