/*
 * Keeps the user table to the user last saved: saveUser clears the table, which also resets its id
 * sequence, then inserts, so after both succeed one row remains.
 */
package com.cytaren.app.model.data.db.dao;

import android.content.Context;

import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.model.data.db.main.DbOperations;

import java.util.List;

public final class UserDao {

	public static UserInfo user;
	public static List rows;

	// Replaces the stored user with the given one.
	public static void saveUser(Context context, UserInfo userInfo) {
		DbOperations.clearTable(context, "user");
		DbOperations.insert(context, "user", userInfo);
	}
}
