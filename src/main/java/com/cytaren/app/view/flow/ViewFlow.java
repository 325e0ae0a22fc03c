/*
 * Lays each built page at its position times the width on one wide strip and shows a page by
 * scrolling the group to that offset. pages maps adapter positions to child views and is kept in
 * step with currentPage and sideBuffer by buildPages, which is called after either changes. A drag
 * scrolls directly within the strip. A release picks a page by fling speed or by the nearest
 * centre and animates there with the Scroller, whose steps computeScroll applies while drawing.
 * Each scroll change redraws the attached indicator.
 */
package com.cytaren.app.view.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Scroller;

import com.cytaren.appwyq.R;

/**
 * Shows the adapter's views side by side as pages a screen wide; a horizontal swipe moves one
 * page. Pages further than the side buffer from the current one are not kept built.
 */
public class ViewFlow extends ViewGroup {

	private Adapter adapter;
	private final SparseArray<View> pages = new SparseArray<View>();
	private int currentPage;
	private int sideBuffer;
	private ViewFlowIndicatorCircle indicator;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downX;
	private float lastX;
	private boolean dragging;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myViewFlow);
		sideBuffer = a.getInt(R.styleable.myViewFlow_sidebuffer, 2);
		a.recycle();
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		// A fling needs four times the platform minimum velocity; slower releases use the
		// nearest-page rule.
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 4;
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// The old adapter's pages are dropped before setSelection(0) builds the new ones. With no
		// items, currentPage clamps to 0 and nothing is built.
		removeAllViews();
		pages.clear();
		setSelection(0);
	}

	public void setFlowIndicator(ViewFlowIndicatorCircle indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	/** Pages kept built on each side of the current one */
	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		buildPages();
	}

	/** Shows the page at once, without scrolling to it. */
	public void setSelection(int position) {
		scroller.forceFinished(true);
		// Example: 7 with 5 pages shows page 4. Before layout getWidth() is 0, and onLayout
		// scrolls to the page later because the scroller was force-finished.
		currentPage = Math.max(0, Math.min(position, getCount() - 1));
		buildPages();
		scrollTo(currentPage * getWidth(), 0);
	}

	int getCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	int getCurrentPage() {
		return currentPage;
	}

	private void buildPages() {
		for (int position = 0; position < getCount(); position++) {
			View page = pages.get(position);
			// With sideBuffer 2 and currentPage 5, positions 3 to 7 are built and the others
			// removed. Pages get no convertView, so a rebuilt page is a new view.
			boolean kept = Math.abs(position - currentPage) <= sideBuffer;
			if (kept && page == null) {
				page = adapter.getView(position, null, this);
				pages.put(position, page);
				addView(page);
			} else if (!kept && page != null) {
				pages.remove(position);
				removeView(page);
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each page is measured exactly as wide as the group, and the tallest page sets the
			// height unless the spec fixes it.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < pages.size(); i++) {
			View page = pages.valueAt(i);
			// Pages are placed by adapter position, not child order, because addView appends them
			// in whatever order they were built.
			int left = pages.keyAt(i) * width;
			page.layout(left, 0, left + width, page.getMeasuredHeight());
		}
		// After a resize this re-aligns to the current page, but it leaves a running snap
		// animation alone.
		if (scroller.isFinished()) {
			scrollTo(currentPage * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			// Catches up with a page scroll not yet drawn; one still running takes the touch
			computeScroll();
			// Returning true steals the touch from the pages, so the rest of the gesture goes to
			// onTouchEvent.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Past the slop the gesture is taken over, and lastX tracks the finger so onTouchEvent
			// moves from here.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				lastX = event.getX();
			}
			break;
		default:
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves the strip by the finger's travel since the last event, bounded to the first
			// and last page; dragging right shows earlier pages.
			int x = Math.round(getScrollX() + lastX - event.getX());
			scrollTo(Math.max(0, Math.min(x, (getCount() - 1) * getWidth())), 0);
			lastX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int page;
			// Positive velocity is a swipe to the right, back one page. On a slow release with
			// width 1000 and scrollX 2600, the nearest page is (2600+500)/1000 = 3.
			if (velocity > minFlingVelocity) {
				page = currentPage - 1;
			} else if (velocity < -minFlingVelocity) {
				page = currentPage + 1;
			} else {
				page = (getScrollX() + getWidth() / 2) / Math.max(1, getWidth());
			}
			// The target stays within one page of the current one, so even a long drag moves only
			// one page.
			snapToPage(Math.max(currentPage - 1, Math.min(page, currentPage + 1)));
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		currentPage = Math.max(0, Math.min(page, getCount() - 1));
		buildPages();
		int dx = currentPage * getWidth() - getScrollX();
		// The duration is twice the distance in ms, capped at 500: 200 px takes 400 ms, and 300 px
		// takes 500.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(Math.abs(dx) * 2, 500));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Each frame takes the Scroller's position, and postInvalidate asks for another frame
		// until the scroll finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (indicator != null) {
			indicator.invalidate();
		}
	}
}
