/*
 * Downloads music, lyric and image files into per-type folders under AppConstants.storagePath and
 * reports to the caller's Handler by message code: 100 when the final file already exists, 101 or
 * 102 from DownloadTask, and 103 when no URL is left or the copy fails. downloadSongs and
 * downloadImage each start a worker thread that refills pendingUrls and calls downloadFile, which
 * starts a DownloadTask writing fileName.temp. finishDownload copies the temp file to its final
 * name, and downloadNext moves on to the next URL. All callers share one instance, so one list,
 * one index and one cancel state serve every download.
 */
package com.cytaren.app.model.load.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cytaren.app.model.constants.AppConstants;
import com.cytaren.app.model.data.db.MusicDbHelper;
import com.cytaren.app.model.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One shared instance. pendingUrls and currentIndex are reset by each ListLoadTask or ImageLoadTask
 * and advanced by downloadNext.
 */
public class DownloadManager {

	private static DownloadManager instance = null;

	/**
	 * Each type keeps a finished file here as fileName plus .mp3, .lrc or .jpg, and the
	 * in-progress copy as fileName.temp in the same folder.
	 */
	private final String musicDir = AppConstants.storagePath + "music/";
	private final String lrcDir = AppConstants.storagePath + "lrc/";
	private final String imgDir = AppConstants.storagePath + "img/";

	private DownloadState downloadState = null;
	
	/**
	 * Raw list of candidate URLs for the current file, with currentIndex pointing at the next one
	 * not yet tried. Both are package fields that the worker tasks write from their own threads.
	 */
	List pendingUrls = new ArrayList();
	int currentIndex = 0;

	private DownloadManager() {
	}

	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Precondition: fileType is mp3, lrc or img. Any other value leaves file and dirPath null, so
	 * the exists check throws.
	 */
	final void downloadFile(Handler handler, String fileUrl, String fileName,
			String fileType) {

		// DownloadTask opens the temp file with RandomAccessFile and writes from offset 0 without
		// truncating, so an older, longer temp file would otherwise leave stale bytes past the new
		// data.
		deleteTempFile(fileName, fileType);

		String filePath = null;
		File dirPath = null;
		File file = null;

		if (fileType.equals("mp3")) {
			dirPath = new File(musicDir);
			filePath = musicDir + fileName + ".temp";
			file = new File(musicDir + fileName + ".mp3");
		} else if (fileType.equals("lrc")) {
			dirPath = new File(lrcDir);
			filePath = lrcDir + fileName + ".temp";
			file = new File(lrcDir + fileName + ".lrc");
		} else if (fileType.equals("img")) {
			dirPath = new File(imgDir);
			filePath = imgDir + fileName + ".temp";
			file = new File(imgDir + fileName + ".jpg");
		}

		// An existing final file skips the network entirely: what=100 carries fileName, and no
		// DownloadState is created.
		if (file.exists()) {
			Message message = Message.obtain();
			message.what = 100;
			message.obj = fileName;
			handler.sendMessage(message);
		} else {
			if (!dirPath.exists()) {
				dirPath.mkdirs();
			}
			// Each download gets a fresh DownloadState that replaces the field, so cancelDownload
			// can reach only the most recent download.
			this.downloadState = new DownloadState();
			this.downloadState.status = DownloadState.DOWNLOADING;
			new Thread(new DownloadTask(this.downloadState, fileUrl, filePath,
					fileName, handler)).start();
		}

	}

	/**
	 * The running task sees the cancel only after its next chunk. For mp3 the library statuses are
	 * also reset.
	 */
	public final void cancelDownload(Context context, String fileType) {
		// Null until the first download starts; after that it points at the latest download's
		// state.
		if(this.downloadState != null){
			this.downloadState.status = DownloadState.DOWNLOAD_CANCELED;
		}
		
		if (fileType.equals("mp3")) {
			MusicDbHelper.resetLibraryStatus(context, false);
		}
	}
	
	public final synchronized void downloadSongs(Handler handler, String songId, String fileType){
		new Thread(new ListLoadTask(this,songId,fileType, handler)).start();
	}

	public final void deleteTempFile(String fileName, String fileType) {

		File file = null;

		if (fileType.equals("mp3")) {
			file = new File(musicDir + fileName + ".temp");
		} else if (fileType.equals("lrc")) {
			file = new File(lrcDir + fileName + ".temp");
		} else if (fileType.equals("img")) {
			file = new File(imgDir + fileName + ".temp");
		}

		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns the empty string for any type other than mp3, lrc or img.
	 */
	public final String getFilePath(String fileName, String fileType) {
		String filePath = "";
		if (fileType.equals("mp3")) {
			filePath = musicDir + fileName + ".mp3";
		} else if (fileType.equals("lrc")) {
			filePath = lrcDir + fileName + ".lrc";
		} else if (fileType.equals("img")) {
			filePath = imgDir + fileName + ".jpg";
		}

		return filePath;
	}
	
	public final synchronized void downloadImage(Handler handler, String fileName, String fileUrl){
		new Thread(new ImageLoadTask(this,fileUrl,handler, fileName)).start();
	}

	/**
	 * The temp file is deleted only after the copy succeeds. On failure what=103 is sent and the
	 * temp file stays; a copy that failed partway also deletes the partial final file.
	 */
	public final void finishDownload(Handler handler, String fileName,
			String fileType) {

		File tempFile = null;
		File finalFile = null;

		if (fileType.equals("mp3")) {
			tempFile = new File(musicDir + fileName + ".temp");
			finalFile = new File(musicDir + fileName + ".mp3");
		} else if (fileType.equals("lrc")) {
			tempFile = new File(lrcDir + fileName + ".temp");
			finalFile = new File(lrcDir + fileName + ".lrc");
		} else if (fileType.equals("img")) {
			tempFile = new File(imgDir + fileName + ".temp");
			finalFile = new File(imgDir + fileName + ".jpg");
		}

		try {
			FileUtil.copyFile(tempFile, finalFile);
			tempFile.delete();
		} catch (Exception e) {
			if (tempFile.exists()) {
				finalFile.delete();
			}
			Message message = Message.obtain();
			message.what = 103;
			message.obj = fileName;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Tries the next URL in pendingUrls for the same file. Once the list is used up, what=103 is
	 * sent.
	 */
	public final void downloadNext(Handler handler, String fileId, String fileType){
		// Example: with three URLs, the worker task used index 0 and left currentIndex at 1. Calls
		// here try indexes 1 and 2, and the next call, with currentIndex 3 equal to the size,
		// sends 103.
		if(currentIndex < pendingUrls.size()){
			deleteTempFile(fileId, fileType);
			downloadFile(handler,(String)pendingUrls.get(currentIndex), fileId, fileType);
			currentIndex++;
		}else{
			Message message = Message.obtain();
			message.what = 103;
			message.obj = fileId;
			handler.sendMessage(message);
		}
	}

	
}
