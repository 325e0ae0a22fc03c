package com.cytaren.app.floating.util;

/**
 * Names shared by the floating tab: its preferences, the watcher thread and the class-name split.
 */
public class FloatConstants {

	/** Preferences file of the floating tab. */
	public static final String prefsName = "floating";
	/** Screen width seen when the tab position was saved. */
	public static final String screenWidthKey = "screen_width";
	/** "mode,edge" of the last tab created; absent until a tab was set up. */
	public static final String configKey = "config";
	public static final String tabXKey = "tab_x";
	/** Vertical centre of the tab. */
	public static final String tabYKey = "tab_y";
	/** Name of WatchService's background thread. */
	public static final String threadName = "floating-watch";
	/** Regex for String.split that cuts a full class name at its dots. */
	public static final String classSeparator = "\\.";
}
