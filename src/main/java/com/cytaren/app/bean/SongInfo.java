package com.cytaren.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One song: a parsed feed activity, a library row or a scanned local file. Each value has one
 * field; the parser, the library table and the screens all use these names.
 */
public class SongInfo implements Cloneable {

	/** Music code: mp3/lrc file name, getMusicUrlByCode key, library.musiccode (for local songs the file path). */
	public String musicCode;
	/** Numeric media id (JSON "mid"/relatedTo, library.musicid). */
	public int mediaId;
	public String musicName;
	public String singerName;
	/** Sort keys (pinyin capitals) of name and singer. */
	public String musicCapital;
	public String singerCapital;
	/** Date of the row: activity date, library insert time or file modification time. */
	public String insertTime;
	/** Album image URL, or "id,albumId" for a local song. */
	public String image;
	public String lrc;
	/** Source: 0 scene, 1 wall, 2 liked, 3 local, 4 private scene, 5 search. */
	public int sourceType;
	/** Download state: 0 none, 1 done, 2 downloading, 3 queued, 4 failed. */
	public int downloadState;
	public String backup1;
	public String backup2;
	public String backup3;
	public String backup4;

	/** Owner of the row (acting user of an activity, or the library's user). */
	public int userId;
	public String userName;
	public String userAvatar;
	public int subjectLevel;

	/** Scene (playlist) the row belongs to. */
	public int sceneId;
	public String sceneName;
	public int objectType;
	public int objectIdCopy;
	public String objectTextCopy;
	public String objectUid;

	public String id;
	public String parentId;
	public String rootId = "0";
	public String rawJson;
	public String context;
	public int predicate;
	public int whomId;
	public String whomText;
	public String whomImage;
	public int whomLevel;
	public int relatedToId;
	public int relatedToType;
	public String relatedToUid;
	public String relatedToText;
	public String dateCreatedCopy;
	public String cover;
	public String artistPicUrl;
	public String artistPicUrlCopy;
	public String musicFrom;
	public String musicExtra;
	public int listenCount;
	public List<SongInfo> subs;

	public SongInfo() {
	}

	/** An independent copy; the sub list is copied too. */
	public SongInfo copy() {
		try {
			SongInfo song = (SongInfo) super.clone();
			if (subs != null) {
				song.subs = new ArrayList<SongInfo>(subs);
			}
			return song;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	// Sort keys, read by reflection (MethodComparator); never null.
	public String getInsertTime() {
		return insertTime == null ? "" : insertTime;
	}

	public String getSingerCapital() {
		return singerCapital == null ? "" : singerCapital;
	}

	public String getMusicCapital() {
		return musicCapital == null ? "" : musicCapital;
	}
}
