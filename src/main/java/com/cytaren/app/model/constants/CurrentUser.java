package com.cytaren.app.model.constants;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.control.CytarenApplication;

/**
 * The signed-in user (null = logged out) and the keyboard service used to hide the soft input.
 */
public final class CurrentUser {

	public static UserInfo currentUser;

	public static InputMethodManager inputMethod = (InputMethodManager) CytarenApplication
			.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
}
