package com.cytaren.app.view.path;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.cytaren.app.model.constants.AppConstants;

import java.lang.reflect.Method;

/**
 *
 * ListView whose header image stretches when pulled down and springs back on release,
 * like the effect in Path
 *
 */
public class PathListView extends ListView {

	/** Initial height of the album image*/
	private int initHeight;
	/** Touch position on Y-axis when the ACTION_DOWN param called*/
	private float downY;
	/** Touch position on Y-axis when the ACTION_MOVE param called*/
	private float moveY;
	/** Whether the touch had been released*/
	private boolean released;
	/** Header view of the ListView*/
	private View headerView;
	/** Album image*/
	private ImageView albumView;
	/** Scroller used to animate the image back to its initial height*/
	private Scroller scroller;
	private Context mContext;


	public PathListView(Context context) {
		super(context);
		this.mContext=context;
	}

	public PathListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
	}

	public PathListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext=context;
	}

	/**
	 * Call before touch handling starts; the touch and scroll code below read headerView and
	 * albumView.
	 */
	public final void setHeader(View child, ImageView aboveListViewImage) {
		addHeaderView(child);
		this.headerView = child;
		this.albumView = aboveListViewImage;
	}

	/**
	 * It is used to implement scrolling, it will be called when computing scrolls
	 */
	@Override
	public void computeScroll() {
		// Relies on scroller, which is created in onFinishInflate. Each animation step moves the
		// image's bottom edge to the current animated Y.
		if (this.scroller.computeScrollOffset()) {
			int scrollY = this.scroller.getCurrY();
			this.albumView.layout(0, 0, AppConstants.screenWidth, scrollY);
			this.invalidate();

			// Layout params change only while the release animation runs (its final step included)
			// and the height has not dropped below initHeight.
			if (this.released && scrollY >= this.initHeight) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, scrollY);
				this.albumView.setLayoutParams(params);
			}
		}
	}

	/**
	 * To process different motion event
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		// While the spring-back animation is running, events skip the stretch tracking below and
		// go straight to onTouchEvent.
		if (!this.scroller.isFinished()) {
			return super.onTouchEvent(ev);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The height at the start of the gesture is the base the stretch grows from and the
			// target the release animation returns to.
			this.initHeight = this.albumView.getHeight();
			this.downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			this.moveY = ev.getY();

			// Stretch only while the header is visible and sits at the top of the list.
			if (this.headerView.isShown() && this.headerView.getTop() >= 0) {

				// Pull distance is damped by 2.5: a base of 300 and a 100 px pull give 340.
				int newHeight = (int) (this.initHeight + ((this.moveY - this.downY) / 2.5f));

				// Only grows above the base height, capped at AppConstants.screenWidth.
				if (newHeight > this.initHeight && newHeight <= AppConstants.screenWidth) {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, newHeight);
					this.albumView.setLayoutParams(params);
				}

				this.released = false;

			}

			break;
		case MotionEvent.ACTION_UP:
			this.released = true;
			// Animates the bottom edge from where it is back to initHeight over 500 ms; bottom 340
			// and base 300 give a delta of -40.
			this.scroller.startScroll(0, this.albumView.getBottom(), 0, this.initHeight - this.albumView.getBottom(), 500);
			this.invalidate();

			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.scroller = new Scroller(this.mContext);

		/**
		 * Using reflect  
		 * make it work for lower version SDK
		 */
		Class clazz = AbsListView.class;
		try {
			// Looked up by reflection so SDKs without the method just print a trace.
			Method method = clazz.getMethod("setOverScrollMode", new Class[] { int.class });
			method.invoke(this, new Object[] { View.OVER_SCROLL_NEVER });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Vertical overscroll distance is forced to 0, so the list itself never bounces and the
		// header stretch takes its place.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, 0, isTouchEvent);
	}
}
