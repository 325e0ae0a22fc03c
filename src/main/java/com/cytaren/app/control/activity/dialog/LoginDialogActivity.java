/*
 * Lets a user log in with name and password or through Sina Weibo, or bind a Weibo account to the
 * current user, and then stores the resulting user. The type_sina extra decides the path: 0 shows
 * the login form, and anything else skips the form and starts Weibo authorization at once. Weibo
 * results come back through the a and g callbacks, where a(Bundle) saves the token and starts the
 * login or bind task. Each task id is handled first in doInBackground and then in onPostExecute,
 * with the result field carrying the outcome between them.
 */
package com.cytaren.app.control.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.BaseActivity;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.api.PushApi;
import com.cytaren.app.model.data.http.HttpHelper;
import com.cytaren.app.model.data.json.ResponseParser;
import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.dialog.DialogUtils;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.weibo.WeiboAuth;
import com.cytaren.appwyq.R;
import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.d_2;
import com.weibo.sdk.android.h;
import com.weibo.sdk.android.i;

import java.util.HashMap;

public class LoginDialogActivity extends BaseActivity implements View.OnClickListener, d_2 {

	/**
	 * Value of the type_sina extra; 0 means the plain login form, and any other value means Weibo
	 * binding.
	 */
	private int loginType;
	private String userName;
	private String password;
	/**
	 * Task ids passed to startTask and matched in doInBackground and onPostExecute: 0 for name and
	 * password login, 1 for Weibo login, 2 for Weibo bind.
	 */
	private final int loginMode = 0;

	/**
	 * Outcome of the last task, written in doInBackground and read in onPostExecute; for the bind
	 * task it is null when the request fails.
	 */
	private UserInfo result;

	private EditText nameField;

	private EditText passwordField;

	private ImageView loginButton;

	private ImageView sinaButton;

	private ImageView cancelButton;

	/**
	 * Filled from the Weibo authorization bundle in a(Bundle) and sent to the server by the Weibo
	 * login and bind tasks.
	 */
	private String weiboUid;

	private String accessToken;

	private String expiresIn;

	private a_2 weiboAuth;

	private final int weiboLoginMode = 1;

	private final int bindMode = 2;

	private TextView registerText;

	/**
	 * Starts the dialog from the application context, which is not an activity, so
	 * FLAG_ACTIVITY_NEW_TASK is required.
	 */
	public static void launch(int typeSina) {
		Intent intent = new Intent();
		intent.putExtra("type_sina", typeSina);
		intent.setClass(CytarenApplication.getAppContext(),
				LoginDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CytarenApplication.getAppContext().startActivity(intent);
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards every activity result to the Weibo authenticator whenever one is set.
		if (WeiboAuth.authenticator != null) {
			WeiboAuth.authenticator.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.login_image_login:
			userName = nameField.getText().toString();
			password = passwordField.getText().toString();

			// A blank name or password only shows an alert; otherwise the keyboard is hidden and
			// task 0 runs with a progress message.
			if (AppUtils.isBlank(userName) || AppUtils.isBlank(password)) {
				DialogUtils.showAlert(this, "请填写用户名和密码！", null, null);
			} else {
				CurrentUser.inputMethod.hideSoftInputFromWindow(
						passwordField.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				startTask(loginMode, true, "正在登录");
			}

			break;
		case R.id.login_text_reg:
			IntentHelper.openDetail(this, 1, null);
			// falls through: the dialog closes after opening registration
		case R.id.login_image_cancel:
			finish();
			break;
		case R.id.login_image_sina:
			startSinaAuth();
			break;
		}
	}

	@Override
	public final int getLayoutId() {
		// Only the login form has a layout; for binding, 0 is returned.
		return loginType == 0 ? R.layout.dialog_login : 0;
	}

	@Override
	public final void preInit() {
		weiboAuth = WeiboAuth.loadToken(this);
		// Expects the type_sina extra that launch sets.
		loginType = getIntent().getExtras().getInt("type_sina");
	}

	@Override
	public final void setupViews(LayoutInflater inflater) {
		// any type other than plain login goes straight to Sina authorization
		if (loginType != 0) {
			startSinaAuth();
		}
	}

	@Override
	public final void bindViews() {
		sinaButton = (ImageView) findViewById(R.id.login_image_sina);

		nameField = (EditText) findViewById(R.id.login_edit_name);
		passwordField = (EditText) findViewById(R.id.login_edit_password);
		loginButton = (ImageView) findViewById(R.id.login_image_login);

		registerText = (TextView) findViewById(R.id.login_text_reg);

		cancelButton = (ImageView) findViewById(R.id.login_image_cancel);
	}

	@Override
	public final void bindListeners() {
		// the Weibo bind (type_sina != 0) has no layout, so no views to listen to
		if (loginType != 0) {
			return;
		}
		sinaButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registerText.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public final void doInBackground(int id) {
		if (id == loginMode) {
			// The login response is parsed into a UserInfo; return code 0000 marks success, and
			// only then is the push channel id bound.
			result = ResponseParser.parseLoginResult(HttpHelper
					.fetchText(UrlBuilder.loginUrl(userName, password)));

			if ("0000".equals(result.returnCode)) {
				// the push channel id this device got in onBind
				result.pushCid = AppConstants.pushUserId;
				PushApi.bindPushCid(result.pushCid);
			}
		} else if (id == weiboLoginMode) {
			// The Weibo uid, token and expiry are sent in the URL. The reply map gives the body
			// under entity and the session token under token, and both are parsed into the user.
			HashMap map = HttpHelper
					.fetchTokenAndBody("https://www.music.example/v2/user.do?method=loginAsWeibo&usersnsid="
							+ weiboUid + "&token=" + accessToken
							+ "&expiresin=" + expiresIn
							+ "&dv=Android_wandoujia&vr=3.0.0");

			result = ResponseParser.parseProfileWithCode(
					(String) map.get("entity"), (String) map.get("token"));

			if ("0000".equals(result.returnCode)) {
				// the push channel id this device got in onBind
				result.pushCid = AppConstants.pushUserId;
				PushApi.bindPushCid(result.pushCid);
			}
		} else if (id == bindMode) {
			String response = HttpHelper
					.fetchTextWithToken("http://www.music.example/v2/user.do?method=bindAsWeibo&usersnsid="
							+ weiboUid + "&token=" + accessToken
							+ "&expiresin=" + expiresIn
							+ "&refreshtoken=0&dv=Android_wandoujia&vr=3.0.0");

			// Only status 200 updates the current user's Weibo binding and cover; any other status
			// leaves result null so that onPostExecute reports failure.
			if (ResponseParser.parseStatus(response) == 200) {
				CurrentUser.currentUser.snsBind = ResponseParser
						.parseSnsBindDirect(response);
				CurrentUser.currentUser.userCover = ResponseParser
						.parseUserCover(response);
				result = CurrentUser.currentUser;
			} else {
				result = null;
			}
		}
	}

	@Override
	public final void onPreExecute(int id) {
	}

	@Override
	public final void onPostExecute(int id) {
		if (id == loginMode) {
			// Success saves the user, greets them by nickname, sends refresh code 1 and closes.
			// Otherwise the server's error message is shown and the dialog stays open for another
			// try.
			if ("0000".equals(result.returnCode)) {
				MusicDbHelper.saveUser(this, result);
				Toast.makeText(this, "欢迎回来: " + result.nickname + "!", Toast.LENGTH_SHORT)
						.show();
				IntentHelper.sendRefresh(1, null);
				finish();
			} else {
				DialogUtils.showAlert(this, result.errorMessage, null, null);
			}
		} else if (id == weiboLoginMode) {
			if ("0000".equals(result.returnCode)) {
				MusicDbHelper.saveUser(this, result);
				Toast.makeText(this, "欢迎回来: " + result.nickname + "!", Toast.LENGTH_SHORT)
						.show();
				IntentHelper.sendRefresh(1, null);
				finish();
			} else {
				DialogUtils.showAlert(this, result.errorMessage, null, null);
			}
		} else if (id == bindMode) {
			// Both the binding and the cover must be present for success; success and failure both
			// close the dialog.
			if (result != null && result.snsBind != null
					&& result.userCover != null) {
				Toast.makeText(this, "绑定成功!", Toast.LENGTH_SHORT).show();
				MusicDbHelper.updateUser(this, result);
				IntentHelper.sendRefresh(1, null);
				finish();
			} else {
				Toast.makeText(this, "绑定失败, 请稍候重试!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public final void releaseResources() {
	}

	@Override
	public final void onRefresh(int id) {
	}

	/**
	 * Weibo authorization finished: store the token, then log in or bind.
	 */
	@Override
	public final void a(Bundle values) {
		accessToken = values.getString("access_token");
		expiresIn = values.getString("expires_in");

		weiboUid = values.getString("uid");

		// Save token
		weiboAuth = new a_2(accessToken, expiresIn);
		WeiboAuth.saveToken(this, weiboAuth, weiboUid);

		// loginType decides the next task: 0 logs in with Weibo, and anything else binds the
		// account.
		if (loginType == 0) {
			startTask(weiboLoginMode, true, "正在登录");
		} else {
			// bind mode
			startTask(bindMode, true, "正在绑定");
		}
	}

	/**
	 * Weibo authorization error
	 */
	@Override
	public final void a(h e) {
		Toast.makeText(this, "Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Weibo exception
	 */
	@Override
	public final void a(i e) {
		Toast.makeText(this, "Auth exception : " + e.getMessage(),
				Toast.LENGTH_LONG).show();
	}

	@Override
	public final void g() {
		Toast.makeText(this, "Auth cancel", Toast.LENGTH_LONG).show();
	}

	private void startSinaAuth() {
		// Clear authorization
		WeiboAuth.clearToken(this);
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		WeiboAuth.authorize(this, this);
	}

}
