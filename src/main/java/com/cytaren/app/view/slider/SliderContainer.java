/*
 * Draws a time picker as two horizontal bars, hours above and minutes below, each with a text
 * label and a track split at the current value into a passed part and a rest part. The hour and
 * minute fields are the only state drawing reads: touches write them and call invalidate, and
 * onDraw paints from them. setTime and getTime work on clones of the Calendar, so the date part
 * passes through while only hour and minute change.
 */
package com.cytaren.app.view.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cytaren.appwyq.R;

import java.util.Calendar;

/**
 * Picks a time of day with two sliders, hours (0-23) on the upper row and minutes (0-59) on the
 * lower one. Touching or dragging along a row sets its value.
 */
public class SliderContainer extends View {

	/**
	 * Until setTime is called, the picker starts at the time of day when the view was built.
	 */
	private Calendar time = Calendar.getInstance();
	private int hour = time.get(Calendar.HOUR_OF_DAY);
	private int minute = time.get(Calendar.MINUTE);
	/** Row being dragged: 0 hours, 1 minutes */
	private int touchedRow;

	private final int rowHeight;
	private final int labelWidth;
	private final int padding;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable track;
	private final Drawable passed;
	private final Drawable rest;

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are given in dp and turned into pixels once; at density 2 a row is 112 px tall and
		// the label column 128 px wide.
		rowHeight = (int) (56 * density);
		labelWidth = (int) (64 * density);
		padding = (int) (12 * density);
		paint.setTextSize(18 * density);
		paint.setColor(Color.BLACK);
		track = context.getResources().getDrawable(R.drawable.slider_bg);
		passed = context.getResources().getDrawable(R.drawable.slider_left);
		rest = context.getResources().getDrawable(R.drawable.slider_right);
	}

	/** Shows the hour and minute of the given time; its date is kept for getTime(). */
	public void setTime(Calendar calendar) {
		time = (Calendar) calendar.clone();
		hour = time.get(Calendar.HOUR_OF_DAY);
		minute = time.get(Calendar.MINUTE);
		invalidate();
	}

	/** @return the time given to setTime with the chosen hour and minute, seconds cleared */
	public Calendar getTime() {
		Calendar result = (Calendar) time.clone();
		result.set(Calendar.HOUR_OF_DAY, hour);
		result.set(Calendar.MINUTE, minute);
		result.set(Calendar.SECOND, 0);
		result.set(Calendar.MILLISECOND, 0);
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four label columns by two rows, e.g. 256 by 112 px at density 1, and leaves the
		// final say to the parent's measure spec.
		setMeasuredDimension(resolveSize(labelWidth * 4, widthMeasureSpec),
				resolveSize(rowHeight * 2, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawRow(canvas, 0, hour, 23, (hour < 10 ? "0" : "") + hour + "时");
		drawRow(canvas, 1, minute, 59, (minute < 10 ? "0" : "") + minute + "分");
	}

	private void drawRow(Canvas canvas, int row, int value, int max, String label) {
		int top = row * rowHeight;
		int left = labelWidth;
		int right = getWidth() - padding;
		// The value maps linearly onto the track: with density 1 and a width of 300, left is 64
		// and right 288, and hour 12 ends the passed part at 64 + 224*12/23 = 180 after integer
		// division.
		int x = left + (right - left) * value / max;
		// ascent is negative, so subtracting half of ascent plus descent centres the text
		// vertically on the row.
		canvas.drawText(label, padding, top + rowHeight / 2 - (paint.ascent() + paint.descent()) / 2, paint);
		track.setBounds(left, top + padding, right, top + rowHeight - padding);
		track.draw(canvas);
		passed.setBounds(left, top + padding, x, top + rowHeight - padding);
		passed.draw(canvas);
		rest.setBounds(x, top + padding, right, top + rowHeight - padding);
		rest.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The row is chosen only on the down event, so a drag that wanders into the other row
			// keeps changing the row it began in.
			touchedRow = event.getY() < rowHeight ? 0 : 1;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			int left = labelWidth;
			int right = getWidth() - padding;
			// The fraction is clamped to 0..1 and the divisor kept at least 1; a touch at x = 176
			// in the layout above gives 0.5, so hour 12 (11.5 rounded up) or minute 30.
			float fraction = Math.max(0, Math.min(1, (event.getX() - left) / (float) Math.max(1, right - left)));
			if (touchedRow == 0) {
				hour = Math.round(fraction * 23);
			} else {
				minute = Math.round(fraction * 59);
			}
			invalidate();
		}
		// Returning true for every event keeps the move events coming to this view.
		return true;
	}
}
