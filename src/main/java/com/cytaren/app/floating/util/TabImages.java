package com.cytaren.app.floating.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Images of the floating tab, drawn in code: 1 tab on the left edge, 2 close button on the left
 * edge, 3 tab on the right edge, 4 close button on the right edge. The side that touches the
 * screen edge is square, the other side round.
 */
public class TabImages {

	public static Bitmap getBitmap(Context context, int index) {
		int w = DisplayUtils.dip2px(context, 20);
		int h = DisplayUtils.dip2px(context, 40);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		boolean close = index == 2 || index == 4;
		boolean right = index == 3 || index == 4;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(close ? Color.rgb(0xC6, 0x28, 0x28) : Color.rgb(0x1E, 0x88, 0xE5));
		float r = w;
		RectF rect = right ? new RectF(0, 0, w + r, h) : new RectF(-r, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		paint.setTextSize(w * 0.9f);
		paint.setTextAlign(Paint.Align.CENTER);
		String mark = close ? "×" : (right ? "‹" : "›");
		canvas.drawText(mark, w / 2f, h / 2f - (paint.ascent() + paint.descent()) / 2, paint);
		return bitmap;
	}
}
