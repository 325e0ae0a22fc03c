/*
 * Changes the library table through DbOperations. updateStatus rewrites every row with one status
 * to another, removeSong deletes a user's song by music code, and saveIfAbsent inserts a song only
 * when no row has its user id and music code.
 */
package com.cytaren.app.model.data.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.model.data.db.main.DbOperations;

import java.util.List;

public final class LibraryDao {

	public static List rows;
	public static int matchCount;

	public static String[] whereArgs;

	public static void updateStatus(Context context, int status, int targetStatus) {
		whereArgs = new String[]{String.valueOf(status)};
		ContentValues values = new ContentValues();
		values.put("status", targetStatus);
		DbOperations.update(context, "library", values, "status = ?", whereArgs);
	}

	public static void removeSong(Context context, int userid, String musiccode) {
		whereArgs = new String[]{String.valueOf(userid), musiccode};
		DbOperations.delete(context, "library", "userid = ? and musiccode = ?",
				whereArgs);
	}

	/**
	 * DbOperations.count returns 0 on a query error as well as on no match, so a failed lookup
	 * also leads to an insert attempt.
	 */
	public static void saveIfAbsent(Context context, SongInfo song) {
		whereArgs = new String[]{String.valueOf(song.userId), song.musicCode};
		matchCount = DbOperations.count(context, "library",
				"userid = ? and musiccode = ?", whereArgs);
		if (matchCount == 0) {
			DbOperations.insert(context, "library", song);
		}
	}
}
