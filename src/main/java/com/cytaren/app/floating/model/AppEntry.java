package com.cytaren.app.floating.model;

/**
 * One entry of the edge panel: an installed app (package and class set) or, with the name only,
 * one of EntryManager's default entries.
 */
public class AppEntry {

	public String name;
	public String packageName;
	public String className;
}
