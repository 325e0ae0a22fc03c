package com.cytaren.app.view.wheel;

/**
 * The items of a {@link WheelView}, taken from a String array.
 */
public class ArrayWheelAdapter {

	private final String[] items;
	/** Longest text shown per item, 0 for no limit */
	private final byte maxLength;

	public ArrayWheelAdapter(String[] items, byte maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	public String getItem(int index) {
		String item = items[index];
		return (maxLength > 0 && item.length() > maxLength) ? item.substring(0, maxLength) : item;
	}
}
