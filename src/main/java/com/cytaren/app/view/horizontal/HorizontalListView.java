/*
 * Scrolls by rebuilding the children on each layout. offset is the scroll position; onLayout
 * returns every child to recycled, then gets views from the adapter for the positions starting
 * before the right edge, from offset / itemStep on, and places each at position times itemStep
 * minus offset. Drags and flings only change offset through scrollToOffset, which clamps it and
 * requests layout, and computeScroll feeds fling positions through the same path. itemStep is
 * measured from item 0 and reset when the adapter or its data changes. Dividers are painted after
 * the children, in each item's trailing gap.
 */
package com.cytaren.app.view.horizontal;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.cytaren.appwyq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list scrolling horizontally; the items are taken to be of equal width, the width of the first.
 * A tap on an item calls the OnItemClickListener with the item's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final Drawable divider;
	private final int dividerWidth;
	/** Pixels scrolled from the first item */
	private int offset;
	/** Item width plus divider, 0 until an item is measured */
	private int itemStep;
	private final List<View> recycled = new ArrayList<View>();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;

	/**
	 * Resetting itemStep makes the next layout remeasure item 0, since new data may change its
	 * width; offset is kept and clamped again there.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemStep = 0;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalListView);
		divider = a.getDrawable(R.styleable.HorizontalListView_android_divider);
		dividerWidth = a.getDimensionPixelSize(R.styleable.HorizontalListView_dividerWidth,
				divider == null ? 0 : Math.max(0, divider.getIntrinsicWidth()));
		a.recycle();
		setWillNotDraw(false);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollToOffset(offset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// This flings the offset, not the view's scroll. The velocity is negated because a
				// leftward fling should raise the offset, and the result is bounded to
				// 0..getMaxOffset().
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, getMaxOffset(), 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Finds the child under the tap by x. Child i is adapter position first + i
				// because onLayout adds children in position order from there.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = getFirstVisiblePosition() + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// Views built by the old adapter are not handed to the new one: both the children and
		// recycled are cleared.
		removeAllViewsInLayout();
		recycled.clear();
		offset = 0;
		itemStep = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	public int getFirstVisiblePosition() {
		// Example: itemStep 120 and offset 250 give position 2, which starts 10 px left of the
		// view.
		return itemStep == 0 ? 0 : offset / itemStep;
	}

	@Override
	public int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	private int getMaxOffset() {
		// The last item has no trailing divider. With 10 items, step 120, divider 10 and width
		// 480, the maximum is 1200-10-480 = 710.
		return Math.max(0, getCount() * itemStep - dividerWidth - getWidth());
	}

	private void scrollToOffset(int newOffset) {
		offset = Math.max(0, Math.min(newOffset, getMaxOffset()));
		requestLayout();
		invalidate();
	}

	/** Gets the item view, reusing a recycled one, measured to the given height spec */
	private View obtainView(int position, int heightMeasureSpec) {
		// Recycled views are reused oldest first, one per call; an empty list passes null so the
		// adapter makes a new view.
		View view = adapter.getView(position, recycled.isEmpty() ? null : recycled.remove(0), this);
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(generateDefaultLayoutParams());
		}
		// An unspecified width lets each item report its natural width.
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
		return view;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// With an exact height no item is built. Otherwise item 0, measured without limits, sets
		// the wanted height and then goes to recycled for reuse.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && getCount() > 0) {
			View view = obtainView(0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
			recycled.add(view);
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Every layout starts with no children: all current ones go to recycled first, then one
		// view per visible position is obtained.
		for (int i = 0; i < getChildCount(); i++) {
			recycled.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Items may be at most the list's height.
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST);
		// Only the first layout after a reset measures item 0. Every item is then stepped by that
		// width plus the divider, whatever its own width.
		if (itemStep == 0) {
			View first = obtainView(0, heightSpec);
			itemStep = first.getMeasuredWidth() + dividerWidth;
			recycled.add(first);
			// An offset kept from before may exceed the new range.
			offset = Math.max(0, Math.min(offset, getMaxOffset()));
		}
		for (int position = getFirstVisiblePosition(); position < count; position++) {
			int x = position * itemStep - offset;
			// Stops at the first item that starts at or past the right edge; an item that
			// overhangs the edge is still added.
			if (x >= getWidth()) {
				break;
			}
			View child = obtainView(position, heightSpec);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider != null && dividerWidth > 0) {
			for (int i = 0; i < getChildCount() - 1; i++) {
				// Each divider sits after child i at its left plus itemStep minus dividerWidth,
				// which meets the child's end only if the child has item 0's width. The last child
				// gets no divider.
				int x = getChildAt(i).getLeft() + itemStep - dividerWidth;
				divider.setBounds(x, 0, x + dividerWidth, getHeight());
				divider.draw(canvas);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each fling step goes through scrollToOffset: its requestLayout rebuilds the
			// children, and its invalidate brings the next step.
			scrollToOffset(scroller.getCurrX());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Items get no touches; a tap reaches the OnItemClickListener
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// onDown returns true, so the detector keeps receiving the rest of the gesture.
		return gestureDetector.onTouchEvent(event);
	}
}
