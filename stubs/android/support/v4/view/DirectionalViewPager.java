// Stand-in for DirectionalViewPager (not served in this package): the support library's ViewPager
// paging horizontally or, with orientation 1, vertically, and lockable.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DirectionalViewPager extends ViewPager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation = HORIZONTAL;
	private boolean canChange = true;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Pages change only by a swipe or setCurrentItem; this pager never moves on its own.
	 */
	public void setAutoChange(boolean autoChange) {
	}

	/**
	 * VERTICAL lays the pages out top to bottom and pages by vertical swipes.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		setOverScrollMode(orientation == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
		setPageTransformer(true, orientation == VERTICAL ? new VerticalTransformer() : null);
	}

	/**
	 * false ignores swipes until paging is allowed again; setCurrentItem still works.
	 */
	public void setCanChange(boolean canChange) {
		this.canChange = canChange;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!canChange) {
			return false;
		}
		if (orientation != VERTICAL) {
			return super.onInterceptTouchEvent(event);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
		// The children get the event as it came.
		swapXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canChange) {
			return false;
		}
		return super.onTouchEvent(orientation == VERTICAL ? swapXY(event) : event);
	}

	/**
	 * Maps a vertical move onto the horizontal one ViewPager pages by (and back when applied
	 * twice): swiping up turns to the next page.
	 */
	private MotionEvent swapXY(MotionEvent event) {
		float width = getWidth();
		float height = getHeight();
		if (width > 0 && height > 0) {
			event.setLocation(event.getY() / height * width, event.getX() / width * height);
		}
		return event;
	}

	/**
	 * Moves each page from its horizontal slot into the vertical one.
	 */
	private static final class VerticalTransformer implements PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			page.setTranslationX(page.getWidth() * -position);
			page.setTranslationY(page.getHeight() * position);
		}
	}
}
