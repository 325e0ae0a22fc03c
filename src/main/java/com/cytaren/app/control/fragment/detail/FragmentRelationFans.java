/*
 * Shows the logged-in user's followers in a pull-to-refresh list, 20 per page. Work is split by
 * task code: -1 reloads from page 0, 1 appends the next page, and 2 follows or unfollows one row;
 * each code has a network step in doInBackground and a view step in onPostExecute. pageIndex,
 * infoList, selectedPosition and relationCode are shared between those steps. A follow toggle
 * updates its row locally and broadcasts code 4, and needRefresh makes the echo of that broadcast
 * redraw the adapter instead of reloading. loadListener must be set before any reload.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.model.adapter.detail.FansAdapter;
import com.cytaren.app.model.dialog.ChoiceCallback;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.MessageApi;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * 粉丝
 * 关注我的列表页面
 * @ClassName: FragmentRelationFans
 */
public class FragmentRelationFans extends BaseFragment implements AdapterView.OnItemClickListener, OnPullDownListener
{
	/** 粉丝总数 **/
	public static int fansCount;
	/** 关注操作监听器 **/
	private ChoiceCallback loadListener;
	/** 新浪微博绑定界面 **/
	private RelativeLayout sinaLayout;
	/** 热门列表界面 **/
	private RelativeLayout hotLayout;
	/** 显示关注我的列表人数的 TextView **/
	private TextView titleText;
	/** 显示列表数据的 LinearLayout **/
	private LoadLinearLayout loadLayout;
	/** 显示关注我的列表内容的 ListView **/
	private ListView listView;
	/** 我的关注列表的 适配器 **/
	private FansAdapter adapter;
	/** 页面加载参数 **/
	private boolean loadRequested;
	/** 页码 **/
	private int pageIndex;
	/** 要显示的数据 **/
	private List infoList;
	/** 保存每页从网络获取的数据 **/
	private List pendingList;
	/** 是否要刷新数据 **/
	private boolean needRefresh;
	/** 每页要显示的粉丝数量 **/
	private final int pageSize = 20;
	/** 请求地址 **/
	private String requestUrl;
	/** Json 字符串 **/
	private String responseBody;
	/** 关注操作的结果 **/
	private boolean operationSuccess;
	/** 关注状态码 **/
	private String relationCode;
	/** 要点击关注的用户在用户列表中所在的位置 **/
	private int selectedPosition;

	public FragmentRelationFans()
	{
		super();
	}

	/**
	 *生成 View 的实例化
	 */
	@Override
	public final View createView(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.detail_relation_item, null);
	}

	/**
	 * 初始化数据设置监听器
	 */
	@Override
	public final void initData()
	{
		listView.setOnItemClickListener(this);
		loadLayout.setOnPullDownListener(this);
	}

	/**
	 * 刷新前更新界面状态
	 */
	@Override
	public final void onRefresh(int what)
	{
		switch (what)
		{
		case -1:
			// This is paired with onResult(1) at the end of onPostExecute(-1), so the listener
			// sees both the start and the end of each full reload.
			loadListener.onResult(-1);
			// Resetting to 0 makes doInBackground(-1) fetch page 0 and leave pageIndex at 1 for
			// the next onLoadMore.
			pageIndex = 0;
			titleText.setText("加载中...");
			if (CurrentUser.currentUser != null)
			{
				loadLayout.hideLoginTip();
				loadLayout.prepare();
				// The cached copy of page 0 is shown only after readArguments or a broadcast has
				// set loadRequested. The flag is cleared on use, and the title-bar refresh never
				// sets it.
				if (loadRequested)
				{
					loadRequested = false;
					// 先显示本地缓存的数据
					requestUrl = UrlBuilder.userFansUrl(pageIndex, CurrentUser.currentUser.userId,
							CurrentUser.currentUser.userId);
					// The cache key is the page-0 request URL. The network result replaces this
					// list in onPostExecute(-1).
					responseBody = PropertyStore.getInstance().getString(requestUrl);
					infoList = ResponseParser.parseUserList(responseBody);
					adapter.setInfoList(infoList);
				}
				loadLayout.startRefresh();
			} else
			{
				// Without a logged-in user there is nothing to fetch, so the login tip is shown
				// and paging is switched off.
				loadLayout.showLoginTip();
				loadLayout.disableLoadMore();
			}
			break;
		}
	}

	/**
	 * 接受到广播后的响应
	 */
	@Override
	public final void onRefresh(int what, Bundle args)
	{
		switch (what)
		{
		case 1:
			break;
		case 4:
			// onPostExecute(2) sets needRefresh just before broadcasting code 4. This fragment's
			// own broadcast therefore only redraws the changed row. A code 4 with no pending local
			// change falls through to a full reload, as code 1 does.
			if (needRefresh)
			{
				needRefresh = false;
				adapter.setInfoList(infoList);
				return;
			}
			break;
		default:
			return;
		}
		loadRequested = true;
		startTask(-1, false, null);
	}

	@Override
	public final void readArguments(Bundle args)
	{
		loadRequested = true;
		needRefresh = false;
	}

	/**
	 * 查找 View 中的控件
	 */
	@Override
	public final void initViews(View rootView)
	{
		sinaLayout = (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_sina);
		hotLayout = (RelativeLayout) rootView.findViewById(R.id.relationitem_relative_hot);
		titleText = (TextView) rootView.findViewById(R.id.relationitem_text_title);
		loadLayout = (LoadLinearLayout) rootView.findViewById(R.id.relationitem_load_main);
		listView = loadLayout.getListView();
	}

	@Override
	public final void releaseResources()
	{
		infoList = null;
		pendingList = null;
	}

	/**
	 * 初始化界面的设置及适配器的绑设置
	 */
	@Override
	public final void setupViews(LayoutInflater inflater)
	{
		sinaLayout.setVisibility(View.GONE);
		hotLayout.setVisibility(View.GONE);
		adapter = new FansAdapter(this, inflater);
		listView.setAdapter(adapter);
	}

	/**
	 * 执行网络请求
	 */
	@Override
	public final void doInBackground(int what)
	{
		switch (what)
		{
		case -1:
			if (CurrentUser.currentUser != null)
			{
				// pageIndex advances after each fetch. A reload uses page 0, and the first
				// load-more then asks for page 1.
				infoList = MessageApi.getUserFans(pageIndex, CurrentUser.currentUser.userId,
						CurrentUser.currentUser.userId);
				pageIndex++;
			} else
				infoList = null;
			break;
		case 1:
			if (CurrentUser.currentUser != null)
			{

				// Load-more results go to pendingList and are appended to infoList in
				// onPostExecute(1). infoList is not replaced here.
				pendingList = MessageApi.getUserFans(pageIndex, CurrentUser.currentUser.userId,
						CurrentUser.currentUser.userId);
				pageIndex++;
			}
			break;
		case 2:
			// null, "0010" and "0012" lead to attention; "0011" and "0013" lead to unAttention.
			// Any other code makes no call.
			if (relationCode == null || relationCode.equals("0010") || relationCode.equals("0012"))
			{
				operationSuccess = UserActionApi.attention(CurrentUser.currentUser.userId,
						((UserInfo) infoList.get(selectedPosition)).userId,
						CurrentUser.currentUser.token);
			} else if (relationCode.equals("0011") || relationCode.equals("0013"))
			{
				operationSuccess = UserActionApi.unAttention(CurrentUser.currentUser.userId,
						((UserInfo) infoList.get(selectedPosition)).userId,
						CurrentUser.currentUser.token);
			}
			break;
		}
	}

	/**
	 * 用请求结果更新界面
	 */
	@Override
	public final void onPostExecute(int what)
	{
		switch (what)
		{
		case -1:
			// The total comes from the first entry's fansCount. A null or empty result shows 0.
			fansCount = (infoList == null || infoList.size() == 0) ? 0 : ((UserInfo) infoList.get(0)).fansCount;
			// 总的粉丝数
			titleText.setText("关注我的:" + fansCount + "人");
			IntentHelper.sendRefresh(13, null);
			adapter.setInfoList(infoList);
			if (CurrentUser.currentUser != null)
			{
				// A page shorter than pageSize means there is nothing further to fetch. For
				// example, 19 entries turn load-more off, while 20 keep it on.
				if (infoList == null || infoList.size() < pageSize)
					loadLayout.disableLoadMore();
				else
					loadLayout.enableLoadMore();
				loadLayout.refreshComplete();
			}
			loadListener.onResult(1);
			break;
		case 1:
			if (pendingList == null || pendingList.size() < pageSize)
				loadLayout.disableLoadMore();
			else
				loadLayout.enableLoadMore();
			// The pending page is appended in order after the rows already shown. A null page adds
			// nothing.
			if (pendingList != null)
			{
				for (int i = 0; i < pendingList.size(); i++)
				{
					infoList.add((UserInfo) pendingList.get(i));
				}
			}
			adapter.setInfoList(infoList);
			break;
		case 2:
			if (operationSuccess)
			{
				// The row state is flipped to match the call just made: "0010" and "0011" swap,
				// "0012" and "0013" swap, and null becomes "0011".
				if (relationCode == null || relationCode.equals("0010"))
					((UserInfo) infoList.get(selectedPosition)).relationState = "0011";
				else if (relationCode.equals("0011"))
					((UserInfo) infoList.get(selectedPosition)).relationState = "0010";
				else if (relationCode.equals("0012"))
					((UserInfo) infoList.get(selectedPosition)).relationState = "0013";
				else if (relationCode.equals("0013"))
					((UserInfo) infoList.get(selectedPosition)).relationState = "0012";
				needRefresh = true;
				IntentHelper.sendRefresh(4, null);
			} else
				Toast.makeText(getActivity(), "操作失败!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * 对标题栏上的刷新按钮进行处理
	 */
	@Override
	public final void onRefresh()
	{
		// This goes straight to a reload without setting loadRequested, so no cached data is shown
		// first.
		startTask(-1, false, null);
	}

	/**
	 * 监听粉关注按钮点击事件
	 * @Title: followUser
	 */
	public final void followUser(int position)
	{
		selectedPosition = position;
		// The code captured here is used twice: doInBackground(2) picks the API call from it, and
		// onPostExecute(2) picks the new state.
		relationCode = ((UserInfo) infoList.get(position)).relationState;
		startTask(2, true, "正在关注");
	}

	/**
	 * 加载下一页
	 */
	@Override
	public final void onLoadMore()
	{
		// 加载更多
		startTask(1, false, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
	{
		// Adapter positions run one ahead of infoList indexes, so clicked position 1 opens
		// infoList entry 0.
		FragmentUser.open(getActivity(), ((UserInfo) infoList.get(position - 1)).userId,
				((UserInfo) infoList.get(position - 1)).nickname,
				((UserInfo) infoList.get(position - 1)).avatarUrl);
	}

	public void setLoadListener(ChoiceCallback loadListener)
	{
		// onRefresh(-1) and onPostExecute(-1) call this listener without a null check, so it has
		// to be set before the first reload.
		this.loadListener = loadListener;
	}
}
