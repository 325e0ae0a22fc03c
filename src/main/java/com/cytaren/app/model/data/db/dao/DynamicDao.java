/*
 * Deletes one user's entry from the dynamic table by user id and mid through DbOperations, storing
 * the bound arguments in a public static array.
 */
package com.cytaren.app.model.data.db.dao;

import android.content.Context;

import com.cytaren.app.model.data.db.main.DbOperations;

import java.util.List;

public final class DynamicDao {

	public static List rows;
	public static String[] whereArgs;

	public static void removeDynamic(Context context, int userid, String mid) {
		whereArgs = new String[]{String.valueOf(userid), mid};
		DbOperations.delete(context, "dynamic", "userid = ? and mid = ?",
				whereArgs);
	}
}
