/*
 * Stand-in for the JVM's packed field reflection class, which no registry serves: a plain Java
 * field. A field is nested packed when its type is a packed type (a subclass of PackedObject other
 * than PackedObject itself) or an array of one; a field typed PackedObject is a reference.
 */
package com.ibm.jvm.packed.reflect;

import com.ibm.jvm.packed.PackedObject;

import java.lang.reflect.Field;

public final class PackedField {

	private final Field field;

	private PackedField(Field field) {
		this.field = field;
		field.setAccessible(true);
	}

	public static PackedField[] getDeclaredFields(Class<?> clazz) {
		Field[] declared = clazz.getDeclaredFields();
		PackedField[] fields = new PackedField[declared.length];
		for (int i = 0; i < declared.length; i++) {
			fields[i] = new PackedField(declared[i]);
		}
		return fields;
	}

	Field getField() {
		return field;
	}

	public String getName() {
		return field.getName();
	}

	public Class<?> getType() {
		return field.getType();
	}

	public int getModifiers() {
		return field.getModifiers();
	}

	public boolean isNestedPacked() {
		Class<?> type = field.getType();
		while (type.isArray()) {
			type = type.getComponentType();
		}
		return PackedObject.class.isAssignableFrom(type) && type != PackedObject.class;
	}

	/** Plain Java declares no array length on a field: -1, the length of the array it holds counts. */
	public int getNestedArrayLength() {
		return -1;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PackedField && ((PackedField) o).field.equals(field);
	}

	@Override
	public int hashCode() {
		return field.hashCode();
	}
}
