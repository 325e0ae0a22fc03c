/*
 * Base class for the app's activities. onCreate registers the activity with CytarenApplication and
 * attaches an ActivityReceiver for refresh, media-change and system-dialog broadcasts. It then
 * calls preInit, loads the layout and runs bindViews, calls setupViews and bindListeners, and
 * finally startTask(-1). startTask splits each task between doInBackground on a new thread and
 * onPostExecute on the UI thread. onDestroy undoes both registrations and calls releaseResources.
 */
package com.cytaren.app.control;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.cytaren.app.model.dialog.DialogUtils;

public abstract class BaseActivity extends FragmentActivity
{
    private BroadcastReceiver refreshReceiver;
    private IntentFilter refreshFilter;

    public abstract void bindViews();

    public abstract void setupViews(LayoutInflater inflater);

    public abstract int getLayoutId();

    public abstract void onRefresh(int type);

    public abstract void onPreExecute(int taskId);

    public abstract void doInBackground(int taskId);

    public abstract void onPostExecute(int taskId);

    public abstract void bindListeners();

    public abstract void preInit();

    public abstract void releaseResources();

    protected void onMediaChanged()
    {
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        // Registering lets CytarenApplication.finishAll close every live activity. onDestroy
        // removes the entry again.
        CytarenApplication.register(this);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(34);
        this.refreshReceiver = new ActivityReceiver(this);
        this.refreshFilter = new IntentFilter();
        this.refreshFilter.addAction("com.cytaren.app.refresh");
        this.refreshFilter.addAction("com.cytaren.app.MediaPlayerService.MEDIA_CHANGED");
        this.refreshFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(this.refreshReceiver, refreshFilter);
        this.preInit();
        final int layoutId = this.getLayoutId();
        // A layout id of 0 skips setContentView and bindViews, but setupViews and bindListeners
        // still run, so such a subclass must build its own content.
        if (layoutId != 0)
        {
            this.setContentView(layoutId);
            this.bindViews();
        }
        this.setupViews(LayoutInflater.from(this));
        this.bindListeners();
        // Task id -1 is the startup task; subclasses such as AppStart test for it in
        // doInBackground and onPostExecute.
        this.startTask(-1, false, null);
    }

    @Override
    protected void onDestroy()
    {
        CytarenApplication.unregister(this);
        // Pairs with the registration in onCreate; each activity owns its own receiver.
        unregisterReceiver(this.refreshReceiver);
        this.releaseResources();
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // onMediaChanged runs on every resume as well as on the media-change broadcast, so media
        // UI is refreshed after returning to the foreground.
        this.onMediaChanged();
    }

    // Runs doInBackground on a worker thread, then onPostExecute on the UI thread
    public final synchronized void startTask(final int taskId, final boolean showLoading, final String message)
    {
        if (showLoading)
        {
            DialogUtils.showProgress(this, message);
        }
        // onPreExecute runs on the calling thread before the worker starts; synchronized only
        // serializes starting tasks, not the background work itself.
        this.onPreExecute(taskId);
        new Thread(new ActivityTaskRunnable(this, taskId, showLoading)).start();
    }
}
