/*
 * Shows the paged list of users the current user follows, inside the relation pager. Task -1 loads
 * page 0 and replaces the list, and task 1, started by load-more, fetches the next page and
 * appends it; page advances after each fetch. When needReload is set, a cached response stored
 * under the page-0 URL is shown first while the network refresh runs. Refresh 1 (login) and
 * refresh 4 (follow change) set needReload and restart task -1, and pull-down restarts it without
 * reloading the cache.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.adapter.detail.UserListAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

//====================================================================
// 关注类
//====================================================================
public class FragmentRelationConcern extends BaseFragment implements AdapterView.OnItemClickListener,
		OnPullDownListener
{
	// 当前页面
	private int page;
	/**
	 * Cached body read from PropertyStore, keyed by requestUrl.
	 */
	private String responseData;
	private String requestUrl;
	/**
	 * Set on creation and by refreshes 1 and 4; onRefresh(-1) consumes it so the cache is read
	 * once per reset.
	 */
	private boolean needReload;
	
	// 页面大小
	private final int pageSize = 20;
	
	private UserListAdapter adapter;
	
	// 相关信息
	private List concernList;
	private List moreList;
	
	// 视图元素
	private RelativeLayout sinaTab, hotTab;
	private TextView titleText;
	private LoadLinearLayout loadLayout;
	private ListView listView;

	@Override
	public final View createView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.detail_relation_item, null);
	}
	
	@Override
	public final void initData()
	{
		listView.setOnItemClickListener(this);
		loadLayout.setOnPullDownListener(this);
	}
	
	@Override
	public final void onRefresh(int dataId)
	{
		// page goes back to 0 here; because doInBackground uses page++, the first fetch asks for
		// page 0 and the next load-more asks for page 1.
		if (dataId == -1)
		{
			// 重置页面
			page = 0;
			
			titleText.setText("加载中...");
			
			// 登录状态
			if (CurrentUser.currentUser != null)
			{
				// 加载成功结果
				loadLayout.enablePullDown();
				loadLayout.enableLoadMore();
				
				if (needReload)
				{
					needReload = false;
					// Built with page still 0, so the cache always holds the first page.
					requestUrl = UrlBuilder.userAttenUrl(page,
							CurrentUser.currentUser.userId,
							CurrentUser.currentUser.userId);
					
					// 是否存在缓存
					responseData = PropertyStore.getInstance()
							.getString(requestUrl);

					concernList = ResponseParser
							.parseUserList(responseData);
					adapter.setInfoList(concernList);
				}
				
				loadLayout.startRefresh();
			}
			else
			{
				// 未登录结果
				loadLayout.disablePullDown();
				// When logged out, there is no pull-down and no paging. doInBackground leaves
				// concernList null, so the title reads 0.
				loadLayout.disableLoadMore();
			}
		}
	}
	
	@Override
	public final void onRefresh(int dataId, Bundle arguments)
	{
		// 登录重置状态
		if (dataId == 1)
		{
			needReload = true;
			
			startTask(-1, false, null);
		}
		else if (dataId == 4)
		{
			needReload = true;
			
			// 关注或取消关注
			startTask(-1, false, null);
		}
	}
	
	//----------------------------------------------------------------------
	// 应用逻辑
	//----------------------------------------------------------------------
	
	// 启动初始化参数
	@Override
	public final void readArguments(Bundle arguments)
	{
		// 需要读取数据
		needReload = true;
	}
	
	// 加载本地UI布局
	@Override
	public final void initViews(View parent)
	{
		// 标签页不显示
		sinaTab = (RelativeLayout)parent.findViewById(
				R.id.relationitem_relative_sina);
		hotTab = (RelativeLayout)parent.findViewById(
				R.id.relationitem_relative_hot);
		
		titleText = (TextView)parent.findViewById(
				R.id.relationitem_text_title);
		
		loadLayout = (LoadLinearLayout)parent.findViewById(
				R.id.relationitem_load_main);
		listView = loadLayout.getListView();
	}
	
	// 释放资源
	@Override
	public final void releaseResources()
	{
		concernList = null;
		moreList = null;
	}
	
	// 后台请求
	@Override
	public final void doInBackground(int dataId)
	{
		if (dataId == -1)
		{
			if (CurrentUser.currentUser != null)
			{
				// Post-increment: the request uses the current page, and the counter is already
				// advanced for the following load-more.
				concernList = MessageApi.getAttenList(page++,
						CurrentUser.currentUser.userId,
						CurrentUser.currentUser.userId);
			}
			else
			{
				concernList = null;
			}
		}
		else if (dataId == 1)
		{
			if (CurrentUser.currentUser != null)
			{
				moreList = MessageApi.getAttenList(page++,
						CurrentUser.currentUser.userId,
						CurrentUser.currentUser.userId);
			}
		}
	}
	
	// 初始化控件
	@Override
	public final void setupViews(LayoutInflater inflater)
	{
		sinaTab.setVisibility(View.GONE);
		hotTab.setVisibility(View.GONE);
		
		adapter = new UserListAdapter(inflater);
		listView.setAdapter(adapter);
	}
	
	@Override
	public final void onPostExecute(int dataId)
	{
		if (dataId == -1)
		{
			// A null or empty list shows 0; otherwise the count is read from the first entry's
			// fansCount.
			titleText.setText((concernList == null || concernList.size() == 0)
					? "我关注的:0人" : ("我关注的:"
					+ ((UserInfo)concernList.get(0)).fansCount + "人"));
			
			adapter.setInfoList(concernList);
			
			if (CurrentUser.currentUser != null)
			{
				// 20 rows keep load-more on and 19 rows turn it off.
				if (concernList != null && concernList.size() >= pageSize)
					loadLayout.enableLoadMore();		
				else
					loadLayout.disableLoadMore();
				
				loadLayout.refreshComplete();
			}
		}
		else if (dataId == 1)
		{
			if (moreList != null && moreList.size() >= pageSize)
				loadLayout.enableLoadMore();
			else
				loadLayout.disableLoadMore();
			
			// Rows are appended to concernList in the order received.
			if (moreList != null)
			{
				for (int i = 0; i < moreList.size(); i++)
				{
					concernList.add((UserInfo)moreList.get(i));
				}
			}
			
			adapter.setInfoList(concernList);
		}
	}
	
	//----------------------------------------------------------------------
	// 应用操作
	//----------------------------------------------------------------------
	
	@Override
	public void onRefresh()
	{
		// 下拉->重置状态
		startTask(-1, false, null);
	}
	
	@Override
	public void onLoadMore()
	{
		startTask(1, false, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id)
	{
		// Row positions are one ahead of list indexes, so row 1 opens concernList entry 0.
		FragmentUser.open(getActivity(), ((UserInfo)concernList.get(
				position - 1)).userId, ((UserInfo)concernList.get(position - 1))
				.nickname, ((UserInfo)concernList.get(position - 1))
				.avatarUrl);
	}
}
