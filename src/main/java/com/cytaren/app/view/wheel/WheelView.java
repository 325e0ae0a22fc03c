/*
 * Shows adapter items on a vertical wheel whose position is currentItem plus a pixel offset.
 * moveBy turns drag pixels into whole item steps whenever the offset passes half an item,
 * selecting the new item and notifying listeners as it goes. On release a Scroller fling only
 * computes a distance, which moveBy applies at once; settle then animates the leftover offset to
 * zero, frame by frame through computeScroll. Cyclic wheels wrap indexes; others stop at the ends.
 */
package com.cytaren.app.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items; the one in the middle band is selected. Dragging or flinging
 * picks an item and tells the listeners.
 */
public class WheelView extends View {

	/** Text size in pixels */
	public int textSize = 24;

	private ArrayWheelAdapter adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();

	/** Pixels the items are drawn below their rest position while dragging or settling */
	private int offset;
	private float lastY;
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable background;
	private final Drawable centerBand;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
		background = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerBand = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * Replacing the adapter goes back to the first item without telling listeners and stops any
	 * settling animation.
	 */
	public void setAdapter(ArrayWheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void addChangedListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Cyclic wheels wrap, so -1 with 12 items becomes (-1 % 12 + 12) % 12 = 11; others clamp
		// to 0..count-1.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		scroller.forceFinished(true);
		offset = 0;
		select(index);
		invalidate();
	}

	private int getCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight() {
		return textSize * 2;
	}

	/**
	 * Listeners hear only real changes; selecting the current item again sends nothing.
	 */
	private void select(int index) {
		if (index != currentItem) {
			currentItem = index;
			for (OnWheelChangedListener listener : listeners) {
				listener.onItemChanged(index);
			}
		}
	}

	/**
	 * Moves the items by dy pixels, selecting the item that passes the middle.
	 * @return the pixels actually moved, less than dy at the ends of a non-cyclic wheel
	 */
	private int moveBy(int dy) {
		int count = getCount();
		int itemHeight = getItemHeight();
		int start = offset;
		int index = currentItem;
		int steps = 0;
		// With items 48 px tall, offset 0 and dy 30 give offset 30, past half an item, so the
		// previous item takes the middle with offset -18, and the return is 48 - 18 - 0 = 30.
		offset += dy;
		while (offset > itemHeight / 2 && (cyclic || index > 0)) {
			index = (index - 1 + count) % count;
			offset -= itemHeight;
			steps++;
		}
		while (offset < -itemHeight / 2 && (cyclic || index < count - 1)) {
			index = (index + 1) % count;
			offset += itemHeight;
			steps--;
		}
		// At the first or last item of a non-cyclic wheel the offset cannot go past the end, so
		// the return comes out smaller than dy.
		if (!cyclic && ((index == 0 && offset > 0) || (index == count - 1 && offset < 0))) {
			offset = 0;
		}
		select(index);
		invalidate();
		return steps * itemHeight + offset - start;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = resolveSize(textSize * 6, widthMeasureSpec);
		setMeasuredDimension(width, resolveSize(getItemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int itemHeight = getItemHeight();
		int centerY = height / 2;
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		centerBand.setBounds(0, centerY - itemHeight / 2, width, centerY + itemHeight / 2);
		centerBand.draw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		paint.setTextSize(textSize);
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// One extra row on each side covers rows shifted in by the offset: for height 240, items
		// 48 px and offset 0, i runs from floor(-2.5) - 1 = -4 to ceil(2.5) + 1 = 4.
		int first = (int) Math.floor((-centerY - offset) / (float) itemHeight) - 1;
		int last = (int) Math.ceil((height - centerY - offset) / (float) itemHeight) + 1;
		for (int i = first; i <= last; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			int y = centerY + i * itemHeight + offset;
			// Only the item whose centre lies within half an item of the middle is drawn black.
			paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.BLACK : 0xff666666);
			canvas.drawText(adapter.getItem(index), width / 2f, y + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An empty wheel ignores touches, which also keeps moveBy from taking a remainder by zero.
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch ends the settling at once
			scroller.forceFinished(true);
			// Any offset left from an unfinished settle is dropped, so the wheel jumps to rest
			// under the finger.
			offset = 0;
			lastY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			moveBy((int) (event.getY() - lastY));
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; the wide fling bounds keep the final distance from
			// being clipped.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// The item is chosen now; only the motion up to it is animated
			scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
			int distance = scroller.getFinalY();
			scroller.forceFinished(true);
			// Drawn where the finger left it, then eased into place
			offset -= moveBy(distance);
			settle();
			break;
		}
		return true;
	}

	/** Animates the remaining offset back to the rest position */
	private void settle() {
		lastScrollY = 0;
		// The scroll runs from 0 by -offset over 400 ms; computeScroll adds each change in
		// getCurrY to offset, so it ends at exactly 0.
		scroller.startScroll(0, 0, 0, -offset, 400);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			offset += scroller.getCurrY() - lastScrollY;
			lastScrollY = scroller.getCurrY();
			invalidate();
		}
	}
}
