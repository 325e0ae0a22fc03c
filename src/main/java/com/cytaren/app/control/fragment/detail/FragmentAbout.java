package com.cytaren.app.control.fragment.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.appwyq.R;

/**
 * Static about page. Every task hook is empty, so only the title and the inflated layout matter.
 */
public class FragmentAbout extends BaseFragment {

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#releaseResources()
	 */
	@Override
	public final void releaseResources() {
	}
	
	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#doInBackground(int)
	 */
	@Override
	public final void doInBackground(int taskId) {
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#onPostExecute(int)
	 */
	@Override
	public final void onPostExecute(int taskId) {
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
		// The title is set only when the host is a DetailActivity. Any other host keeps its own
		// title.
		if(getActivity() instanceof DetailActivity)
			((DetailActivity)getActivity()).titleText.setText("关于");
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initViews(android.view.View)
	 */
	@Override
	public final void initViews(View parentView) {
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
		// With a null root, the layout's own root layout params are not applied to any parent.
		return inflater.inflate(R.layout.detail_about, null);
	}

	/* (非 Javadoc)
	 * @see com.cytaren.app.control.BaseFragment#initData()
	 */
	@Override
	public final void initData() {
	}

}
