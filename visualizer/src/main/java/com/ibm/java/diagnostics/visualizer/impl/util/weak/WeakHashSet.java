package com.ibm.java.diagnostics.visualizer.impl.util.weak;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set which holds its members weakly: a member nothing else refers to drops out. Null refers to
 * nothing, so it is never held.
 */
public class WeakHashSet extends AbstractSet {

	/**
	 * Every member maps to this one value, so put returning null means the member was new.
	 */
	private static final Object PRESENT = Boolean.TRUE;

	private final WeakHashMap map = new WeakHashMap();

	public boolean add(Object o) {
		if (o == null) {
			return false;
		}
		return map.put(o, PRESENT) == null;
	}

	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	public Iterator iterator() {
		return map.keySet().iterator();
	}

	/**
	 * The count can drop between calls as members are collected.
	 */
	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
