/*
 * Stand-in for the JVM's packed object base class, which no registry serves. Plain Java has no
 * packed storage: a packed object here is an ordinary object, and its packed data is its primitive
 * fields (with those of nested packed fields inline), written big-endian in declaration order from
 * the topmost class down. It lives beside the packed.reflect stand-in, whose members take and
 * return it.
 */
package com.ibm.jvm.packed;

import com.ibm.jvm.packed.reflect.PackedArray;
import com.ibm.jvm.packed.reflect.PackedField;
import com.ibm.jvm.packed.reflect.PackedUnsafe;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class PackedObject {

	protected PackedObject() {
	}

	/** A packed array type: a subclass of {@link PackedArray}. */
	public static boolean isPackedArray(Class<?> clazz) {
		return PackedArray.class.isAssignableFrom(clazz);
	}

	/** True when the type (or the element type of an array) holds object references. */
	public static boolean isMixedPacked(Class<?> clazz) {
		if (clazz.isArray()) {
			return isMixedPacked(clazz.getComponentType());
		}
		if (isPackedArray(clazz)) {
			Class<?> component = PackedArray.getComponentType(clazz);
			return component != null && isMixedPacked(component);
		}
		for (PackedField f : fields(clazz)) {
			Class<?> type = f.getType();
			if (!type.isPrimitive() && (!f.isNestedPacked() || isMixedPacked(type))) {
				return true;
			}
		}
		return false;
	}

	public boolean isPackedArray() {
		return isPackedArray(getClass());
	}

	/** Plain Java objects live on the heap: never native. */
	public boolean isNativePacked() {
		return false;
	}

	public long getPackedDataSize() {
		return packedData().length;
	}

	/** Copies packed data from offset into buffer; returns the number of bytes copied (-1 past the end). */
	public int writePackedDataToByteArray(long offset, byte[] buffer, int bufferOffset, int length) {
		byte[] data = packedData();
		if (offset >= data.length) {
			return -1;
		}
		int n = (int) Math.min(length, data.length - offset);
		System.arraycopy(data, (int) offset, buffer, bufferOffset, n);
		return n;
	}

	private byte[] packedData() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			writeData(this, new DataOutputStream(bytes));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static void writeData(PackedObject o, DataOutputStream out) throws IOException {
		if (o == null) {
			return;
		}
		if (o.isPackedArray()) {
			for (int i = 0; i < PackedArray.getLength(o); i++) {
				writeData(PackedArray.getPackedObject(o, i), out);
			}
			return;
		}
		PackedUnsafe us = PackedUnsafe.getUnsafe();
		for (PackedField f : fields(o.getClass())) {
			Object value = us.getObject(o, us.fieldOffset(f));
			if (value instanceof PackedObject && f.isNestedPacked()) {
				writeData((PackedObject) value, out);
			} else if (value instanceof PackedObject[] && f.isNestedPacked()) {
				for (PackedObject e : (PackedObject[]) value) {
					writeData(e, out);
				}
			} else if (f.getType() == boolean.class) {
				out.writeBoolean((Boolean) value);
			} else if (f.getType() == byte.class) {
				out.writeByte((Byte) value);
			} else if (f.getType() == char.class) {
				out.writeChar((Character) value);
			} else if (f.getType() == short.class) {
				out.writeShort((Short) value);
			} else if (f.getType() == int.class) {
				out.writeInt((Integer) value);
			} else if (f.getType() == long.class) {
				out.writeLong((Long) value);
			} else if (f.getType() == float.class) {
				out.writeFloat((Float) value);
			} else if (f.getType() == double.class) {
				out.writeDouble((Double) value);
			}
		}
	}

	/** Instance fields of the class and its superclasses below PackedObject, topmost first. */
	private static List<PackedField> fields(Class<?> clazz) {
		List<PackedField> list = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != PackedObject.class && c != PackedArray.class; c = c.getSuperclass()) {
			List<PackedField> own = new ArrayList<>();
			for (PackedField f : PackedField.getDeclaredFields(c)) {
				if ((f.getModifiers() & Modifier.STATIC) == 0) {
					own.add(f);
				}
			}
			list.addAll(0, own);
		}
		return list;
	}
}
