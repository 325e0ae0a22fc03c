/*
 * Base class for fragments with their own hook life cycle. onCreate builds the FragmentReceiver,
 * creates the root view once and passes it to initViews. onCreateView registers the receiver with
 * the host activity and returns that view. onActivityCreated reads the arguments, sets up views,
 * loads data and starts task -1, and onDestroyView unregisters and releases resources. Broadcast
 * refreshes go to onRefresh(int, Bundle); startTask calls onRefresh(int) before each task.
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaren.app.model.dialog.DialogUtils;

public abstract class BaseFragment extends Fragment
{
    private BroadcastReceiver refreshReceiver;
    private IntentFilter refreshFilter;
    private View rootView;

    public abstract View createView(LayoutInflater inflater);

    public abstract void initViews(View view);

    public abstract void releaseResources();

    public abstract void setupViews(LayoutInflater inflater);

    public abstract void initData();

    public abstract void onRefresh(int type, Bundle bundle);

    public abstract void doInBackground(int taskId);

    public abstract void onPostExecute(int taskId);

    public abstract void onRefresh(int type);

    public abstract void readArguments(Bundle bundle);

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // getArguments() returns null when no arguments were set, so readArguments must accept
        // null.
        this.readArguments(this.getArguments());
        this.setupViews(LayoutInflater.from(getActivity()));
        this.initData();
        // The startup task starts after initData, so doInBackground can use state that initData
        // prepared.
        this.startTask(-1, false, null);
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        this.refreshReceiver = new FragmentReceiver(this);
        this.refreshFilter = new IntentFilter();
        // Unlike BaseActivity, this filter has no CLOSE_SYSTEM_DIALOGS action, so home-key presses
        // do not reach fragments.
        this.refreshFilter.addAction("com.cytaren.app.refresh");
        this.refreshFilter.addAction("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED");
        // The view is built in onCreate, so onCreateView returns the same instance each time it
        // runs.
        this.rootView = this.createView(LayoutInflater.from(getActivity()));
        this.initViews(this.rootView);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Registered on each view creation and unregistered in onDestroyView, so the calls stay
        // paired when the view is recreated.
        getActivity().registerReceiver(this.refreshReceiver, this.refreshFilter);
        return this.rootView;
    }

    @Override
    public void onDestroyView()
    {
        getActivity().unregisterReceiver(this.refreshReceiver);
        this.releaseResources();
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.onMediaChanged();
    }

    public void onMediaChanged()
    {
    }

    // Calls onRefresh(int) first, doInBackground on a worker thread, then onPostExecute on the UI thread
    public final synchronized void startTask(final int taskId, final boolean showLoading, final String message)
    {
        if (showLoading)
        {
            DialogUtils.showProgress(this.getActivity(), message);
        }
        this.onRefresh(taskId);
        new Thread(new FragmentTaskRunnable(this, taskId, showLoading)).start();
    }
}
