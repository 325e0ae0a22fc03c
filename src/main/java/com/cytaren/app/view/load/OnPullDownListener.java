package com.cytaren.app.view.load;

/**
 * Callbacks of a {@link LoadLinearLayout}.
 */
public interface OnPullDownListener {

	/** The list was pulled down past its header and released (下拉刷新). */
	void onRefresh();

	/** The enabled load-more footer came into view (加载更多). */
	void onLoadMore();
}
