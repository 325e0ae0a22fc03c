/*
 * Splash activity for the welcome layout. BaseActivity.onCreate binds and hides the store views,
 * then starts task -1. On a worker thread, doInBackground clears files on first launch, restores
 * the saved user into CurrentUser, starts the push service and waits one second. On the UI thread,
 * onPostExecute sets MeizuFlags.isMeizu, opens the main screen with any "type" extra passed on,
 * and finishes. The other hooks are left empty.
 */
package com.cytaren.app;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.activity.MainActivity;
import com.cytaren.app.control.activity.MainMeizuActivity;
import com.cytaren.app.model.bpush.AppMetaData;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.dao.UserDao;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.appwyq.R;

public class AppStart extends BaseActivity
{
    /**
     * Store-label views, all hidden in setupViews; only storeText is ever made visible again.
     */
    private TextView  storeText;
    private ImageView storeImage;
    private ImageView storeImageAlt;

    @Override
    public final int getLayoutId()
    {
        return R.layout.welcome;
    }

    @Override
    public final void bindViews()
    {
        this.storeImage = ((ImageView)this.findViewById(R.id.welcome_image_store));
        this.storeImageAlt = ((ImageView)this.findViewById(R.id.welcome_image_store2));
        this.storeText = ((TextView)this.findViewById(R.id.welcome_text_store));
    }

    @Override
    public final void setupViews(final LayoutInflater inflater)
    {
        // The channel is the fixed literal "wandoujia", so none of the comparisons below match and
        // all three views stay GONE.
        this.storeText.setVisibility(View.GONE);
        this.storeImage.setVisibility(View.GONE);
        this.storeImageAlt.setVisibility(View.GONE);
        // The store label is only shown for the Meizu and internal test channels
        if (!"wandoujia".equals("360") && !"wandoujia".equals("91store") && !"wandoujia".equals("androidmarket"))
        {
            if ("wandoujia".equals("meizu"))
            {
                this.storeText.setVisibility(View.VISIBLE);
                this.storeText.setText("魅族专版");
            }
            else if ("wandoujia".equals("ceshi"))
            {
                this.storeText.setVisibility(View.VISIBLE);
                this.storeText.setText("内部测试版本");
            }
        }
    }

    @Override
    public final void bindListeners()
    {
    }

    @Override
    public final void preInit()
    {
    }

    @Override
    public final void releaseResources()
    {
    }

    @Override
    public final void onRefresh(int type)
    {
    }

    @Override
    public final void onPreExecute(int taskId)
    {
    }

    @Override
    public final void doInBackground(int taskId)
    {
        if (taskId == -1)
        {
            // First launch: clear leftover files and mark the guide as shown
            if (PropertyStore.getInstance().getString("guide") == null)
            {
                // Deletes the contents of the app folder on external storage and of the app's own
                // data directory.
                FileUtil.deleteChildren(Environment.getExternalStorageDirectory().getAbsolutePath() + "/nitinggionee/");
                FileUtil.deleteChildren("/data/data/" + this.getPackageName() + "/");
                // The marker is written after both deletions, so if either throws,
                // ActivityTaskRunnable swallows it and the cleanup runs again on the next launch.
                PropertyStore.getInstance().putString("guide", "");
            }
            // A user saved by MusicDbHelper.saveUser is signed in again after a restart
            UserDao.rows = DbOperations.query(this, "user", null, null, null);
            // Only the first row becomes the current user; a null or empty result leaves
            // CurrentUser.currentUser as it was.
            if (UserDao.rows != null && UserDao.rows.size() > 0) CurrentUser.currentUser = (UserInfo) UserDao.rows.get(0);
            PushManager.startWork(this.getApplicationContext(), 0, AppMetaData.getMetaData(this, "api_key"));
            // Holds the worker thread for one second, so the welcome screen stays up at least that
            // long before onPostExecute runs.
            SystemClock.sleep(1000L);
        }
    }

    @Override
    public final void onPostExecute(int taskId)
    {
        if (taskId == -1)
        {
            final Intent intent = new Intent();
            // Both conditions must hold; with the channel literal "wandoujia" the second is false,
            // so isMeizu becomes false and MainActivity opens.
            if (Build.BRAND.equalsIgnoreCase("meizu") && "wandoujia".equals("meizu"))
            {
                MeizuFlags.isMeizu = true;
            }
            else
            {
                MeizuFlags.isMeizu = false;
            }
            intent.setClass(this, MeizuFlags.isMeizu ? MainMeizuActivity.class : MainActivity.class);
            // Passes the launching intent's "type" extra on only when it is present.
            final String type = getIntent().getStringExtra("type");
            if (type != null)
            {
                intent.putExtra("type", type);
            }
            this.startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the main screen does
            // not return here.
            this.finish();
        }
    }
}
