package com.cytaren.app.model.load.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cytaren.app.model.file.BitmapUtil;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fills ImageViews of list rows from URLs. Images are fetched off the UI thread and kept in memory
 * and in the app's cache dir. A recycled row only ever shows the image last asked for it.
 */
public final class ListImageLoader {

	/** Shared by all loaders; rows only show these bitmaps, nobody recycles them. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(60);

	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The key each view last asked for. The views' own tags hold view holders or the views
	 * themselves, so the check is kept here. Only touched on the UI thread.
	 */
	final Map<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	private final ImageDownloader downloader;

	public ListImageLoader(Context context) {
		downloader = new ImageDownloader(context);
	}

	/**
	 * Shows the image of url in view once it is loaded. A bare file name is an uploaded avatar,
	 * as ImageDownloader takes it.
	 */
	public void displayImage(String url, ImageView view) {
		url = ImageDownloader.avatarUrl(url);
		show(url, url, view, false);
	}

	/** Shows a blurred copy of the image of url in view, as the player's background. */
	public void displayBackground(String url, ImageView view) {
		show(url, "blur:" + url, view, true);
	}

	private void show(String url, String key, ImageView view, boolean blur) {
		if (url == null || url.length() == 0) {
			requested.remove(view);
			return;
		}
		requested.put(view, key);
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			executor.execute(new ListImageTask(this, url, key, view, blur));
		}
	}

	/** Worker thread: the image from the caches or the network, null on failure. */
	final Bitmap load(String url, String key, boolean blur) {
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			return bitmap;
		}
		File file = downloader.cacheFile(url);
		if (file.exists() || downloader.fetch(url)) {
			bitmap = downloader.decodeCached(url);
		}
		if (bitmap != null && blur) {
			Bitmap blurred = BitmapUtil.blurBitmap(bitmap);
			bitmap.recycle();
			bitmap = blurred;
		}
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
		return bitmap;
	}
}
