/*
 * Static beginner's guide screen: doInBackground(-1) builds seven tips and seven matching drawable
 * ids, and onPostExecute(-1) hands both lists to the list adapter. Nothing is fetched over the
 * network; the task only fills the two fields that the post step reads.
 */
package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.DetailGuideAdapter;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手指引
 */
public class FragmentGuide extends BaseFragment{

	private ListView guideList;
	private DetailGuideAdapter adapter;
	/**
	 * Raw lists used in parallel: textList holds String tips and imageList holds Integer drawable
	 * ids, and entry i of one pairs with entry i of the other.
	 */
	private List textList, imageList;
	
	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#releaseResources()
	 */
	@Override
	public final void releaseResources() {
		textList = null;
		imageList = null;
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#doInBackground(int)
	 */
	@Override
	public final void doInBackground(int taskId) {
		switch(taskId){
		case -1://获取新手指引内容
			// New lists are made on each run, so repeating the task does not append duplicates to
			// the previous entries.
			textList = new ArrayList();
			textList.add("1.点击图标可直接播放该场景下歌曲");
			textList.add("2.分享歌曲到该场景和查看该场景下歌曲");
			textList.add("3.点击发布，即可将歌曲分享到该场景");
			textList.add("4.点击专辑封面可以设置歌曲播放模式、分享至新浪微博和微信、查看歌词和删除你分享过的歌曲");
			textList.add("5.查看你的关注、粉丝、使用云雀的新浪微博好友和系统热门用户");
			textList.add("6.点击喜欢同时会自动离线该歌曲");
			textList.add("7.点击左侧音符可以试听该歌曲");
			
			imageList = new ArrayList();
			// Each int resource id is boxed to Integer. Keep this list in the same order and count
			// as textList, so that tip 4 stays paired with guide_4.
			imageList.add(R.drawable.guide_1);
			imageList.add(R.drawable.guide_2);
			imageList.add(R.drawable.guide_3);
			imageList.add(R.drawable.guide_4);
			imageList.add(R.drawable.guide_5);
			imageList.add(R.drawable.guide_6);
			imageList.add(R.drawable.guide_7);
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
			// Both lists must be filled by doInBackground(-1) first, or the adapter receives null.
			adapter.setGuides(textList, imageList);
			break;
		}
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onRefresh(int)
	 */
	@Override
	public final void onRefresh(int taskId) {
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
			((DetailActivity)getActivity()).titleText.setText("新手指引");
		// The adapter is built from the inflater passed in here. guideList must already have been
		// found by initViews for setAdapter to work.
		adapter = new DetailGuideAdapter(inflater);
		guideList.setAdapter(adapter);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initViews(android.view.View)
	 */
	@Override
	public final void initViews(View parentView) {
		// guide_list_guide must exist in the detail_guide layout that createView inflates, or
		// guideList stays null.
		guideList = (ListView)parentView.findViewById(R.id.guide_list_guide);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#readArguments(android.os.Bundle)
	 */
	@Override
	public final void readArguments(Bundle arguments) {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#createView(android.view.LayoutInflater)
	 */
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_guide, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initData()
	 */
	@Override
	public final void initData() {
	}

}
