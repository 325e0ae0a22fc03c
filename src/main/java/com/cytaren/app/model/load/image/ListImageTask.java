/*
 * Runs ListImageLoader.load on an executor thread and, on success, posts a ListImageSetter through
 * the loader's main-thread handler, where the view's latest requested key decides whether it is
 * shown.
 */
package com.cytaren.app.model.load.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Loads one image on a worker thread, then hands it to the UI thread.
 */
final class ListImageTask implements Runnable {

	private final ListImageLoader loader;
	private final String url;
	private final String key;
	private final ImageView view;
	private final boolean blur;

	ListImageTask(ListImageLoader loader, String url, String key, ImageView view, boolean blur) {
		this.loader = loader;
		this.url = url;
		this.key = key;
		this.view = view;
		this.blur = blur;
	}

	@Override
	public final void run() {
		Bitmap bitmap = null;
		// Catching Throwable, errors as well as exceptions, keeps the pool thread alive; the view
		// just keeps its old image.
		try {
			bitmap = loader.load(url, key, blur);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			loader.handler.post(new ListImageSetter(loader, key, view, bitmap));
		}
	}
}
