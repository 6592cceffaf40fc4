package com.bowstreet.services.base;

/** Test heap: model data of a Portlet Factory model. */
public class TaggedData {
	/**
	 * The array length sets each instance's size, which is the only thing that differs between
	 * instances.
	 */
	final byte[] data;

	public TaggedData(int size) {
		data = new byte[size];
	}
}
