/*
 * Streams manager.version.url into the apk file, checking manager.cancelled before every read. On
 * a failed response, exception, short body or cancel it deletes the partial file before posting
 * the end message, so onDownloaded only ever installs a file that arrived whole.
 */
package com.cytaren.app.model.load.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Worker thread: downloads the new apk into UpdateManager.apkFile(), posting the progress as
 * message 2 and the end as message 3 (arg1 1 when the file is complete).
 */
final class ApkDownloadTask implements Runnable {

	private final UpdateManager manager;

	ApkDownloadTask(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		boolean complete = false;
		File apk = manager.apkFile();
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			apk.getParentFile().mkdirs();
			con = (HttpURLConnection) new URL(manager.version.url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int length = con.getContentLength();
				in = con.getInputStream();
				out = new FileOutputStream(apk);
				byte[] buffer = new byte[8192];
				int total = 0;
				int lastPercent = -1;
				int count;
				// The cancel flag is tested before each read, so a cancel takes effect within one
				// 8 KB buffer or one read timeout.
				while (!manager.cancelled && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					total += count;
					// Long math avoids overflow: total * 100 for a 30 MB file is above the int
					// range. With no Content-Length (-1) the percent stays 0.
					int percent = length > 0 ? (int) (total * 100L / length) : 0;
					// Only changed percents are posted, about 101 messages at most, not one per
					// buffer.
					if (percent != lastPercent) {
						lastPercent = percent;
						manager.handler.obtainMessage(2, percent, 0).sendToTarget();
					}
				}
				// Without a known length, reading to the end counts as complete; with one, the
				// byte count must match it.
				complete = !manager.cancelled && (length <= 0 || total == length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
			if (con != null) {
				con.disconnect();
			}
		}
		if (!complete) {
			apk.delete();
		}
		manager.handler.obtainMessage(3, complete ? 1 : 0, 0).sendToTarget();
	}
}
