package com.cytaren.app.model.file;

import java.util.Collections;
import java.util.List;

/**
 * List记录按照某个字段进行排序
 */
public final class ListSorter {
	/**
	 * 只按照一个字段进行排列
	 * @param list 列表
	 * @param byColumn 返回Integer的get方法名
	 */
	public final void sortByField(List list, String byColumn) {
		// The getter must return Integer. Values are compared numerically in ascending order.
		Collections.sort(list, new IntMethodComparator(this, byColumn));
	}
	
	/**
	 * 按照一个字段的正序或逆序进行排列
	 * @param list 列表
	 * @param byColumn get方法名
	 * @param order "desc"为逆序，否则为正序
	 */
	public final void sortByFieldOrder(List list, String byColumn, String order) {
		// Values are compared by their toString, so numbers sort as text: "10" comes before "9".
		Collections.sort(list, new MethodComparator(this, byColumn, order));
	}
	
}
