/*
 * Draws a light grey full ring, then two arcs that start at the top and run clockwise: the sub
 * progress in the paint colour at reduced alpha, then the main progress fully opaque over it.
 * Attributes are read once in the constructor, and each setter clamps its value and redraws.
 */
package com.cytaren.app.view.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cytaren.appwyq.R;

/**
 * A ring showing two progress values out of max: the main progress (played) in the paint colour
 * over the sub progress (buffered) in a paler shade. With fill set, both are drawn as sectors
 * inside the ring, Inside_Interval away from it.
 */
public class CircleProgress extends View {

	private final int max;
	private final boolean fill;
	private final int paintWidth;
	private final int paintColor;
	private final int insideInterval;
	private int mainProgress;
	private int subProgress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		max = a.getInteger(R.styleable.CircleProgressBar_max, 100);
		fill = a.getBoolean(R.styleable.CircleProgressBar_fill, false);
		paintWidth = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Paint_Width, (int) (3 * density));
		paintColor = a.getColor(R.styleable.CircleProgressBar_Paint_Color, 0xff2f7fd8);
		insideInterval = a.getDimensionPixelSize(R.styleable.CircleProgressBar_Inside_Interval, 0);
		a.recycle();
		paint.setStrokeWidth(paintWidth);
	}

	public void setMainProgress(int progress) {
		// Clamps into 0..max; with max 100, 130 becomes 100 and -5 becomes 0.
		mainProgress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	public void setSubProgress(int progress) {
		subProgress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring fits the smaller side from the top-left corner. Insetting by half the stroke
		// keeps the stroke inside the view: in a 100x60 view with a 3 px stroke the oval spans 1.5
		// to 58.5.
		float size = Math.min(getWidth(), getHeight());
		float inset = paintWidth / 2f;
		oval.set(inset, inset, size - inset, size - inset);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		if (fill) {
			// Sectors shrink by the whole stroke width plus the interval, so they sit inside the
			// grey ring with a gap between.
			inset = paintWidth + insideInterval;
			oval.set(inset, inset, size - inset, size - inset);
			paint.setStyle(Paint.Style.FILL);
		}
		// Keeps the colour's RGB and replaces its alpha with 0x60, about 38 percent.
		paint.setColor((paintColor & 0x00ffffff) | 0x60000000);
		// With fill, useCenter turns the arcs into pie sectors. Example: max 100 and sub 25 sweep
		// 90 degrees from -90, the top.
		canvas.drawArc(oval, -90, 360f * subProgress / max, fill, paint);
		paint.setColor(paintColor);
		canvas.drawArc(oval, -90, 360f * mainProgress / max, fill, paint);
	}
}
