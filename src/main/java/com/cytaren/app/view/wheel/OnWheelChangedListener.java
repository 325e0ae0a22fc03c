package com.cytaren.app.view.wheel;

/**
 * Told when the selected item of a {@link WheelView} changes.
 */
public interface OnWheelChangedListener {

	/** @param position index of the item now selected */
	void onItemChanged(int position);
}
