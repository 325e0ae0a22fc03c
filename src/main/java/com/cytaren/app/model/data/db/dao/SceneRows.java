/*
 * Same static holders as LocalRows: a count, a row list and selection arguments.
 */
package com.cytaren.app.model.data.db.dao;

import java.util.List;

public final class SceneRows {
	
	public static int count;
	public static List rows;
	public static String[] whereArgs;
}
