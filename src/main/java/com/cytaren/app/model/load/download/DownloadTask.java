package com.cytaren.app.model.load.download;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask implements Runnable {

	private final String url;
	private final String filePath;
	private final String fileName;
	private final Handler handler;

	final DownloadState state;

	DownloadTask(DownloadState state, String url, String filePath,
			String fileName, Handler handler) {
		this.state = state;
		this.url = url;
		this.filePath = filePath;
		this.fileName = fileName;
		this.handler = handler;
	}

	/**
	 * Streams the URL into filePath in 4 KiB chunks. Sends what=101 once bytes written reach
	 * Content-Length, or at the end of a stream without one, and what=102 on any exception or
	 * when the stream ends short of Content-Length.
	 */
	public final void run() {

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		RandomAccessFile raf = null;

		try {
			URL url = new URL(this.url);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(5 * 1000);
			httpConnection.setRequestMethod("GET");
			// getContentLength returns -1 when the length is unknown; then only the end of the
			// stream completes the file.
			int fileSize = httpConnection.getContentLength();
			
			File file = new File(filePath);
			if(!file.exists()){
				file.createNewFile();
			}
			
			// "rwd" writes content synchronously to storage. Writing starts at offset 0 over any
			// existing bytes.
			raf = new RandomAccessFile(filePath, "rwd");
			is = httpConnection.getInputStream();
			byte[] buffer = new byte[4 * 1024];
			boolean isFinished = false;
			int fileLength = 0;

			while (!isFinished) {
				int bytesRead = is.read(buffer);
				if (bytesRead != -1) {
					raf.write(buffer, 0, bytesRead);
					fileLength += bytesRead;
					if (fileSize > 0 && fileSize <= fileLength) {
						isFinished = true;
						Message message = Message.obtain();
						message.what = 101;
						message.obj = fileName;
						handler.sendMessage(message);
					}
					// A cancelled download drops its partial file.
					if (state.status == DownloadState.DOWNLOAD_CANCELED) {
						if (file.exists()) {
							file.delete();
						}
						isFinished = true;
					}
				} else {
					// The stream ended: complete without a Content-Length, failed short of it.
					isFinished = true;
					Message message = Message.obtain();
					message.what = fileLength < fileSize ? 102 : 101;
					message.obj = fileName;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = 102;
			message.obj = fileName;
			handler.sendMessage(message);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (raf != null) {
					raf.close();
				}
				if (httpConnection != null) {
					httpConnection.disconnect();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
