package com.cytaren.app.control.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;

import com.cytaren.app.control.BaseActivity;
import com.cytaren.appwyq.R;

import java.io.File;

/**
 * Shown after a crash. It reads the crash details from its intent and shows non-cancelable dialogs
 * whose only button exits the app.
 */
public class CrashActivity extends BaseActivity {

	private boolean saveLog;
	private String logName;
	private String logContent;

	private File logFile;

	@Override
	public final void bindViews() {
	}

	@Override
	public final void bindListeners() {
	}

	@Override
	public final int getLayoutId() {
		return R.layout.welcome;
	}

	@Override
	public final void preInit() {
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
	}

	@Override
	public final void onPreExecute(int token) {
		// Token 3 shows a dialog that cannot be dismissed with back, so the app can only be left
		// through its button.
		if (token == 3) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setCancelable(false);
			builder.setMessage("上传成功, 感谢您的配合, 点击确定退出应用!");
			builder.setPositiveButton("确定", new UploadSuccessListener(this));
			builder.create();
			builder.show();
		}
	}

	@Override
	public final void doInBackground(int token) {
		// Token -1 loads the intent extras. A missing "isSave" reads as false. "logName" must be
		// present, because new File(null) throws NullPointerException.
		if (token == -1) {
			Intent intent = getIntent();
			saveLog = intent.getBooleanExtra("isSave", false);
			logName = intent.getStringExtra("logName");
			logContent = intent.getStringExtra("logContent");
			logFile = new File(logName);
		}
	}

	@Override
	public final void onRefresh(int token) {
	}

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void onPostExecute(int token) {
		// The dialog is non-cancelable, so the exit listener is the only way out. All three
		// branches currently set the same message.
		if (token == -1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setCancelable(false);
			if (saveLog) {
				if (logFile.exists()) {
					builder.setMessage("程序异常崩溃, 点击确定退出应用!");
				} else {
					builder.setMessage("程序异常崩溃, 点击确定退出应用!");
				}
			} else {
				builder.setMessage("程序异常崩溃, 点击确定退出应用!");
			}
			builder.setPositiveButton("确定", new CrashExitListener(this));
			builder.create();
			builder.show();
		} else if (token == 3) {
			// logName and logContent are only set by token -1, so they are null if this runs
			// before it.
			Log.i("AAA", logName);
			Log.i("AAA", logContent);
		}
	}
}
