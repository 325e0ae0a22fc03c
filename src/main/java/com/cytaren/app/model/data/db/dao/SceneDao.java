/*
 * Holds one static String array shared by every caller; null until assigned.
 */
package com.cytaren.app.model.data.db.dao;

public final class SceneDao {

	public static String[] selectionArgs;
}
