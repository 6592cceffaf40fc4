/*
 * Stand-in for the JVM's packed array reflection class, which no registry serves. Plain Java has
 * no packed array types, so here a packed array is an instance of this class: a subclass names its
 * element type, e.g. "class Points extends PackedArray<Point>", and a nested packed array field
 * (an array of a packed type) is seen through an instance of this class over the field's array.
 */
package com.ibm.jvm.packed.reflect;

import com.ibm.jvm.packed.PackedObject;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class PackedArray<T extends PackedObject> extends PackedObject {

	private final PackedObject[] elements;

	/** A packed array of length elements, each a new instance of the element type. */
	protected PackedArray(int length) {
		Class<?> type = getComponentType(getClass());
		elements = new PackedObject[length];
		try {
			for (int i = 0; i < length; i++) {
				java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor();
				c.setAccessible(true);
				elements[i] = (PackedObject) c.newInstance();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("cannot create elements of " + type, e);
		}
	}

	PackedArray(PackedObject[] elements) {
		this.elements = elements;
	}

	/** The element type of a packed array class (or of a Java array class); null if it names none. */
	public static Class<?> getComponentType(Class<?> clazz) {
		if (clazz.isArray()) {
			return clazz.getComponentType();
		}
		for (Class<?> c = clazz; c != null && c != PackedArray.class; c = c.getSuperclass()) {
			Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == PackedArray.class) {
				Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
				return arg instanceof Class ? (Class<?>) arg : null;
			}
		}
		return null;
	}

	public static int getLength(PackedObject array) {
		return ((PackedArray<?>) array).elements.length;
	}

	@SuppressWarnings("unchecked")
	public static <E extends PackedObject> E getPackedObject(PackedObject array, int index) {
		return (E) ((PackedArray<?>) array).elements[index];
	}
}
