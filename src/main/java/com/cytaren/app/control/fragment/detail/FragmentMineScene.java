/*
 * Shows the current user's saved scenes from the local database and lets the user add a new scene
 * by name through a web request. Task -1 loads the scenes, orders them by drawable index in
 * doInBackground, and hands them to UserSceneAdapter in onPostExecute. Task 7 fetches scene data
 * for sceneName, and its onPostExecute stores the first result locally and sends refresh code 6,
 * the same code onRefresh answers by reloading. Tapping a row opens that scene through
 * FragmentScenePrivate.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.model.adapter.detail.UserSceneAdapter;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.file.ListSorter;
import com.cytaren.app.view.load.LoadLinearLayout;
import com.cytaren.appwyq.R;

import java.util.List;

/**
 * 私人场景界面
 *
 */
public class FragmentMineScene extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private RelativeLayout relativeTop;
	private RelativeLayout moreLayout;
	private RelativeLayout operateLayout;
	private ImageView imageDownload;
	private ImageView imageIpod;
	private ImageView imageReset;
	private TextView textAdd;
	private TextView textContent;
	private LoadLinearLayout loadMain;
	private ListView listView;
	
	private UserSceneAdapter adapter;
	/**
	 * The rows as shown. Replaced on each load and read by onItemClick.
	 */
	private List sceneList;
	/**
	 * Result of the last add request, read only by onPostExecute for task 7.
	 */
	private List addedScenes;
	private ListSorter sorter;
	
	/**
	 * Package-visible, so code in this package can set the name before task 7 starts.
	 */
	String sceneName;
	
	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_mine, null);
	}

	@Override
	public final void initData() {
		// Only the add button and the rows are wired. The sort and re-import bars are hidden in
		// setupViews.
		textAdd.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public final void onRefresh(int operate) {
		if(operate == -1) {
			loadMain.startRefresh();
		}
	}

	@Override
	public final void onRefresh(int operate, Bundle data) {
		if(operate == 6) { // 场景变化, 重新获取
			// Reloads without the refresh animation.
			startTask(-1, false, null);
		}
	}

	@Override
	public final void readArguments(Bundle arguments) {
		sorter = new ListSorter();
	}

	@Override
	public final void initViews(View parent) {
		relativeTop = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_top);
		moreLayout = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_more);
		operateLayout = (RelativeLayout) parent.findViewById(R.id.detailmine_relative_operate);
		imageDownload = (ImageView) parent.findViewById(R.id.detailmine_image_download);
		imageIpod = (ImageView) parent.findViewById(R.id.detailmine_image_ipod);
		imageReset = (ImageView) parent.findViewById(R.id.detailmine_image_reset);
		textAdd = (TextView) parent.findViewById(R.id.detailmine_text_add);
		textContent = (TextView) parent.findViewById(R.id.detailmine_text_content);
		loadMain = (LoadLinearLayout) parent.findViewById(R.id.detailmine_load_main);
		listView = loadMain.getListView();
	}

	@Override
	public final void releaseResources() {
		sceneList = null;
	}

	@Override
	public final void doInBackground(int taskID) {
		if(taskID == -1) {
			sceneList = MusicDbHelper.loadScenes(getActivity(), CurrentUser.currentUser.userId);
			// Sorted by getDrawableIndex, so a scene added with index 9 comes after those with
			// lower indexes.
			sorter.sortByField(sceneList, "getDrawableIndex");
		}
		else if(taskID == 7) { // 添加场景
			// sceneName must be set before task 7 starts. The parsed response is kept apart from
			// sceneList, which the shown rows still read.
			String sceneContent = HttpHelper.fetchTextWithToken(UrlBuilder.createSceneUrl(sceneName));
			addedScenes = ResponseParser.parseChannels(sceneContent);
		}
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		if(getActivity() instanceof DetailActivity) {
            ((DetailActivity) getActivity()).titleText.setText("我的场景");
		}
		relativeTop.setVisibility(View.VISIBLE);
		// On this screen the shared detail_mine layout shows only the add button in its top bar.
		moreLayout.setVisibility(View.GONE);
		operateLayout.setVisibility(View.GONE);
		imageReset.setVisibility(View.GONE);
		imageIpod.setVisibility(View.GONE);
		imageDownload.setVisibility(View.GONE);
		textAdd.setVisibility(View.VISIBLE);
		textContent.setVisibility(View.GONE);
		adapter = new UserSceneAdapter(inflater);
		listView.setAdapter(adapter);
		loadMain.prepare();
		loadMain.startRefresh();
	}

	@Override
	public final void onPostExecute(int taskID) {
		if(taskID == -1) {
			// The adapter gets the same list object that onItemClick indexes into.
			adapter.setInfoList(sceneList);
			loadMain.refreshComplete();
		}
		else if(taskID == 7) { // 添加当前场景
			// Only the first parsed item is saved, tagged with the current user and drawableIndex 9.
			// A null or empty response shows the failure toast and saves nothing.
			if(addedScenes != null && addedScenes.size() > 0) {
				Product product = (Product) addedScenes.get(0);
				product.userId = CurrentUser.currentUser.userId;
				product.drawableIndex = 9;
				MusicDbHelper.insertScene(getActivity(), product);
				Toast.makeText(getActivity(), "场景添加成功!", Toast.LENGTH_SHORT).show();
				// 6 is the code this fragment's onRefresh reloads on.
				IntentHelper.sendRefresh(6, null);
			}
			else {
				Toast.makeText(getActivity(), "场景添加失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detailmine_text_add:
			View addView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_name, null);
			// A new view and dialog are built on each click. Only a positive button is set, so
			// dismissing the dialog adds nothing.
			new AlertDialog.Builder(getActivity()).setTitle("请填写场景名称")
				.setView(addView)
				.setPositiveButton("确定", new MineSceneAddListener(this, addView))
				.create().show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// position - 1 maps list row 1 to sceneList index 0. The scene's type, id and title are
		// passed along with the current user.
		FragmentScenePrivate.openPrivateScene(getActivity(), CurrentUser.currentUser, 
				((Product) sceneList.get(position - 1)).sceneType, ((Product) sceneList.get(position - 1)).id, ((Product) sceneList.get(position - 1)).title);
	}

}
