/*
 * Maps four model types to and from the SQLite tables library, scene, dynamic and user, choosing
 * the mapping by comparing the table name string. Every method is static synchronized on the
 * class, opens its own SQLiteHelper and writable database, does one operation and closes both, so
 * calls run one at a time and no connection is kept between them. Errors are swallowed: query
 * gives null, count gives 0, and writes fail silently. The column-to-field pairings in query and
 * insert must match each other and the schema in SQLiteHelper.
 */
package com.cytaren.app.model.data.db.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.bean.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public final class DbOperations {

	// Reads the matching rows of the table into model objects; returns null on error.
	public static synchronized List query(Context ctx, String table, String selection,
										  String[] selectionArgs, String orderBy) {
		SQLiteOpenHelper helper = new SQLiteHelper(ctx);
		SQLiteDatabase db = helper.getWritableDatabase();
		List rows;
		Cursor cursor;
		try {
			// Null columns select every column, and the null limit returns all matching rows,
			// ordered by orderBy or in no set order when it is null.
			cursor = db.query(table, null, selection, selectionArgs, null, null, orderBy, null);

			// A table name matching none of the four branches leaves this list empty rather than
			// null.
			rows = new ArrayList();
			if (table.equals("library")) {
				while (cursor.moveToNext()) {
					SongInfo song = new SongInfo();
					// Columns are looked up by name, so a renamed column makes getColumnIndex
					// return -1 and the read fails, which ends in the null result below.
					song.userId = cursor.getInt(cursor.getColumnIndex("userid"));
					song.mediaId = cursor.getInt(cursor.getColumnIndex("musicid"));
					song.musicCode = cursor.getString(cursor
							.getColumnIndex("musiccode"));
					song.musicName = cursor
							.getString(cursor.getColumnIndex("musicname"));
					song.singerName = cursor.getString(cursor
							.getColumnIndex("singername"));
					song.image = cursor.getString(cursor.getColumnIndex("image"));
					song.lrc = cursor.getString(cursor.getColumnIndex("lrc"));
					song.musicCapital = cursor.getString(cursor
							.getColumnIndex("musicCapital"));
					song.singerCapital = cursor.getString(cursor
							.getColumnIndex("singerCapital"));
					song.sceneId = cursor.getInt(cursor.getColumnIndex("sceneid"));
					song.insertTime = cursor
							.getString(cursor.getColumnIndex("insertTime"));
					song.rawJson = cursor.getString(cursor.getColumnIndex("json"));
					song.backup1 = cursor.getString(cursor.getColumnIndex("backup1"));
					song.backup2 = cursor.getString(cursor.getColumnIndex("backup2"));
					song.backup3 = cursor.getString(cursor.getColumnIndex("backup3"));
					song.backup4 = cursor.getString(cursor.getColumnIndex("backup4"));
					// This status column is the value LibraryDao.updateStatus rewrites in bulk.
					song.downloadState = cursor.getInt(cursor.getColumnIndex("status"));
					song.sourceType = cursor.getInt(cursor.getColumnIndex("type"));

					rows.add(song);
				}
			} else if (table.equals("scene")) {
				while (cursor.moveToNext()) {
					Product scene = new Product();
					// Scene columns land in Product fields: userid to userId, desc to imageUrl, icon
					// to summary, stype to sceneType, drawableIndex to drawableIndex.
					// insert uses the same mapping, so change both together.
					scene.userId = cursor.getInt(cursor.getColumnIndex("userid"));
					scene.id = cursor.getInt(cursor.getColumnIndex("id"));
					scene.title = cursor.getString(cursor.getColumnIndex("name"));
					scene.imageUrl = cursor.getString(cursor
							.getColumnIndex("desc"));
					scene.summary = cursor.getString(cursor
							.getColumnIndex("icon"));
					scene.sceneType = cursor.getInt(cursor.getColumnIndex("stype"));
					scene.drawableIndex = cursor.getInt(cursor
							.getColumnIndex("drawableIndex"));
					rows.add(scene);
				}
			} else if (table.equals("dynamic")) {
				while (cursor.moveToNext()) {
					// Dynamic rows reuse VersionInfo: aid goes to url, mid to label and userid to
					// code, and insert uses the same pairing.
					VersionInfo dynamic = new VersionInfo();
					dynamic.url = cursor.getString(cursor.getColumnIndex("aid"));
					dynamic.label = cursor.getString(cursor
							.getColumnIndex("mid"));
					dynamic.code = cursor.getInt(cursor.getColumnIndex("userid"));
					rows.add(dynamic);
				}
			} else if (table.equals("user")) {
				while (cursor.moveToNext()) {
					// User columns reach UserInfo under other names, e.g. sid to userId, gender to
					// sex, type to level, clientid to pushCid; insert mirrors this.
					UserInfo user = new UserInfo();
					user.userId = cursor.getInt(cursor.getColumnIndex("sid"));
					user.nickname = cursor.getString(cursor.getColumnIndex("name"));
					user.city = cursor.getString(cursor.getColumnIndex("city"));
					user.sex = cursor.getInt(cursor.getColumnIndex("gender"));
					user.level = cursor.getInt(cursor.getColumnIndex("type"));
					user.levelDesc = cursor.getString(cursor
							.getColumnIndex("verified_prof"));
					user.avatarUrl = cursor.getString(cursor.getColumnIndex("avatar"));
					user.userCover = cursor.getString(cursor.getColumnIndex("usercover"));
					user.token = cursor.getString(cursor
							.getColumnIndex("auth_token"));
					user.snsSave = cursor.getString(cursor.getColumnIndex("snssave"));
					user.snsBind = cursor.getString(cursor.getColumnIndex("snsbind"));
					user.pushCid = cursor.getString(cursor.getColumnIndex("clientid"));
					rows.add(user);
				}
			}
		} catch (Exception e) {
			// Any exception, including a table that does not exist, discards rows already read and
			// returns null, so callers must tell null (error) apart from an empty list (no
			// matches).
			rows = null;
			db.close();
			helper.close();
			return rows;
		}
		// Closing the cursor has its own try so a failure there still lets the database and helper
		// close and the list return.
		try {
			cursor.close();
		} catch (Exception e) {

		}
		// The returned objects are filled field by field from the cursor, so the list stays usable
		// after the database closes.
		db.close();
		helper.close();
		return rows;
	}

	// Deletes all rows of the table and resets its autoincrement sequence.
	public static synchronized void clearTable(Context ctx, String tableName) {
		SQLiteOpenHelper helper = new SQLiteHelper(ctx);
		// After a clear, sqlite_sequence holds 0 for this table, so the next insert gets _id 1
		// again; a table never inserted into has no sequence row and the update changes nothing.
		SQLiteDatabase db = helper.getWritableDatabase();
		// The table name is spliced into the statement inside single quotes rather than bound, so
		// callers pass one of the fixed table names.
		String sql = "delete from '" + tableName + "';";
		// Both statements share this try, so a failed delete skips the sequence reset and the
		// error is discarded.
		try {
			db.execSQL(sql);
			// execSQL runs one statement, so the sequence reset is a statement of its own
			db.execSQL("update sqlite_sequence set seq=0 where name = ?", new Object[] { tableName });
		} catch (Exception e) {
		} finally {
			db.close();
			helper.close();
		}
	}

	public static synchronized void update(Context context, String table,
										   ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// whereArgs bind to the ? marks in order; the affected row count is dropped, so
			// callers cannot tell whether any row changed.
			db.update(table, values, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {
			db.close();
			helper.close();
		}
	}

	// Inserts a model object into the table matching its type.
	public static synchronized void insert(Context context, String table, Object item) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// An unknown table name leaves values empty, and with a null nullColumnHack no row is
		// inserted.
		ContentValues values = new ContentValues();
		if (table.equals("library")) {
			// The cast runs before the try, so an item of the wrong type for the table throws
			// ClassCastException to the caller.
			SongInfo song = (SongInfo) item;
			// _id is not put, so SQLite assigns it from the table's autoincrement sequence.
			values.put("userid", song.userId);
			values.put("musicid", song.mediaId);
			values.put("musiccode", song.musicCode);
			values.put("musicname", song.musicName);
			values.put("singername", song.singerName);
			values.put("image", song.image);
			values.put("lrc", song.lrc);
			values.put("musicCapital", song.musicCapital);
			values.put("singerCapital", song.singerCapital);
			values.put("sceneid", song.sceneId);
			values.put("insertTime", song.insertTime);
			values.put("json", song.rawJson);
			values.put("backup1", song.backup1);
			values.put("backup2", song.backup2);
			values.put("backup3", song.backup3);
			values.put("backup4", song.backup4);
			values.put("status", song.downloadState);
			values.put("type", song.sourceType);
		} else if (table.equals("scene")) {
			Product scene = (Product) item;
			values.put("userid", scene.userId);
			values.put("id", scene.id);
			values.put("name", scene.title);
			values.put("desc", scene.imageUrl);
			values.put("icon", scene.summary);
			values.put("stype", scene.sceneType);
			values.put("drawableIndex", scene.drawableIndex);
		} else if (table.equals("dynamic")) {
			VersionInfo dynamic = (VersionInfo) item;
			values.put("aid", dynamic.url);
			values.put("mid", dynamic.label);
			values.put("userid", dynamic.code);
		} else if (table.equals("user")) {
			UserInfo user = (UserInfo) item;
			values.put("sid", user.userId);
			values.put("name", user.nickname);
			values.put("city", user.city);
			values.put("gender", user.sex);
			values.put("type", user.level);
			values.put("verified_prof", user.levelDesc);
			values.put("avatar", user.avatarUrl);
			values.put("usercover", user.userCover);
			values.put("auth_token", user.token);
			values.put("snssave", user.snsSave);
			values.put("snsbind", user.snsBind);
			values.put("clientid", user.pushCid);
		}
		try {
			// db.insert signals failure by returning -1, which is ignored here.
			db.insert(table, null, values);
		} catch (Exception e) {
		} finally {
			db.close();
			helper.close();
		}
	}

	/**
	 * Removes rows matching whereClause with bound whereArgs; a null whereClause deletes every row
	 * of the table, and the deleted count is discarded.
	 */
	public static synchronized void delete(Context context, String table, String whereClause, String[] whereArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
		} finally {
			db.close();
			helper.close();
		}
	}

	// Returns the number of matching rows, or 0 on error.
	public static synchronized int count(Context context, String table,
										 String selection, String[] selectionArgs) {
		SQLiteOpenHelper helper = new SQLiteHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor;
		// Starting at 0 makes an error look like no match, e.g. a missing table gives 0, which
		// LibraryDao.saveIfAbsent reads as absent.
		int count = 0;
		// The alias lets the result be found by name; count(*) without grouping yields exactly one
		// row, e.g. 0 when nothing matches.
		String[] columns = new String[]{"count(*) as count"};
		try {
			cursor = db.query(table, columns, selection, selectionArgs, null, null, null,
					null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count"));
			}
			cursor.close();
		} catch (Exception ignored) {
		}finally {
			db.close();
			helper.close();
		}

		return count;
	}
}
