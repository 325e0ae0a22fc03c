package com.cytaren.app.model.load.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cytaren.app.model.data.json.UrlBuilder;
import com.cytaren.app.model.file.BitmapUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Avatars and covers as Bitmaps. The argument is a full URL or a bare uploaded file name, which
 * lies under UrlBuilder.avatarUrl or coverUrl. Fetched images are kept in the app's cache dir.
 * Every call decodes a new Bitmap, so callers may recycle what they get. Avatars come back round.
 */
public final class ImageDownloader {

	private final File cacheDir;

	public ImageDownloader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	/** UI thread: the avatar from the cache, or null when it was never fetched. */
	public Bitmap getCachedIcon(String name) {
		return round(decodeCached(avatarUrl(name)));
	}

	/** UI thread: the cover from the cache, or null when it was never fetched. */
	public Bitmap getCachedCover(String name) {
		return decodeCached(coverUrl(name));
	}

	/** Worker thread: fetches the avatar again; null on failure. */
	public Bitmap downloadIcon(String name) {
		String url = avatarUrl(name);
		return fetch(url) ? round(decodeCached(url)) : null;
	}

	/** Worker thread: fetches the cover again; null on failure. */
	public Bitmap downloadCover(String name) {
		String url = coverUrl(name);
		return fetch(url) ? decodeCached(url) : null;
	}

	static String avatarUrl(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return name.startsWith("http") ? name : UrlBuilder.avatarUrl(name);
	}

	private static String coverUrl(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		return name.startsWith("http") ? name : UrlBuilder.coverUrl(name);
	}

	private static Bitmap round(Bitmap bitmap) {
		Bitmap rounded = BitmapUtil.roundBitmap(bitmap);
		if (bitmap != null && rounded != bitmap) {
			bitmap.recycle();
		}
		return rounded;
	}

	final Bitmap decodeCached(String url) {
		if (url == null) {
			return null;
		}
		File file = cacheFile(url);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** The cache file of a URL, named by the URL's MD5. */
	final File cacheFile(String url) {
		String name;
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			name = sb.toString();
		} catch (Exception e) {
			name = String.valueOf(url.hashCode());
		}
		return new File(cacheDir, name);
	}

	/**
	 * Downloads the URL into its cache file. Each thread writes its own temp file, so a partial
	 * download never replaces a cached image.
	 * 
	 * @return whether the cache file now holds the image
	 */
	final boolean fetch(String url) {
		if (url == null) {
			return false;
		}
		File file = cacheFile(url);
		File temp = new File(cacheDir, file.getName() + "."
				+ Thread.currentThread().getId() + ".temp");
		HttpURLConnection con = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			cacheDir.mkdirs();
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			in = con.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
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
			temp.delete();
		}
	}
}
