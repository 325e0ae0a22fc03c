/*
 * Orders objects by the Integer returned from a public no-argument getter, looked up by name on
 * each object's own class. ListSorter.sortByField builds one per sort. Comparison is ascending,
 * and when the getter cannot be found or called, the pair compares equal.
 */
package com.cytaren.app.model.file;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 字段比较（方法名）
 */
final class IntMethodComparator implements Comparator{
	private final String getterName;//get的名称
	private final String order;//排序
	final ListSorter sorter;

	IntMethodComparator(ListSorter sorter, String getterName) {
		this.sorter = sorter;
		this.getterName = getterName;
		this.order = null;
	}

	@Override
	public final int compare(Object oA, Object oB) {
		int result = 0;

		try{
			Method mA=oA.getClass().getMethod(getterName, (Class[])null);
			Method mB=oB.getClass().getMethod(getterName, (Class[])null);

			if (order != null && "desc".equals(order)) {
				result=((Integer)mB.invoke(oB, (Object[])null)).compareTo((Integer)mA.invoke(oA, (Object[])null));
			}
			else {
				// Each value is cast to Integer, so a getter returning another type throws
				// ClassCastException out of the sort.
				result=((Integer)mA.invoke(oA, (Object[]) null)).compareTo((Integer)mB.invoke(oB, (Object[])null));
			}

		}
		catch (NoSuchMethodException e) {
			e.toString();
		} catch (IllegalAccessException e) {
			e.toString();
		} catch (InvocationTargetException e) {
			e.toString();
		}

		return result;
	}

}
