/*
 * Static entry points over the library, dynamic and scene tables and the user store: most methods
 * build positional where-arguments, call DbOperations or a DAO, and leave the arguments and result
 * in static fields of SceneRows, DynamicDao, LibraryDao or LocalRows, so each call overwrites what
 * the previous one left there. Songs from the MediaStore scan get sourceType 3, and type-3 rows
 * are what the scan deletes first. Songs added for a user get type 2 and are paired with a dynamic
 * row keyed by user and music code. Download state and status follow whether
 * storagePath/music/<musicCode>.mp3 exists, which the scan, add, replace and delete paths check or
 * change. saveUser and updateUser also publish the user to CurrentUser, which HttpHelper reads for
 * its bearer token.
 */
package com.cytaren.app.model.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;

import com.cytaren.app.bean.Product;
import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.bean.UserInfo;
import com.cytaren.app.bean.VersionInfo;
import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.constants.CurrentUser;
import com.cytaren.app.model.data.db.dao.DynamicDao;
import com.cytaren.app.model.data.db.dao.LibraryDao;
import com.cytaren.app.model.data.db.dao.LocalRows;
import com.cytaren.app.model.data.db.dao.SceneRows;
import com.cytaren.app.model.data.db.dao.UserDao;
import com.cytaren.app.model.data.db.main.DbOperations;
import com.cytaren.app.model.file.AppUtils;
import com.cytaren.app.model.file.TextUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 
 * 数据库操作入口：
 * - 查询参数和结果保存在各DAO类的静态字段中
 * - 请不要随意更改查询条件'？'的排列顺序
 */
public final class MusicDbHelper {
	/** 获取用户个性场景数量 */
	public static int countScenes(Context context, int userId) {
		SceneRows.whereArgs = new String[] { String.valueOf(userId) };
		SceneRows.count = DbOperations.count(context, "scene", "userid = ?", SceneRows.whereArgs);
		return SceneRows.count;
	}
	
	/** 获取用户动态音乐列表，并转换成配置字符串 */
	public static String joinDynamicIds(Context context, int userId, String musicCode) {
		// Arguments follow the placeholder order, user id then music code; swapping them would
		// silently match other rows.
		DynamicDao.whereArgs = new String[] { String.valueOf(userId), musicCode };
		DynamicDao.rows = DbOperations.query(context, "dynamic", "userid = ? and mid = ?", DynamicDao.whereArgs, null);
		StringBuffer sb = new StringBuffer();
		// Joins each row's url with '-' and no trailing separator: urls "12", "15" and "20" give
		// "12-15-20", and no rows give an empty string.
		for (int i = 0; i < DynamicDao.rows.size(); i++) {
			if (i == 0) {
				sb.append(((VersionInfo) DynamicDao.rows.get(i)).url);
			} else {
				sb.append("-" + ((VersionInfo) DynamicDao.rows.get(i)).url);
			}
		}
		return sb.toString();
	}
	
	/** 扫描本地音乐，添加到配置列表中 */
	public static void scanLocalMusic(Context context) {
		// A full rescan: type-3 rows of every user are deleted before MediaStore is read again, so
		// files gone from the device drop out.
		LocalRows.whereArgs = new String[] { "3" };
		DbOperations.delete(context, "library", "type = ?", LocalRows.whereArgs);
		// Statuses are reset, including the type-1 case, before rescanning; the pass over
		// storagePath/music/ at the end then sets status 1 again for each mp3 present now.
		resetLibraryStatus(context, true);
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { AudioColumns.TITLE, AudioColumns.DURATION, AudioColumns.ARTIST, AudioColumns._ID,
						AudioColumns.ALBUM, AudioColumns.DISPLAY_NAME, AudioColumns.DATA, AudioColumns.ALBUM_ID,
						AudioColumns.DATE_MODIFIED }, null, null, null);
		// A fixed locale keeps the stored insertTime text independent of the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			while (cursor.moveToNext()) {
				String filePath = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.DATA));
				// Index entries whose file no longer exists are skipped. So are paths containing
				// "cytaren".
				if (!(new File(filePath)).exists()) {
					continue;
				}
				if (filePath.contains("cytaren")) {
					continue;
				}
			
				SongInfo song = new SongInfo();
				song.musicName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.TITLE));
				song.singerName = cursor.getString(cursor.getColumnIndexOrThrow(AudioColumns.ARTIST));
				// DATE_MODIFIED 以秒为单位
				song.insertTime = sdf.format(new Date(
						cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.DATE_MODIFIED)) * 1000L));
				// The absolute file path doubles as the music code for scanned rows.
				song.musicCode = filePath;
				song.sourceType = 3;
				song.musicCapital = TextUtil.toPinyin(song.musicName);
				song.singerCapital = TextUtil.toPinyin(song.singerName);
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns._ID));
				long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(AudioColumns.ALBUM_ID));
				// image holds the media id and album id joined by a comma, e.g. id 42 and album 7
				// give "42,7".
				song.image = id + "," + albumId;
				DbOperations.insert(context, "library", song);
			}
		} finally {
			// The finally block closes the cursor even if a column lookup throws.
			cursor.close();
		}
		// Each file in storagePath/music/ ending in .mp3 marks library rows with its base name as
		// status 1; e.g. "abc.mp3" loses its four-character suffix and updates musiccode "abc".
		File musicDir = new File(AppConstants.storagePath + "music/");
		if (musicDir.exists()) {
			File[] files = musicDir.listFiles();
			for (int i = 0; i < files.length; i++) {
				String filename = files[i].getName();
				if (filename.endsWith(".mp3")) {
					updateMusicStatus(context, filename.substring(0, filename.length() - 4), 1);
				}
			}
		}
	}
	
	/** 添加动态播放音乐 */
	public static void addDynamicMusic(Context context, int userId, SongInfo song) {
		// The song is forced to belong to userId as type 2, whatever the caller set.
		song.userId = userId;
		song.sourceType = 2;
		// The download state depends only on whether storagePath/music/<musicCode>.mp3 exists at
		// call time.
		if ((new File(AppConstants.storagePath + "music/" + song.musicCode + ".mp3")).exists()) {
			song.downloadState = 1;
		} else {
			song.downloadState = 0;
		}
		// A caller-supplied insertTime is kept; only null or empty is replaced with the current
		// time.
		if (song.insertTime == null || song.insertTime.equals("")) {
			song.insertTime = AppUtils.getCurrentDateTime();
		}
		LibraryDao.saveIfAbsent(context, song);
		
		// The dynamic row is inserted on every call, whether or not saveIfAbsent found the song
		// already present.
		VersionInfo info = new VersionInfo();
		info.code = userId;
		info.label = song.musicCode;
		info.url = song.id;
		// The dynamic row stores musicCode as label (mid) and the activity id as url (aid).
		// joinDynamicIds later reads url.
		DbOperations.insert(context, "dynamic", info);
	}
	
	/** 插入某个用户的个性场景项 */
	public static void insertScene(Context context, Product product) {
		DbOperations.insert(context, "scene", product);
	}
	
	/** 保存用户信息 */
	public static void saveUser(Context context, UserInfo user) {
		// CurrentUser is set before persisting, so HttpHelper's token headers use the new token
		// even if the save then throws.
		CurrentUser.currentUser = user;
		UserDao.saveUser(context, user);
	}
	
	/** 重置配置列表状态（恢复默认），ignoreLocal为true时同时重置类型1的状态 */
	public static void resetLibraryStatus(Context context, boolean ignoreLocal) {
		LibraryDao.updateStatus(context, 2, 0);
		LibraryDao.updateStatus(context, 3, 0);
		LibraryDao.updateStatus(context, 4, 0);
		if (ignoreLocal) {
			LibraryDao.updateStatus(context, 1, 0);
		}
	}
	
	/** 加载个性场景 */
	public static List loadScenes(Context context, int userId) {
		SceneRows.whereArgs = new String[] { String.valueOf(userId) };
		// Rows come back ordered by drawableIndex and are also left in SceneRows.rows.
		SceneRows.rows = DbOperations.query(context, "scene", "userid = ?", SceneRows.whereArgs, "drawableIndex");
		return SceneRows.rows;
	}
	
	/** 替换本地与动态数据 */
	public static void replaceMusic(Context context, int userId, SongInfo song) {
		// Prepares the song exactly as addDynamicMusic does before the replace step.
		song.userId = userId;
		song.sourceType = 2;
		if ((new File(AppConstants.storagePath + "music/" + song.musicCode + ".mp3")).exists()) {
			song.downloadState = 1;
		} else {
			song.downloadState = 0;
		}
		if (song.insertTime == null || song.insertTime.equals("")) {
			song.insertTime = AppUtils.getCurrentDateTime();
		}
		// If the user already has a type-2 row for this code, both its library and dynamic rows
		// are deleted first, so the save and dynamic insert below start with no rows for that user
		// and code.
		if (existsInLibrary(context, userId, song.musicCode)) {
			LibraryDao.removeSong(context, userId, song.musicCode);
			DynamicDao.removeDynamic(context, userId, song.musicCode);
		}
		
		LibraryDao.saveIfAbsent(context, song);
		VersionInfo info = new VersionInfo();
		info.code = userId;
		info.label = song.musicCode;
		info.url = song.id;
		DbOperations.insert(context, "dynamic", info);
	}
	
	/** 更新用户数据 */
	public static void updateUser(Context context, UserInfo user) {
		// Same steps as saveUser, including the early CurrentUser update.
		CurrentUser.currentUser = user;
		UserDao.saveUser(context, user);
	}
	
	/** 检查某音乐在库中是否存在 */
	public static boolean existsInLibrary(Context context, int userId, String musicCode) {
		// Only type 2 rows count.
		LibraryDao.whereArgs = new String[] { String.valueOf(userId), "2", musicCode };
		// Arguments must stay in the order user id, type, music code to line up with the three
		// placeholders.
		LibraryDao.matchCount = DbOperations.count(context, "library", "userid = ? and type = ? and musiccode = ?",
				LibraryDao.whereArgs);
		return LibraryDao.matchCount != 0;
	}
	
	/** 删除个性场景数据 */
	public static void deleteScenes(Context context, int userId) {
		SceneRows.whereArgs = new String[] { String.valueOf(userId) };
		DbOperations.delete(context, "scene", "userid = ?", SceneRows.whereArgs);
	}
	
	/** 删除与音乐相关的数据 */
	public static void deleteMusic(Context context, int userId, String musicCode) {
		// Removes the user's library and dynamic rows, then the downloaded mp3 if any; the file
		// path has no user part, so the file goes for every user.
		LibraryDao.removeSong(context, userId, musicCode);
		DynamicDao.removeDynamic(context, userId, musicCode);
		File musicFile = new File(AppConstants.storagePath + "music/" + musicCode + ".mp3");
		if (musicFile.exists()) {
			musicFile.delete();
		}
	}
	
	/** 获取库中默认数量 */
	public static int countLibrary(Context context, int userId) {
		LibraryDao.whereArgs = new String[] { String.valueOf(userId), "2" };
		LibraryDao.matchCount = DbOperations.count(context, "library", "userid = ? and type = ?",
				LibraryDao.whereArgs);
		return LibraryDao.matchCount;
	}
	
	/** 删除库中默认数据 */
	public static void deleteLibrary(Context context, int userId) {
		LibraryDao.whereArgs = new String[] { String.valueOf(userId), "2" };
		DbOperations.delete(context, "library", "userid = ? and type = ?", LibraryDao.whereArgs);
	}
	
	/** 获取library可见音乐总数 */
	public static int countVisibleLibrary(Context context, int userId) {
		// Four arguments for four placeholders in order: the user's type-2 rows with status 1,
		// plus every type-3 row of any user.
		LocalRows.whereArgs = new String[] { String.valueOf(userId), "2", "1", "3" };
		LocalRows.count = DbOperations.count(context, "library", "(userid = ? and type = ? and status = ?) or type = ?",
				LocalRows.whereArgs);
		return LocalRows.count;
	}
	
	/** 删除某本地音乐的数据项 */
	public static void removeLibraryMusic(Context context, String musicCode) {
		// Deletes only scanned type-3 rows with this code, leaving type-2 rows with the same code.
		LocalRows.whereArgs = new String[] { "3", musicCode };
		DbOperations.delete(context, "library", "type = ? and musiccode = ?", LocalRows.whereArgs);
	}
	
	/** 更新音乐状态 */
	public static void updateMusicStatus(Context context, String musicCode, int status) {
		// No user or type filter: every library row with this music code gets the new status.
		LibraryDao.whereArgs = new String[] { String.valueOf(musicCode) };
		ContentValues values = new ContentValues();
		values.put("status", status);
		DbOperations.update(context, "library", values, "musiccode = ?", LibraryDao.whereArgs);
	}
}
