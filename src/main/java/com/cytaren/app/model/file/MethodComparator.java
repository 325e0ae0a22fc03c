/*
 * Built by ListSorter.sortByFieldOrder, it orders objects by the string form of a public
 * no-argument getter's value, looked up by name on each object's class. Values compare as text, so
 * numbers do not sort numerically: "10" comes before "9". Passing "desc" reverses the order, and a
 * missing or failing getter makes the pair compare equal.
 */
package com.cytaren.app.model.file;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 字段比较（方法名）
 */
final class MethodComparator implements Comparator{
	private final String getterName;//get的名称
	private final String order;//排序
	final ListSorter sorter;

	MethodComparator(ListSorter sorter, String getterName, String order) {
		this.sorter = sorter;
		this.getterName = getterName;
		this.order = order;
	}

	@Override
	public final int compare(Object oA, Object oB) {
		int result = 0;

		try {
			Method mA = oA.getClass().getMethod(getterName, (Class[]) null);
			Method mB = oB.getClass().getMethod(getterName, (Class[]) null);

			if (order != null && "desc".equals(order)) {
				result = mB.invoke(oB, (Object[]) null).toString().compareTo(mA.invoke(oA, (Object[]) null).toString());
			}
			else {
				result = mA.invoke(oA, (Object[]) null).toString().compareTo(mB.invoke(oB, (Object[]) null).toString());
			}

		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		return result;
	}

}
