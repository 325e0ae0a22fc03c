/*
 * Downloads one URL into a file on its own thread and reports each change to Observers. The
 * constructor or restart sets the fields and starts run. run makes a single HTTP GET, reports the
 * wait time and status code through ActivityReporter, and pre-sizes the file to the content
 * length. It then copies the body in chunks for as long as status stays downloadingStatus. cancel,
 * called from another thread, stops the copy loop after the current chunk. Failures set
 * errorStatus and send a message to the handler.
 */
package com.cytaren.app.control.service;

import android.os.Handler;

import com.cytaren.app.model.file.ActivityReporter;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class DownloadTask extends Observable implements Runnable {
	private URL url;
	private File file;
	/**
	 * Holds -1 until the first 200 response supplies the content length.
	 */
	private long totalSize;
	private long downloadedBytes;
	public int status;
	private Handler handler;

	private final int bufferSize = 4096;
	public final String[] statusNames = new String[] {"Downloading", "Paused", "Complete", "Cancelled", "Error"};

	
	public final int downloadingStatus = 0;
	public final int pausedStatus = 1;
	public final int completeStatus = 2;
	public final int cancelledStatus = 3;
	public final int errorStatus = 4;
	
	public DownloadTask() {}

	public DownloadTask(Handler handler,URL url, File file) {
		this.handler=handler;
		this.url = url;
		this.file = file;
		this.totalSize = -1;
		this.downloadedBytes = 0;
		this.status = downloadingStatus;
		startThread();
	}

	/**
	 * Needs a non-null handler, which the no-argument constructor does not set.
	 */
	private void fail() {
		status = errorStatus;
		handler.sendEmptyMessage(9);
		notifyChanged();
	}

	private void startThread() {
		new Thread(this).start();
	}

	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}
	/**
	 * Only zeroes the byte count; url, file, status and totalSize keep their values.
	 */
	public final void reset(){
		downloadedBytes=0;
	}
	public final void restart(URL url, File file) {
		this.url = url;
		this.file = file;
		this.totalSize = -1;
		this.downloadedBytes = 0;
		this.status = downloadingStatus;
		startThread();
	}

	public final long getTotalSize() {
		return totalSize;
	}

	public final long getDownloadedBytes() {
		return downloadedBytes;
	}

	public final void cancel() {
		status = cancelledStatus;
		notifyChanged();
	}

	@Override
	public final void run() {

		RandomAccessFile randomAccessFile = null;
		InputStream stream = null;
		HttpClient client = new DefaultHttpClient();

		try {
			long begin=System.currentTimeMillis();
	        HttpGet get = new HttpGet(url.toString());
	        HttpResponse resp = client.execute(get);
			long waitTime=System.currentTimeMillis()-begin;

			int responseCode=resp.getStatusLine().getStatusCode();
			JSONObject obj=new JSONObject();
			try {
				obj.put("waitingtime",waitTime);
				obj.put("status",responseCode);
				ActivityReporter.sendPing(1, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(responseCode==200) {
				HttpEntity entity = resp.getEntity();
				long length = entity.getContentLength();
				// A response with no positive length is treated as a failure; getContentLength
				// returns a negative value when the length is unknown.
				if (length<1) {
					fail();
					return;
				}
				if (this.totalSize==-1) {
					this.totalSize=length;
					notifyChanged();
				}
				RandomAccessFile output = new RandomAccessFile(this.file, "rw");
				// Mapping the channel READ_WRITE with the content length grows the file to that
				// size up front.
				output.getChannel().map(FileChannel.MapMode.READ_WRITE,0,length);
				output.getChannel().close();

				randomAccessFile = new RandomAccessFile(this.file, "rw");
				// Writing resumes at downloadedBytes, which is 0 after the constructor or restart.
				randomAccessFile.seek(this.downloadedBytes);
				stream = entity.getContent();
				while (status == downloadingStatus) {
					// Each buffer holds at most 4096 bytes and shrinks to the remaining count; a
					// 10000-byte body is read in chunks capped at 4096, 4096, then 1808.
					byte buffer[];
					//计算缓存字节大小
					if (totalSize - downloadedBytes > bufferSize)
						buffer = new byte[bufferSize];
					else
						buffer = new byte[(int) (totalSize - downloadedBytes)];
					int read = stream.read(buffer);
					if (read == -1) {
						break;
					} else {
						randomAccessFile.write(buffer, 0, read);
						downloadedBytes += read;
						notifyChanged();
					}
				}
                //如果当前任务的状态一直是下载状态，则当前状态变为完成状态
				if (status == downloadingStatus) {
					// If cancel changed the status during the loop, it is left as is, so a
					// cancelled task is not marked complete.
					status = completeStatus;
					notifyChanged();
				}
			}else{
				fail();
			}
		}catch (Exception e) {
			// An exception that arrives after cancel keeps cancelledStatus instead of reporting an
			// error.
			if(status!=cancelledStatus){
				fail();
			}
		}finally{
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Exception e) {}
			}

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {}
			}
			// Releases the connection, also after a failed or non-200 response
			client.getConnectionManager().shutdown();
		}
	}
}
