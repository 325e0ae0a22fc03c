package com.cytaren.app.model.load.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * UI thread: puts a loaded image into its view, unless the view has been given another image
 * since (a recycled list row).
 */
final class ListImageSetter implements Runnable {

	private final ListImageLoader loader;
	private final String key;
	private final ImageView view;
	private final Bitmap bitmap;

	ListImageSetter(ListImageLoader loader, String key, ImageView view, Bitmap bitmap) {
		this.loader = loader;
		this.key = key;
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		if (key.equals(loader.requested.get(view))) {
			view.setImageBitmap(bitmap);
		}
	}
}
