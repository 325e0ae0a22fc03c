/*
 * Shows friends suggested through the user's Sina Weibo binding, with rows for binding and for a
 * hot list, in a single unpaged list. Task -1 fetches the friend list and the relation pairs and
 * merges them. It then keeps only rows whose relationState is "0010" or "0012", and re-reads the
 * binding flag, saving it with the user. Task 2 follows or unfollows one row, mirroring the fans
 * page, and task 16 erases the notice of an item opened through cancelBind. The bound flag drives
 * the bind button's look and what a tap on the Sina row does.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.adapter.detail.RecommendAdapter;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.file.DataUtils;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.app.view.load.OnPullDownListener;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * onLoadMore is empty because the list arrives in one request.
 */
public class FragmentRelationRecommend extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnPullDownListener
{
    private RelativeLayout sinaLayout;
    private RelativeLayout hotLayout;
    private LinearLayout sinaBindLayout;
    private TextView sinaBindText;
    private TextView titleText;
    private LoadLinearLayout loadLayout;
    private ListView listView;
    private RecommendAdapter adapter;
    /**
     * bound is set first in onRefresh(-1) from snsBind, then again in doInBackground(-1).
     * updateBindButton and onClick read it.
     */
    private boolean bound;
    /**
     * Indexes into this list are shared by followUser, cancelBind and onItemClick, with
     * onItemClick subtracting one first.
     */
    private List recommendList;
    /**
     * Set by onPostExecute(2) so that the broadcast it sends redraws the list instead of reloading
     * it.
     */
    private boolean needRefresh;
    private int selectedPosition;
    /**
     * Written by cancelBind just before task 16 reads it.
     */
    private String noticeId;
    /**
     * Each entry is a String[] whose element 0 holds a user id; cancelBind parses it as an int.
     */
    private List boundList;
    /** 关注操作结果 **/
    private boolean operationSuccess;
    /** 关注状态码 **/
    private String relationCode;

    /**
     * 更新按钮状态的方法
     */
    private void updateBindButton()
    {
        // The background, label and text colour all follow bound, so this must run after every
        // change to bound.
        sinaBindLayout.setBackgroundResource(bound ? R.drawable.frgm_right_menu_bind_btn : R.drawable.frgm_right_menu_nobind_btn);
        sinaBindText.setText(bound ? "已绑定" : "未绑定");
        sinaBindText.setTextColor(bound ? 0xFF3E3E3E : 0xFFFFFFFF);
    }

    /**
     *生成 View 的示例化
     */
    @Override
    public final View createView(LayoutInflater inflater)
    {
        return inflater.inflate(R.layout.detail_relation_item, null);
    }

    /**
     * 初始化数据
     */
    @Override
    public final void initData()
    {
        sinaLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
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
            if (CurrentUser.currentUser != null)
            {
                // The account counts as bound when the first character of snsBind is "1". A
                // null snsBind counts as unbound.
                if (CurrentUser.currentUser.snsBind == null || !"1".equals(CurrentUser.currentUser.snsBind.substring(0, 1)))
                {
                    bound = false;
                    updateBindButton();
                } else
                {
                    bound = true;
                    updateBindButton();
                }
                loadLayout.hideLoginTip();
                loadLayout.startRefresh();
            } else
            {
                bound = false;
                updateBindButton();
                loadLayout.showLoginTip();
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
            if (needRefresh)
            {
                needRefresh = false;
                adapter.setInfoList(recommendList);
                return;
            }
            break;
        default:
            return;
        }
        // Unlike the fans page, there is no cache step; codes 1 and 4 go straight to a network
        // reload.
        startTask(-1, false, null);
    }

    /**
     * 读取参数
     */
    @Override
    public final void readArguments(Bundle args)
    {
        bound = false;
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
        sinaBindLayout = (LinearLayout) rootView.findViewById(R.id.relationitem_linear_sinabind);
        sinaBindText = (TextView) rootView.findViewById(R.id.relationitem_text_sinabind);
        titleText = (TextView) rootView.findViewById(R.id.relationitem_text_title);
        loadLayout = (LoadLinearLayout) rootView.findViewById(R.id.relationitem_load_main);
        listView = loadLayout.getListView();
    }

    /**
     * 清空 显示的数据
     */
    @Override
    public final void releaseResources()
    {
        recommendList = null;
    }

    /**
     * 对参数设置进行处理
     */
    @Override
    public final void setupViews(LayoutInflater inflater)
    {
        sinaLayout.setVisibility(View.VISIBLE);
        hotLayout.setVisibility(View.VISIBLE);
        titleText.setText("推荐您关注已加入乐库的新浪微博好友");
        adapter = new RecommendAdapter(this, inflater);
        listView.setAdapter(adapter);
        // Load-more is turned off once at setup and is never enabled elsewhere in this class.
        loadLayout.disableLoadMore();
    }

    /**
     * 异步执行网络操作
     */
    @Override
    public final void doInBackground(int what)
    {
        String responseBody;
        int code;
        int status;
        switch (what)
        {
        case 2:
            if (relationCode == null || relationCode.equals("0010") || relationCode.equals("0012"))
            {
                operationSuccess = UserActionApi.attention(CurrentUser.currentUser.userId,
                        ((UserInfo) recommendList.get(selectedPosition)).userId, CurrentUser.currentUser.token);
            } else if (relationCode.equals("0011") || relationCode.equals("0013"))
            {
                operationSuccess = UserActionApi.unAttention(CurrentUser.currentUser.userId,
                        ((UserInfo) recommendList.get(selectedPosition)).userId, CurrentUser.currentUser.token);
            }
            break;
        case -1:
            if (CurrentUser.currentUser != null)
            {
                String url = "http://www.music.example/v2/user.do?method=findFriends&dv=Android_wandoujia&vr=3.0.0";
                responseBody = HttpHelper.fetchTextWithToken(url);
                recommendList = ResponseParser.parseFriendList(responseBody);
                // Status and count come from the same response as the list. Only status 200 with
                // count 1 keeps the filtered list and marks the account bound.
                status = ResponseParser.parseStatus(responseBody);
                code = ResponseParser.parseResponseCount(responseBody);
                // The relation pairs come from a second request and are merged into the friend
                // list by mergeUserFlags before filtering. AppConstants.pendingCount is reset at
                // the same time.
                boundList = ResponseParser.parseRelationPairs(HttpHelper.fetchTextWithToken(UrlBuilder.coverUrl(AppConstants.relationPush)));
                AppConstants.pendingCount = 0;
                recommendList = DataUtils.mergeUserFlags(recommendList, boundList);
                if (status == 200 && code == 1)
                {

                    /* 过滤关联关系 start */
                    for (int i = 0; i < recommendList.size(); i++)
                        if (!"0010".equals(((UserInfo) recommendList.get(i)).relationState) && !"0012".equals(((UserInfo) recommendList.get(i)).relationState))
                        {
                            recommendList.remove(i);
                            i--;
                        }

                    /* 过滤关联关系 end */
                    bound = true;
                } else
                    bound = false;
                // snsBind is re-read after the list is built. When it is non-null it overrides the
                // response-based bound and the user is stored through MusicDbHelper; a null keeps
                // the earlier value.
                CurrentUser.currentUser.snsBind = UserInfoApi.isBindSns(CurrentUser.currentUser.userId,
                        CurrentUser.currentUser.token);
                if (CurrentUser.currentUser.snsBind != null)
                {
                    MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser);
                    if ("1".equals(CurrentUser.currentUser.snsBind.substring(0, 1)))
                        bound = true;
                    else
                        bound = false;
                }
            } else
            {
                // With no user, both lists are cleared so that onPostExecute(-1) shows an empty
                // adapter and an unbound button.
                bound = false;
                recommendList = null;
                boundList = null;
            }
            break;
        case 16:
            // noticeId is set in cancelBind just before this task is started.
            UserActionApi.eraseNotif(noticeId);
            break;
        }
    }

    /**
     * 对数据进行处理
     */
    @Override
    public final void onPostExecute(int what)
    {
        switch (what)
        {
        case -1:
            // View updates for each code happen here. The network calls for the same code run in
            // doInBackground.
            updateBindButton();
            // updateBindButton runs here because bound may have changed during the background
            // step.
            adapter.setInfoList(recommendList);
            if (CurrentUser.currentUser != null)
            {
                IntentHelper.sendRefresh(14, null);
                loadLayout.refreshComplete();
            }
            break;
        case 2:
            if (operationSuccess)
            {
                // The state flips as on the fans page: "0010" and "0011" swap, "0012" and "0013"
                // swap, and null becomes "0011".
                if (relationCode == null || relationCode.equals("0010"))
                    ((UserInfo) recommendList.get(selectedPosition)).relationState = "0011";
                else if (relationCode.equals("0011"))
                    ((UserInfo) recommendList.get(selectedPosition)).relationState = "0010";
                else if (relationCode.equals("0012"))
                    ((UserInfo) recommendList.get(selectedPosition)).relationState = "0013";
                else if (relationCode.equals("0013"))
                    ((UserInfo) recommendList.get(selectedPosition)).relationState = "0012";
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
        startTask(-1, false, null);
    }

    /**
     * 监听粉关注按钮点击事件
     * @Title: followUser
     */
    public final void followUser(int position)
    {
        selectedPosition = position;
        relationCode = ((UserInfo) recommendList.get(position)).relationState;
        startTask(2, true, "正在关注");
    }

    /**
     * 列表不分页，无需加载更多
     */
    @Override
    public final void onLoadMore()
    {
    }

    /**
     * 取消绑定
     * @param position
     */
    public final void cancelBind(int position)
    {
        UserInfo info = (UserInfo) recommendList.get(position);
        // Only items flagged isNew are handled. The flag is cleared first, so a second tap on the
        // same row does nothing.
        if (info.isNew)
        {
            ((UserInfo) recommendList.get(position)).isNew = false;
            adapter.setInfoList(recommendList);
            for (int i = 0; i < boundList.size(); i++)
            {
                // Only the first boundList entry whose id matches is removed, along with one
                // decrement of pendingCount. If nothing matches, the count stays the same, but the
                // notice is still erased.
                if (Integer.parseInt(((String[]) boundList.get(i))[0]) == info.userId)
                {
                    boundList.remove(i);
                    AppConstants.pendingCount--;
                    IntentHelper.sendRefresh(14, null);
                    break;
                }
            }
            noticeId = info.noticeId;
            startTask(16, false, null);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.relationitem_relative_sina:
            // When already bound, a toast is shown; otherwise the login dialog is launched with
            // argument 1.
            if (bound)
            {
                Toast.makeText(getActivity(), "您已经绑定了", Toast.LENGTH_LONG).show();
            } else
            {
                LoginDialogActivity.launch(1);
            }
            break;
        case R.id.relationitem_relative_hot:
            IntentHelper.openDetail(getActivity(), 7, null);
            break;
        }
    }

    /**
     * 监听好友列表条目的点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // cancelBind runs on the same shifted index before the profile opens, so tapping a flagged
        // row also clears its flag and notice.
        cancelBind(position - 1);
        FragmentUser.open(getActivity(), ((UserInfo) recommendList.get(position - 1)).userId, ((UserInfo) recommendList.get(position - 1)).nickname, ((UserInfo) recommendList.get(position - 1)).avatarUrl);
    }
}
