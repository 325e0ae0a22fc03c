package com.cytaren.app.model.load.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cytaren.app.bean.VersionInfo;
import com.cytaren.appwyq.R;

import java.io.File;

/**
 * Asks the server for the newest version and, when it is newer than the installed one, offers to
 * download and install it. The check and the download run on worker threads; UpdateHandler brings
 * their results back to the UI thread.
 */
public final class UpdateManager implements DialogInterface.OnClickListener {

	final Context context;

	final UpdateHandler handler;

	/** A check from the settings row: it also says when there is nothing newer. */
	private boolean manual;

	VersionInfo version;

	/** Set by the cancel button; the download stops at its next read. */
	volatile boolean cancelled;

	private AlertDialog downloadDialog;

	private ProgressBar progressBar;

	public UpdateManager(Context context) {
		this.context = context;
		handler = new UpdateHandler(this);
	}

	public void checkUpdate(boolean manual) {
		this.manual = manual;
		new Thread(new UpdateCheckTask(this)).start();
	}

	/** The apk is kept in the cache dir, which FileProvider serves to the installer. */
	final File apkFile() {
		return new File(new File(context.getCacheDir(), "update"), "update.apk");
	}

	/** UI thread: the check is done; info is null when the server could not be asked. */
	final void onChecked(VersionInfo info) {
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (info == null) {
			if (manual) {
				Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
			}
		} else if (info.code > installedVersionCode()) {
			version = info;
			new AlertDialog.Builder(context)
					.setTitle(R.string.soft_update_title)
					.setMessage(R.string.soft_update_info)
					.setPositiveButton(R.string.soft_update_updatebtn, this)
					.setNegativeButton(R.string.soft_update_later, this)
					.show();
		} else if (manual) {
			Toast.makeText(context, R.string.soft_update_no, Toast.LENGTH_SHORT).show();
		}
	}

	private int installedVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (dialog == downloadDialog) {
			// 取消下载
			cancelled = true;
		} else if (which == DialogInterface.BUTTON_POSITIVE) {
			showDownloadDialog();
		}
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.update_progress);
		downloadDialog = new AlertDialog.Builder(context)
				.setTitle(R.string.soft_updating)
				.setView(view)
				.setNegativeButton(R.string.soft_update_cancel, this)
				.setCancelable(false)
				.show();
		cancelled = false;
		new Thread(new ApkDownloadTask(this)).start();
	}

	/** UI thread: download progress in percent. */
	final void onProgress(int percent) {
		if (progressBar != null) {
			progressBar.setProgress(percent);
		}
	}

	/** UI thread: the download ended; installs the apk when it is complete. */
	final void onDownloaded(boolean complete) {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		if (!complete) {
			if (!cancelled) {
				Toast.makeText(context, "下载失败, 请稍后重试!", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		File apk = apkFile();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			apk.setReadable(true, false);
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
