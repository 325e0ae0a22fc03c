/*
 * Shows the "more" page: rows for settings, about and feedback, plus an advertisement list filled
 * by the Umeng exchange library. readArguments creates the exchange service, and setupViews
 * preloads its data and attaches the view that fills adItem and adList. Only the settings row asks
 * for login first. Every task and refresh hook is empty, so the page never reloads after setup.
 */
package com.cytaren.app.control.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.appwyq.R;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.controller.XpListenersCenter;
import com.umeng.newxp.view.ExchangeViewManager;

public class FragmentMore extends BaseFragment implements View.OnClickListener, XpListenersCenter.NTipsChangedListener {

	// Views.
	private RelativeLayout setupItem, aboutItem, feedbackItem, adItem;
	private LinearLayout adLayout;
	private ListView adList;
	
	// Variables.
	private ExchangeDataService exchangeService;
	
	@Override
	public View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.main_more, null);
	}

	@Override
	public void initData() {
		setupItem.setOnClickListener(this);
		aboutItem.setOnClickListener(this);
		feedbackItem.setOnClickListener(this);
	}

	@Override
	public void onRefresh(int taskId) {
	}
	
	@Override
	public void onRefresh(int refreshType, Bundle params) {
	}

	@Override
	public void readArguments(Bundle arguments) {
		// Created here so setupViews can preload and show the ad data.
		this.exchangeService = new ExchangeDataService();
	}

	@Override
	public void initViews(View view) {
		setupItem = (RelativeLayout) view.findViewById(R.id.more_relative_setup);
		aboutItem = (RelativeLayout) view.findViewById(R.id.more_relative_about);
		feedbackItem = (RelativeLayout) view.findViewById(R.id.more_relative_feedback);
		adItem = (RelativeLayout) view.findViewById(R.id.more_relative_ad);
		adLayout = (LinearLayout) view.findViewById(R.id.more_linear_ad);
		adList = (ListView) view.findViewById(R.id.more_list_ad);
	}

	@Override
	public void releaseResources() {
		
	}

	@Override
	public void doInBackground(int taskId) {
	}

	@Override
	public void setupViews(LayoutInflater inflater) {
		// Advertisement.
		adLayout.setVisibility(View.VISIBLE);
		// Preloads ad data with this fragment as the listener whose onChanged is called back.
		this.exchangeService.preloadData(getActivity(), this, 8);
		if (this.exchangeService != null)
			new ExchangeViewManager(getActivity(), this.exchangeService).addView(this.adItem, this.adList);
		else
			new ExchangeViewManager(getActivity(), (new ExchangeDataService("")) ).addView(this.adItem, this.adList);
		
	}

	@Override
	public void onPostExecute(int taskId) {
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.more_relative_setup:
			// Settings needs a signed-in user; about and feedback open without one.
			if (null == CurrentUser.currentUser) {
				LoginDialogActivity.launch(0);
				return ;
			}
			IntentHelper.openDetail(getActivity(), 9, null);
			break;
			
		case R.id.more_relative_about:
			IntentHelper.openDetail(getActivity(), 11, null);
			break;
			
		case R.id.more_relative_feedback:
			IntentHelper.openDetail(getActivity(), 12, null);
			break;
		}
	}

	@Override
	public void onChanged(int count) {
		
	}
}
