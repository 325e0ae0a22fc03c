/*
 * Fills a list view with a fixed set of twelve Product entries, each carrying an id and a title. A
 * type-1 refresh starts background task -1, which builds the list into infoList; the post-execute
 * step for that task then hands the list to the HomeGridAdapter attached in setupViews.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.cytaren.app.bean.Product;
import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.model.adapter.main.HomeGridAdapter;
import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen showing a fixed list of categories. For task -1, doInBackground builds infoList and
 * onPostExecute hands it to the adapter, so the adapter step relies on the build step having run
 * first.
 */
public class FragmentHome extends BaseFragment{

	private ListView listView;
	private HomeGridAdapter adapter;

	/**
	 * Null until task -1 first runs. Each run replaces it with a new list instead of appending, so
	 * repeated refreshes never duplicate entries.
	 */
	private List infoList;
	/**
	 * Holds the entry being filled. A new Product is created before each entry, so the list holds
	 * distinct objects; reusing one instance would leave every row with the last id and title.
	 */
	private Product item;

	@Override
	public void readArguments(Bundle args) {
		
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_home, null);
	}

	@Override
	public void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.home_list_home);
	}

	@Override
	public void setupViews(LayoutInflater inflater) {
		// 设置适配器
		adapter = new HomeGridAdapter(inflater);
		// The adapter starts with no data, and rows appear only once onPostExecute passes infoList
		// to it.
		listView.setAdapter(adapter);
	}

	@Override
	public void initData() {
	}

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void onRefresh(int refreshType) {
		
	}

	@Override
	public void onRefresh(int refreshType, Bundle refreshInfo) {
		// Refresh types other than 1 are ignored, so no other refresh rebuilds the list.
		if (refreshType == 1) {
			startTask(-1, false, null);
		}
	}

	@Override
	public void onPostExecute(int taskType) {
		if (taskType == -1) {
			
			
			adapter.setInfoList(infoList);
		}
	}

	@Override
	public void doInBackground(int taskType) {
		// home categories: category id and title of each entry
		if (taskType == -1) {
			infoList =new ArrayList<Product>(); 
			item=new Product();
			
			item.id=0xc;
			item.title="起床";
			infoList.add(item);	
			
			item=new Product();
			item.id=0xd;
			item.title="运动";
			infoList.add(item);
			
			item=new Product();
			item.id=0xe;
			item.title="在路上";
			infoList.add(item);
		
			item=new Product();
			item.id=0xb;
			item.title="工作";
			infoList.add(item);
			
			item=new Product();
			item.id=0x1d;
			item.title="阅读";
			infoList.add(item);
			
			item=new Product();
			item.id=0x12;
			item.title="下午茶";
			infoList.add(item);
			
			item=new Product();
			item.id=0x1a;
			item.title="聚会";
			infoList.add(item);
			
			item=new Product();
			item.id=0x1e;
			item.title="XXOO";
			infoList.add(item);
			
			item=new Product();
			item.id=0x18;
			item.title="睡觉";
			infoList.add(item);
			
			item=new Product();
			item.id=0x22;
			item.title="你听热榜";
			infoList.add(item);
			
			item=new Product();
			item.id=0x24;
			item.title="朋友圈";
			infoList.add(item);
			
			item=new Product();
			item.id=0x23;
			item.title="最新动态";
			infoList.add(item);
					
		}
	}
}
