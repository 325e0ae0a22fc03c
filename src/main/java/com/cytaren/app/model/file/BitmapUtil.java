/*
 * Bitmap helpers: clipping an image to a rounded shape, decoding a file at reduced size, and a 3x3
 * weighted blur. The methods share no state. roundBitmap and decodeSampledFile print exceptions
 * and return null, while blurBitmap lets them propagate.
 */
package com.cytaren.app.model.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

/**
 * 图片工具
 */
public final class BitmapUtil {
	/**
	 * 将图片圆形化
	 * @param bitmap 原图片
	 * @return 处理后的图片
	 */
	public static Bitmap roundBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if (bitmap != null) {
			try {
				// The new ARGB_8888 bitmap keeps an alpha channel, so pixels outside the rounded
				// shape stay transparent.
				Bitmap target = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(target);

				final int color = 0xff424242;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				final RectF rectF = new RectF(rect);
				// The corner radius is half the width, taken by integer division before widening
				// to float. A 100x100 image becomes a circle of radius 50, and a 101-pixel-wide
				// image also uses radius 50.
				final float roundPx = bitmap.getWidth() / 2;
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

				// SRC_IN keeps the source bitmap's pixels only where the mask just drawn is
				// opaque, so the picture takes the rounded shape.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(bitmap, rect, rect, paint);
				output = target;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return output;
	}

	/**
	 * 将文件转化为图片
	 * @return 解码后的图片
	 */
	public static Bitmap decodeSampledFile(File file, int reqWidth, int reqHeight) {
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		Bitmap destBitmap = null;
		try {
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			String imagePath = file.getAbsolutePath();
			
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// With inJustDecodeBounds set, this pass only fills outWidth and outHeight and
			// allocates no pixels. It reads the file by path and leaves the buffered stream
			// untouched.
			BitmapFactory.decodeFile(imagePath, options);

			// Calculate inSampleSize
			options.inSampleSize = 1;

			int hRatio = 1;
			int wRatio = 1;

			// Calculate ratios of height and width to requested height and width
			final int height = options.outHeight;
			final int width = options.outWidth;
			if (width != 0 && height != 0 && reqWidth != 0 && reqHeight != 0) {
				wRatio = width / reqWidth;
				hRatio = height / reqHeight;

				// The sample size is the mean of the two integer ratios. A 1000x800 image
				// requested at 100x100 gives wRatio 10, hRatio 8 and inSampleSize 9. An image
				// smaller than the request gives ratios of 0, and the decoder treats a sample size
				// below 1 as 1.
				options.inSampleSize = (wRatio + hRatio) / 2;
			}

			options.inDither = false;
			options.inPreferredConfig = Bitmap.Config.RGB_565;

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			// The real decode reads the still-unread buffered stream, using the sample size and
			// RGB_565 set above.
			destBitmap = BitmapFactory.decodeStream(bis, null, options);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return destBitmap;
	}

	/**
	 * 将图片模糊化
	 * @param bitmap 原图片
	 * @return 处理后的图片
	 */
	public static Bitmap blurBitmap(Bitmap bitmap) {
		// 高斯矩阵
		int[] gauss = new int[] { 1, 2, 1, 2, 4, 2, 1, 2, 1 };

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		int pixel = 0;
		int newR = 0;
		int newG = 0;
		int newB = 0;

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Neighbours are read from this copy, so pixels already blurred don't feed the next ones.
		int[] source = pixels.clone();

		int idx = 0;
		// 对图片进行模糊处理，边界像素不做处理
		for (int i = 1, length = height - 1; i < length; i++) {
			// Row 0, row height-1, column 0 and column width-1 are skipped, so those border pixels
			// keep their original colours.
			for (int k = 1, len = width - 1; k < len; k++) {
				idx = 0;
				for (int m = -1; m <= 1; m++) {
					for (int n = -1; n <= 1; n++) {
						// Kernel weights are applied row by row with idx 0 to 8: the centre pixel
						// weighs 4, the edge neighbours 2 and the corners 1.
						pixel = source[(i + m) * width + k + n];
						int r = Color.red(pixel);
						int g = Color.green(pixel);
						int b = Color.blue(pixel);

						// 求r、g、b的总和
						newR += (r * gauss[idx]);
						newG += (g * gauss[idx]);
						newB += (b * gauss[idx]);
						idx++;
					}
				}

				// 除去缩放之后的r、g、b
				int divisor = gauss[0] + gauss[1] + gauss[2] + gauss[3]
						+ gauss[4] + gauss[5] + gauss[6] + gauss[7] + gauss[8];
				// The weights sum to 16, so a uniform red of 200 gives 200*16/16 = 200 and stays
				// unchanged. The clamp keeps each channel within 0..255.
				newR /= divisor;
				newG /= divisor;
				newB /= divisor;
				pixels[i * width + k] = Color.argb(255,
						Math.min(255, Math.max(0, newR)),
						Math.min(255, Math.max(0, newG)),
						Math.min(255, Math.max(0, newB)));

				// The sums are declared outside the loops, so they must be reset before the next
				// pixel's nine neighbours are added.
				newR = 0;
				newG = 0;
				newB = 0;
			}
		}

		// The result is RGB_565, so any source alpha is dropped and colours are stored at reduced
		// precision.
		blurred.setPixels(pixels, 0, width, 0, 0, width, height);

		return blurred;
	}
}
