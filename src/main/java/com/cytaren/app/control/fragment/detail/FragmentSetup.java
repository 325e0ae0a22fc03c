/*
 * A settings screen shows the user's name and avatar, the music cache size, the song limit, the
 * auto-close time, the version and the SNS bind and sync switches. readArguments loads cached
 * values and writes defaults to PropertyStore, and setupViews shows them at once. Background tasks
 * then fill in live data: -1 loads the avatar, measures the cache and queries the binding, 9 logs
 * out, 10 unbinds and 11 toggles sync. doInBackground only sets fields and network results;
 * onPostExecute applies them to the views, to CurrentUser.currentUser and to the database on the
 * UI thread.
 */
package com.cytaren.app.control.fragment.detail;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.control.BaseFragment;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.activity.DetailActivity;
import com.cytaren.app.control.activity.dialog.LoginDialogActivity;
import com.cytaren.app.model.weibo.WeiboAuth;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.data.api.PushApi;
import com.cytaren.app.model.data.api.UserInfoApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.data.prefs.PropertyStore;
import com.cytaren.app.model.file.FileUtil;
import com.cytaren.app.model.load.image.ImageDownloader;
import com.cytaren.app.model.load.update.UpdateManager;
import com.cytaren.appwyq.R;

import java.io.File;

/*
 *设置界面
 */
public class FragmentSetup extends BaseFragment implements View.OnClickListener {

	private RelativeLayout userLayout;
	private RelativeLayout timeLayout;
	private RelativeLayout maxNumberLayout;
	private RelativeLayout sinaSyncLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout cleanLayout;
	private RelativeLayout logoutLayout;
	private ImageView iconImage;
	private ImageView sinaBindImage;
	private ImageView sinaSyncImage;
	private ImageView sinaSplitImage;
	private TextView nameText;
	TextView timeText;
	private TextView cacheSizeText;
	TextView maxNumberText;
	private TextView versionText;

	private ImageDownloader imageDownloader;

	/**
	 * Starts as the cached icon from readArguments and is replaced by the download in task -1 if
	 * that succeeds.
	 */
	private Bitmap avatarBitmap;
	String[] maxNumberOptions;
	private String cacheSize;
	String maxNumber;
	private String autoCloseTime;
	/**
	 * Built once in setupViews and shown again on each tap of the song-limit row.
	 */
	private AlertDialog.Builder maxNumberDialog;

	private boolean sinaBound;
	private boolean sinaSynced;
	/**
	 * Candidate save code built by task 11; it becomes the user's snsSave only after the server
	 * accepts it.
	 */
	private StringBuilder sinaSaveCode;

	/**
	 * Written by task 10 or 11 in the background and read in onPostExecute to choose between
	 * committing and showing a toast.
	 */
	private boolean operationSuccess;

	@Override
	public final View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.detail_setup, null);
	}

	@Override
	public final void initViews(View parentView) {
		userLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_user));
		timeLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_time));
		maxNumberLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_maxnumber));
		sinaSyncLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_sinasync));
		updateLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_update));
		cleanLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_clean));
		logoutLayout = ((RelativeLayout) parentView
				.findViewById(R.id.setup_relative_logout));
		iconImage = ((ImageView) parentView
				.findViewById(R.id.setup_image_icon));
		sinaBindImage = ((ImageView) parentView
				.findViewById(R.id.setup_image_sinabind));
		sinaSplitImage = ((ImageView) parentView
				.findViewById(R.id.setup_image_sinasplit));
		sinaSyncImage = ((ImageView) parentView
				.findViewById(R.id.setup_image_sinasync));
		nameText = ((TextView) parentView.findViewById(R.id.setup_text_name));
		timeText = ((TextView) parentView.findViewById(R.id.setup_text_time));
		cacheSizeText = ((TextView) parentView
				.findViewById(R.id.setup_text_cachesize));
		maxNumberText = ((TextView) parentView
				.findViewById(R.id.setup_text_maxnumber));
		versionText = ((TextView) parentView
				.findViewById(R.id.setup_text_version));
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		if ((getActivity() instanceof DetailActivity)) {
			((DetailActivity) getActivity()).titleText.setText("设置");
		}
		// Dereferences currentUser, so this screen expects a logged-in user.
		nameText.setText(CurrentUser.currentUser.nickname);
		cacheSizeText.setText(cacheSize);
		maxNumberText.setText(maxNumber + "首");
		timeText.setText(autoCloseTime);
		versionText.setText("3.0.0");

		iconImage
				.setImageBitmap(avatarBitmap != null ? avatarBitmap : AppConstants.placeholderBitmap);
		maxNumberDialog = new AlertDialog.Builder(getActivity());
		maxNumberDialog.setTitle("请选择歌曲上限");
		maxNumberDialog.setItems(maxNumberOptions,
				new MaxNumberDialogListener(this));
		maxNumberDialog.setNegativeButton("取消", null);
		maxNumberDialog.setCancelable(true);
		maxNumberDialog.create();
	}

	/**
	 * The sync row and the divider image show only while bound; the sync switch shows its saved
	 * state whether or not it is visible.
	 */
	private void updateSwitches() {
		this.sinaBindImage
				.setImageResource(sinaBound ? R.drawable.setting_open_btn
						: R.drawable.settting_close_btn);
		this.sinaSplitImage.setVisibility(sinaBound ? View.VISIBLE : View.GONE);
		this.sinaSyncLayout
				.setVisibility(!this.sinaBound ? View.GONE : View.VISIBLE);
		this.sinaSyncImage.setImageResource((!this.sinaSynced) ? R.drawable.settting_close_btn
				: R.drawable.setting_open_btn);
	}

	@Override
	public final void initData() {
		userLayout.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		maxNumberLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		cleanLayout.setOnClickListener(this);
		logoutLayout.setOnClickListener(this);
		sinaBindImage.setOnClickListener(this);
		sinaSyncImage.setOnClickListener(this);
	}

	@Override
	public final void onRefresh(int taskId) {
	}

	@Override
	public final void readArguments(Bundle arguments) {
		imageDownloader = new ImageDownloader(getActivity());
		avatarBitmap = imageDownloader.getCachedIcon(CurrentUser.currentUser.avatarUrl);
		maxNumberOptions = getResources().getStringArray(R.array.maxdownload);
		// Placeholder until task -1 measures the cache folder.
		cacheSize = "0M";
		// Missing values are saved as defaults, 300 songs and the placeholder time text, so later
		// reads find a value.
		maxNumber = PropertyStore.getInstance().getString("maxnumber");
		if (maxNumber == null) {
			maxNumber = "300";
			PropertyStore.getInstance().putString("maxnumber", maxNumber);
		}
		autoCloseTime = PropertyStore.getInstance().getString("autoclosetime");
		if (autoCloseTime == null) {
			autoCloseTime = "请选择";
			PropertyStore.getInstance().putString("autoclosetime",
					autoCloseTime);
		}
	}

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void doInBackground(int taskId) {
		if (taskId == -1) {
			avatarBitmap = imageDownloader
					.downloadIcon(CurrentUser.currentUser.avatarUrl);
			long cacheLength = FileUtil.getDirectorySize(new File(
					AppConstants.storagePath, AppConstants.musicFolderName));
			// Integer division truncates to whole MiB: 5,767,168 bytes shows 5M and anything under
			// 1 MiB shows 0M.
			cacheSize = cacheLength / 1024L / 1024L + "M";
			CurrentUser.currentUser.snsBind = UserInfoApi
					.isBindSns(CurrentUser.currentUser.userId,
							CurrentUser.currentUser.token);
			// The user row is saved only when the binding query returned a value.
			if (CurrentUser.currentUser.snsBind != null) {
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser);
			}
			// The first character of snsBind is the bind flag and the fourth character of snsSave
			// is the sync flag, so snsSave must be at least four characters long.
			if (CurrentUser.currentUser.snsBind != null && "1"
					.equals(CurrentUser.currentUser.snsBind.substring(0, 1))) {
				sinaBound = true;
				if ("1".equals(
						CurrentUser.currentUser.snsSave.substring(3, 4))) {
					sinaSynced = true;
				} else {
					sinaSynced = false;
				}
			} else {
				// sinaSynced is left as it was; updateSwitches hides the sync row while unbound.
				sinaBound = false;
			}
		} else if (taskId == 9) {
			// The push id is unbound on the server before onPostExecute wipes the local user data.
			PushApi.unbindPushCid(CurrentUser.currentUser.pushCid);
		} else if (taskId == 10) {
			String responseText = HttpHelper.fetchText("https://www.musicservice.example/android.do?method=unbindSNS&userid="
					+ CurrentUser.currentUser.userId
					+ "&usercode="
					+ CurrentUser.currentUser.token
					+ "&snstype=3&dv=Android_wandoujia&vr=3.0.0");
			// Return code "0000" counts as success; any other code makes onPostExecute show the
			// failure toast.
			operationSuccess = ResponseParser.parseReturnCode(
					responseText).equals("0000");
		} else if (taskId == 11) {
			// the fourth character of the save code is the sync flag ('0' or '1')
			char syncFlag = sinaSynced ? '0' : '1';
			sinaSaveCode = new StringBuilder(CurrentUser.currentUser.snsSave);
			// Flips the flag, e.g. a synced code "1001" becomes "1000" and an unsynced "1000"
			// becomes "1001".
			sinaSaveCode.setCharAt(3, syncFlag);
			String responseText = HttpHelper.fetchText("https://www.musicservice.example/android.do?method=saveSNS&userid="
					+ CurrentUser.currentUser.userId
					+ "&usercode="
					+ CurrentUser.currentUser.token
					+ "&snstype=3"
					+ "&snssavecode="
					+ sinaSaveCode.toString() + "&dv=Android_wandoujia&vr=3.0.0");
			operationSuccess = ResponseParser.parseReturnCode(
					responseText).equals("0000");
		}

	}

	@Override
	public final void onPostExecute(int taskId) {
		if (taskId == -1) {
			updateSwitches();
			if (avatarBitmap != null)
				iconImage.setImageBitmap(avatarBitmap);
			cacheSizeText.setText(cacheSize);
		} else if (taskId == 9) {
			// The activity is captured before currentUser is cleared. Then every preference is
			// cleared with "guide" put back as an empty string, five tables are emptied, refresh 1
			// is broadcast and the screen closes.
			FragmentActivity activity = getActivity();
			CurrentUser.currentUser = null;
			PropertyStore.getInstance().clear();
			PropertyStore.getInstance().putString("guide", "");
			DbOperations.clearTable(activity, "dynamic");
			DbOperations.clearTable(activity, "scene");
			DbOperations.clearTable(activity, "library");
			DbOperations.clearTable(activity, "property");
			DbOperations.clearTable(activity, "user");
			IntentHelper.sendRefresh(1, null);
			getActivity().finish();
		} else if (taskId == 10) {
			if (operationSuccess) {
				WeiboAuth.clearToken(getActivity());
				CookieSyncManager.createInstance(getActivity());
				CookieManager.getInstance().removeAllCookie();
				// Only the bind flag is reset, e.g. "1xyz" becomes "0xyz", so the other characters
				// of snsBind keep their values.
				CurrentUser.currentUser.snsBind = "0"
						+ CurrentUser.currentUser.snsBind.substring(1);
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser);
				IntentHelper.sendRefresh(1, null);
			} else {
				Toast.makeText(getActivity(), "新浪微博用户不可解除绑定!",
						Toast.LENGTH_SHORT).show();
			}
		} else if (taskId == 11) {
			if (operationSuccess) {
				// The code is committed and saved only after success, and sinaSynced is read back
				// from the saved value rather than just flipped.
				CurrentUser.currentUser.snsSave = sinaSaveCode.toString();
				MusicDbHelper.updateUser(getActivity(), CurrentUser.currentUser);
				if (CurrentUser.currentUser.snsSave.substring(3, 4).equals(
						"1"))
					sinaSynced = true;
				else {
					sinaSynced = false;
				}
				updateSwitches();
			} else {
				Toast.makeText(getActivity(), "设置同步失败!",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public final void onRefresh(int refreshType, Bundle data) {
		// Refresh type 1, the type this fragment sends after logout and unbinding, reruns the full
		// task -1 load.
		if (refreshType == 1)
			startTask(-1, false, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setup_relative_user: {
			IntentHelper.openDetail(getActivity(), 10, null);
			break;
		}
		case R.id.setup_relative_time: {
			DialogUtils.showTimePicker(getActivity(), timeText,
					new AutoCloseTimeCallback(this));
			break;
		}
		case R.id.setup_relative_maxnumber: {
			maxNumberDialog.show();
			break;
		}
		case R.id.setup_image_sinabind: {
			// A bound account starts the unbind task; an unbound one opens the login dialog with
			// mode 1 to bind.
			if (sinaBound)
				startTask(10, true, "正在解除绑定");
			else {
				LoginDialogActivity.launch(1);
			}
			break;
		}
		case R.id.setup_image_sinasync: {
			// Both branches run task 11 and differ only in progress text; the new flag value comes
			// from sinaSynced inside doInBackground.
			if (sinaSynced) {
				startTask(11, true, "正在解除同步 ");
			} else {
				startTask(11, true, "正在同步 ");
			}
			break;
		}
		case R.id.setup_relative_update: {
			new UpdateManager(getActivity()).checkUpdate(true);
			break;
		}
		case R.id.setup_relative_clean: {
			File cacheDir = new File(AppConstants.storagePath, AppConstants.musicFolderName);
			// Deletion and re-measuring run here on the UI thread, so the label shows the size
			// after the delete.
			FileUtil.deleteChildren(cacheDir.getPath());
			cacheSizeText.setText(FileUtil.getDirectorySize(cacheDir) / 1024L / 1024L + "M");
			Toast.makeText(getActivity(), "缓存已清空!", Toast.LENGTH_SHORT).show();
			break;
		}
		case R.id.setup_relative_logout: {
			startTask(9, true, "正在登出 ");
			break;
		}
		}
	}
}
