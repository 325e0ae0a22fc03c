package com.cytaren.app.floating.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.cytaren.app.floating.EdgeTabActivity;
import com.cytaren.app.floating.util.DisplayUtils;
import com.cytaren.app.floating.util.FloatUtils;
import com.cytaren.app.floating.util.TabImages;

/**
 * The floating tab: a window on the left (edge 1) or right (edge 2) screen edge. A tap opens
 * EdgeTabActivity on that edge; dragging moves the tab up or down and saves its position.
 */
public class TabWindow extends ImageView {

	/** True while the tab is off the screen. */
	public static boolean hidden = false;
	/** {x, vertical centre} in use; null = read the saved one at the next show. */
	private static int[] position;

	public final int edge;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams params;
	private boolean added = false;
	private float downY;
	private int downTop;
	private boolean moved;

	public TabWindow(Context context, int edge) {
		super(context);
		this.edge = edge;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		setBackgroundDrawable(new BitmapDrawable(context.getResources(), TabImages.getBitmap(context, edge == 2 ? 3 : 1)));
		params = new WindowManager.LayoutParams();
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.TOP | (edge == 2 ? Gravity.RIGHT : Gravity.LEFT);
		params.width = DisplayUtils.dip2px(context, 40);
		params.height = DisplayUtils.dip2px(context, 80);
	}

	/** The next show places the tab at the saved position again. */
	public static void resetPosition() {
		position = null;
	}

	public void show() {
		if (position == null) {
			position = FloatUtils.getTabPosition(getContext());
		}
		params.x = position[0];
		params.y = position[1] - params.height / 2;
		try {
			if (added) {
				windowManager.updateViewLayout(this, params);
			} else {
				windowManager.addView(this, params);
				added = true;
			}
			hidden = false;
		} catch (WindowManager.BadTokenException e) {
			// No permission to draw over other apps.
			e.printStackTrace();
		}
	}

	public void hide() {
		if (added) {
			windowManager.removeView(this);
			added = false;
		}
		hidden = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getRawY();
			downTop = params.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getRawY() - downY);
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
				moved = true;
			}
			if (moved && added) {
				params.y = downTop + dy;
				windowManager.updateViewLayout(this, params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (moved) {
				position = new int[] { params.x, params.y + params.height / 2 };
				FloatUtils.saveTabPosition(getContext(), position[0], position[1]);
			} else {
				performClick();
			}
			break;
		}
		return true;
	}

	/** Opens the panel on this edge, once until it is destroyed. */
	@Override
	public boolean performClick() {
		super.performClick();
		if (!EdgeTabActivity.created) {
			EdgeTabActivity.created = true;
			Intent intent = new Intent(getContext(), EdgeTabActivity.class);
			intent.putExtra("l", edge);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
		return true;
	}
}
