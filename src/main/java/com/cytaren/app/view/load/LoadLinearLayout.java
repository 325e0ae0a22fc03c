package com.cytaren.app.view.load;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cytaren.app.model.file.AppUtils;
import com.cytaren.appwyq.R;

/**
 * A vertical layout holding a ListView with one header row (pull_down_head, position 0) and a
 * load-more footer (pulldown_footer). Neither row reaches onItemClick.
 * Pulling the list down past the header and releasing calls {@link OnPullDownListener#onRefresh()};
 * the enabled footer coming into view calls {@link OnPullDownListener#onLoadMore()}.
 * The state methods only show a state, they never call the listener.
 */
public class LoadLinearLayout extends LinearLayout implements View.OnTouchListener,
		AbsListView.OnScrollListener {

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** Finger distance per pixel of header shown */
	private static final int RATIO = 2;

	private ListView listView;
	private View headView;
	private ImageView arrowImage;
	private ProgressBar headProgress;
	private TextView tipsText;
	private TextView lastUpdatedText;
	private View footerView;
	private TextView footerText;
	private ProgressBar footerProgress;
	private TextView loginTip;

	private OnPullDownListener listener;
	private int headHeight;
	private int state = IDLE;
	private float startY = -1;
	private boolean pullEnabled = true;
	private boolean loadMoreEnabled;
	private boolean loadingMore;

	private final Runnable loadMoreCall = new Runnable() {
		@Override
		public void run() {
			if (loadingMore && listener != null) {
				listener.onLoadMore();
			}
		}
	};

	public LoadLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		listView = new ListView(context);
		headView = inflater.inflate(R.layout.pull_down_head, listView, false);
		arrowImage = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		listView.addHeaderView(headView, null, false);
		footerView = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
		listView.setOnTouchListener(this);
		listView.setOnScrollListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loginTip = new TextView(context);
		loginTip.setText("请先登录");
		loginTip.setGravity(Gravity.CENTER);
		loginTip.setVisibility(View.GONE);
		addView(loginTip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setState(IDLE);
	}

	public ListView getListView() {
		return listView;
	}

	/** May be null: then the list neither pulls down nor loads more. */
	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** Shows the refreshing header at the top of the list. */
	public void startRefresh() {
		setState(REFRESHING);
		listView.setSelection(0);
	}

	/** Hides the refreshing header and stamps the update time. */
	public void refreshComplete() {
		setState(IDLE);
		lastUpdatedText.setText("最近更新: " + AppUtils.getCurrentDateTime());
	}

	public void enablePullDown() {
		pullEnabled = true;
	}

	public void disablePullDown() {
		pullEnabled = false;
		if (state != REFRESHING) {
			setState(IDLE);
		}
	}

	/** Shows the footer ("更多"); it loads the next page when it comes into view. */
	public void enableLoadMore() {
		if (!loadMoreEnabled) {
			listView.addFooterView(footerView, null, false);
			loadMoreEnabled = true;
		}
		prepare();
	}

	/** Removes the footer: there is no more to load. */
	public void disableLoadMore() {
		if (loadMoreEnabled) {
			listView.removeFooterView(footerView);
			loadMoreEnabled = false;
		}
		prepare();
	}

	/** Puts the footer back to idle ("更多") and ends a pending load-more. */
	public void prepare() {
		loadingMore = false;
		footerText.setText("更多");
		footerProgress.setVisibility(View.GONE);
	}

	/** Shows the "log in first" tip in place of the list. */
	public void showLoginTip() {
		listView.setVisibility(View.GONE);
		loginTip.setVisibility(View.VISIBLE);
	}

	public void hideLoginTip() {
		loginTip.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	private void setState(int newState) {
		state = newState;
		arrowImage.setVisibility(newState == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImage.setRotation(newState == RELEASE ? 180 : 0);
		headProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		tipsText.setText(newState == RELEASE ? "松开刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
		if (newState == IDLE) {
			headView.setPadding(0, -headHeight, 0, 0);
		} else if (newState == REFRESHING) {
			headView.setPadding(0, 0, 0, 0);
		}
	}

	private boolean atTop() {
		// Out of touch mode the list drops the collapsed header, so the first row can be the top
		View top = listView.getChildAt(0);
		return listView.getFirstVisiblePosition() <= 1 && (top == null || top.getTop() >= 0);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (!pullEnabled || listener == null || state == REFRESHING) {
			startY = -1;
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && atTop()) {
				startY = event.getY();
			}
			if (startY >= 0) {
				int shown = (int) (event.getY() - startY) / RATIO;
				if (shown > 0) {
					setState(shown >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, shown - headHeight, 0, 0);
				} else if (state != IDLE) {
					setState(IDLE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = state == RELEASE && event.getAction() == MotionEvent.ACTION_UP;
			startY = -1;
			if (state != IDLE) {
				setState(IDLE);
			}
			if (release) {
				// The listener's refresh shows the refreshing state itself (startRefresh)
				listener.onRefresh();
			}
			break;
		}
		return false;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (loadMoreEnabled && !loadingMore && state != REFRESHING && listener != null
				&& visibleItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
			loadingMore = true;
			footerText.setText("加载中...");
			footerProgress.setVisibility(View.VISIBLE);
			// Called after the layout pass that reported the footer, not inside it
			post(loadMoreCall);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
