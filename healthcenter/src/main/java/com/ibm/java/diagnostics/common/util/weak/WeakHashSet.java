package com.ibm.java.diagnostics.common.util.weak;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * A set that holds its members weakly: a member nothing else refers to drops out.
 */
public class WeakHashSet<E> extends AbstractSet<E> {

	/**
	 * Backed by a WeakHashMap, so members are matched by equals and hashCode, and size and
	 * iteration can change between calls as members are collected.
	 */
	private final java.util.Set<E> backing = Collections.newSetFromMap(new WeakHashMap<E, Boolean>());

	/**
	 * A null member is not held.
	 */
	@Override
	public boolean add(E e) {
		if (e == null) {
			return false;
		}
		return backing.add(e);
	}

	@Override
	public boolean remove(Object o) {
		return backing.remove(o);
	}

	@Override
	public boolean contains(Object o) {
		return backing.contains(o);
	}

	@Override
	public Iterator<E> iterator() {
		return backing.iterator();
	}

	@Override
	public int size() {
		return backing.size();
	}
}
