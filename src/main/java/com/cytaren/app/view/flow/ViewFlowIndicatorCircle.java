/*
 * Draws one inactive circle per page, spaced separation apart and centred in the view, then one
 * active circle whose x follows the flow's scrollX divided by its width, so it slides between dots
 * during a swipe. ViewFlow.setFlowIndicator links the two, and ViewFlow.onScrollChanged
 * invalidates this view. Radii, spacing, colours and styles come from attributes read once.
 */
package com.cytaren.app.view.flow;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cytaren.appwyq.R;

/**
 * One circle per page of a {@link ViewFlow}; the active circle follows the flow's scrolling.
 */
public class ViewFlowIndicatorCircle extends View {

	/**
	 * A style attribute of 0 means stroke and any other value means fill; active circles default
	 * to fill (1), inactive ones to stroke.
	 */
	private static final int STROKE = 0;

	private ViewFlow viewFlow;
	private final float radius;
	private final float activeRadius;
	private final float separation;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewFlowIndicatorCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myViewFlowIndicatorCircle);
		radius = a.getDimension(R.styleable.myViewFlowIndicatorCircle_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.myViewFlowIndicatorCircle_activeRadius, radius);
		separation = a.getDimension(R.styleable.myViewFlowIndicatorCircle_circleSeparation, 4 * radius);
		activePaint.setColor(a.getColor(R.styleable.myViewFlowIndicatorCircle_activeColor, 0xffffffff));
		activePaint.setStyle(a.getInt(R.styleable.myViewFlowIndicatorCircle_activeType, 1) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		inactivePaint.setColor(a.getColor(R.styleable.myViewFlowIndicatorCircle_inactiveColor, 0x88ffffff));
		inactivePaint.setStyle(a.getInt(R.styleable.myViewFlowIndicatorCircle_inactiveType, STROKE) == STROKE
				? Paint.Style.STROKE : Paint.Style.FILL);
		a.recycle();
	}

	void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		// The page count changes the wanted width, so a new measure is needed as well as a redraw.
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return viewFlow == null ? 0 : viewFlow.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float big = Math.max(radius, activeRadius);
		// Wide enough for every centre plus the larger radius at each end. With 5 pages, radius 4
		// and separation 16, that is 4*16+8 = 72 px before padding.
		int width = (int) (Math.max(0, getCount() - 1) * separation + 2 * big) + getPaddingLeft() + getPaddingRight();
		int height = (int) (2 * big) + 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Centres the row of dots horizontally; padding does not shift it.
		float startX = (getWidth() - (count - 1) * separation) / 2;
		float centerY = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(startX + i * separation, centerY, radius, inactivePaint);
		}
		// Before the flow is laid out its width is 0, so the page index places the dot and no
		// division by zero happens. A scrollX of 1500 with width 1000 puts it halfway between dots
		// 1 and 2.
		float page = viewFlow.getWidth() == 0 ? viewFlow.getCurrentPage()
				: viewFlow.getScrollX() / (float) viewFlow.getWidth();
		canvas.drawCircle(startX + page * separation, centerY, activeRadius, activePaint);
	}
}
