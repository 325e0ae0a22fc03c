/*
 * Background job that marks a song's activity record as erased on the server through
 * UserActionApi. It first builds the id to mark from the song's source type. Only if the marking
 * succeeds does it remove source-type-2 songs from the local database and broadcast refresh code
 * 11.
 */
package com.cytaren.app.model.file;

import com.cytaren.app.bean.SongInfo;
import com.cytaren.app.control.IntentHelper;
import com.cytaren.app.control.CytarenApplication;
import com.cytaren.app.model.data.api.UserActionApi;
import com.cytaren.app.model.data.db.MusicDbHelper;

/**
 * 动作收集检查
 */
final class PendingCheckTask implements Runnable {
	private final SongInfo song;//歌曲
	private final int userId;//用户ID

	/**
	 * 构造方法
	 * @param song 歌曲
	 * @param userId 用户ID
	 */
	PendingCheckTask(SongInfo song, int userId) {
		this.song = song;
		this.userId = userId;
	}
	
	/**
	 * 内部的run方法实现了Runnable接口
	 */
	@Override
	public final void run() {

		// Source types other than 1, 2 and 4 send song.id unchanged.
		String id=song.id;
		// 类型1或4：把所有子项的ID用"-"连接；类型2：从本地数据库取得ID
		if (song.sourceType == 1 || song.sourceType == 4) {
			if (song.subs!=null) {
				for (int i = 0; i < song.subs.size(); i++) {
					// Sub-item ids are appended in list order, so id "5" with subs "7" and "9"
					// becomes "5-7-9".
					id += "-"
							+ song.subs.get(i).id;
				}
			}
		} else if (song.sourceType == 2) {
			// For source type 2, song.id is replaced by ids read from the local database for this
			// user and music code.
			id = MusicDbHelper.joinDynamicIds(
					CytarenApplication.getAppContext(), userId, song.musicCode);
		}
			
		// 标记为已删除
		boolean markSucces = UserActionApi
				.markAsErased(id);
		//删除成功
		if (markSucces) {
			// 只在类型2时从数据库删除
			if (song.sourceType == 2)
				MusicDbHelper.deleteMusic(
						CytarenApplication.getAppContext(),
						userId,
						song.musicCode);
			// 通知主控面板，有动态被删除了
			IntentHelper.sendRefresh(11, null);
		}
	}
}
