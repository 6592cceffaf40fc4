/*
 * Stand-in for the JVM's packed memory access class, which no registry serves. Plain Java has no
 * field offsets: a field's "offset" is its number in a table this class keeps, and reads go
 * through reflection.
 */
package com.ibm.jvm.packed.reflect;

import com.ibm.jvm.packed.PackedObject;

import java.util.ArrayList;
import java.util.List;

public final class PackedUnsafe {

	private static final PackedUnsafe UNSAFE = new PackedUnsafe();

	private final List<PackedField> fields = new ArrayList<>();

	private PackedUnsafe() {
	}

	public static PackedUnsafe getUnsafe() {
		return UNSAFE;
	}

	public synchronized long fieldOffset(PackedField field) {
		int index = fields.indexOf(field);
		if (index < 0) {
			fields.add(field);
			index = fields.size() - 1;
		}
		return index;
	}

	public Object getObject(Object owner, long offset) {
		PackedField f;
		synchronized (this) {
			f = fields.get((int) offset);
		}
		try {
			return f.getField().get(owner);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public <T extends PackedObject> T getNestedPackedObject(PackedObject owner, long offset, Class<T> type) {
		return type.cast(getObject(owner, offset));
	}

	/** The nested packed array in the field: a packed array as held, or a view over a Java array. */
	public PackedObject getNestedPackedArray(PackedObject owner, long offset, Class<?> type, int length) {
		Object value = getObject(owner, offset);
		if (value == null || value instanceof PackedObject) {
			return (PackedObject) value;
		}
		PackedObject[] array = (PackedObject[]) value;
		if (length >= 0 && length < array.length) {
			array = java.util.Arrays.copyOf(array, length);
		}
		return new PackedArray<PackedObject>(array);
	}
}
