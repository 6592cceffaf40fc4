/* Stand-in for the J9 DDR node.js support (not served by any registry): what a value of the heap is. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public class Objects {
	protected Objects() {
	}

	public static boolean IsSmi(V8Pointer p) {
		return (p.getAddress() & 1) == 0;
	}

	/** A tagged pointer whose map is a map (a map's map is the meta map, which is its own map). */
	public static boolean isHeapObject(V8Pointer p) {
		if (p == null || p.isNull() || IsSmi(p)) {
			return false;
		}
		try {
			long map = p.field(Layout.HeapObject.kMapOffset);
			if ((map & 1) == 0) {
				return false;
			}
			long meta = Mem.ptr(map - Layout.kHeapObjectTag);
			return (meta & 1) == 1 && Mem.ptr(meta - Layout.kHeapObjectTag) == meta;
		} catch (CorruptDataException e) {
			return false;
		}
	}

	public static long getMapAddress(V8Pointer p) throws CorruptDataException {
		return p.field(Layout.HeapObject.kMapOffset);
	}

	public static int getInstanceType(V8Pointer p) throws CorruptDataException {
		return Mem.i32(getMapAddress(p) - Layout.kHeapObjectTag + Layout.Map.kInstanceTypeOffset);
	}

	/** Bytes the object takes on the heap. */
	public static long size(V8Pointer p) throws CorruptDataException {
		long map = getMapAddress(p);
		int size = Mem.i32(map - Layout.kHeapObjectTag + Layout.Map.kInstanceSizeOffset);
		if (size > 0) {
			return size;
		}
		int type = getInstanceType(p);
		if (type < Layout.InstanceTypes.FIRST_NONSTRING_TYPE) {
			long rep = type & Layout.Object.kStringRepresentationMask;
			if (rep != Layout.StringTags.kSeqStringTag) {
				return rep == Layout.StringTags.kExternalStringTag ? 24 : 32;
			}
			int width = (type & Layout.Object.kStringEncodingMask) != 0 ? 1 : 2;
			return align(Layout.kStringDataOffset + (long) Smis.ToInt(Smis.READ_FIELD(p, Layout.kStringLengthOffset)) * width);
		}
		long length = Smis.ToInt(Smis.READ_FIELD(p, Layout.kFixedArrayLengthOffset));
		if (type >= Layout.InstanceTypes.FIRST_FIXED_TYPED_ARRAY_TYPE && type <= Layout.InstanceTypes.LAST_FIXED_TYPED_ARRAY_TYPE) {
			return align(Layout.kFixedArrayHeaderSize + length);
		}
		return Layout.kFixedArrayHeaderSize + length * Layout.kPointerSize;
	}

	private static long align(long size) {
		return (size + Layout.kPointerSize - 1) & ~(Layout.kPointerSize - 1);
	}

	public static boolean isString(V8Pointer p) throws CorruptDataException {
		return isHeapObject(p) && getInstanceType(p) < Layout.InstanceTypes.FIRST_NONSTRING_TYPE;
	}

	public static boolean isCons(V8Pointer p) throws CorruptDataException {
		return (getInstanceType(p) & Layout.Object.kStringRepresentationMask) == Layout.StringTags.kConsStringTag;
	}

	public static boolean IsJSObject(V8Pointer p) throws CorruptDataException {
		return isHeapObject(p) && getInstanceType(p) >= Layout.InstanceTypes.FIRST_JS_OBJECT_TYPE;
	}

	public static boolean IsJSFunction(V8Pointer p) throws CorruptDataException {
		return isType(p, Layout.InstanceTypes.JS_FUNCTION_TYPE);
	}

	public static boolean IsScript(V8Pointer p) throws CorruptDataException {
		return isType(p, Layout.InstanceTypes.SCRIPT_TYPE);
	}

	public static boolean isType(V8Pointer p, long type) throws CorruptDataException {
		return isHeapObject(p) && getInstanceType(p) == type;
	}

	private static boolean isOddball(V8Pointer p, int kind) throws CorruptDataException {
		return isType(p, Layout.InstanceTypes.ODDBALL_TYPE)
				&& Smis.ToInt(Smis.READ_FIELD(p, Layout.kOddballKindOffset)) == kind;
	}

	public static boolean isTrue(V8Pointer p) throws CorruptDataException {
		return isOddball(p, Layout.kTrue);
	}

	public static boolean isFalse(V8Pointer p) throws CorruptDataException {
		return isOddball(p, Layout.kFalse);
	}

	public static boolean isUndefined(V8Pointer p) throws CorruptDataException {
		return isOddball(p, Layout.kUndefined) || isOddball(p, Layout.kTheHole);
	}

	/** The pointer as the class of what it points at. */
	public static <T extends V8Pointer> T getObjectType(V8Pointer p) throws CorruptDataException {
		if (!isHeapObject(p)) {
			return p.as(Kind.OBJECT, p.getAddress());
		}
		int type = getInstanceType(p);
		Kind kind = Kind.HEAP_OBJECT;
		if (type < Layout.InstanceTypes.FIRST_NONSTRING_TYPE) {
			kind = Kind.STRING;
		} else if (type == Layout.InstanceTypes.FIXED_ARRAY_TYPE || type == Layout.InstanceTypes.HASH_TABLE_TYPE) {
			kind = Kind.FIXED_ARRAY;
		} else if (type == Layout.InstanceTypes.MAP_TYPE) {
			kind = Kind.MAP;
		} else if (type == Layout.InstanceTypes.CODE_TYPE) {
			kind = Kind.CODE;
		} else if (type == Layout.InstanceTypes.SHARED_FUNCTION_INFO_TYPE) {
			kind = Kind.SHARED_FUNCTION_INFO;
		} else if (type == Layout.InstanceTypes.SCRIPT_TYPE) {
			kind = Kind.SCRIPT;
		} else if (type == Layout.InstanceTypes.JS_FUNCTION_TYPE) {
			kind = Kind.JS_FUNCTION;
		} else if (type >= Layout.InstanceTypes.FIRST_JS_OBJECT_TYPE) {
			kind = Kind.JS_OBJECT;
		}
		return p.as(kind, p.getAddress());
	}

	private static final Map<Long, String> INSTANCE_TYPES = Collections.unmodifiableMap(instanceTypes(Layout.InstanceTypes.class));

	/** Instance type values and their names (several names of one value separated by spaces). */
	public static Map<Long, String> getInstanceTypes() {
		return INSTANCE_TYPES;
	}

	public static Map<Long, String> instanceTypes(Class<?> constants) {
		Map<Long, String> types = new TreeMap<Long, String>();
		for (Field field : constants.getFields()) {
			String name = field.getName();
			if (!Modifier.isStatic(field.getModifiers()) || name.startsWith("FIRST") || name.startsWith("LAST")) {
				continue;
			}
			try {
				long value = field.getLong(null);
				types.merge(value, name, (a, b) -> a + " " + b);
			} catch (IllegalAccessException e) {
				// not a constant
			}
		}
		return types;
	}

	/** One line about a value: what it is, and after a comma where to look further. */
	public static Strings.StringResult toString(V8Pointer p) throws CorruptDataException {
		Strings.StringResult result = new Strings.StringResult();
		if (IsSmi(p)) {
			return result.appendData(Smis.ToInt(p) + " (SMI)");
		}
		if (!isHeapObject(p)) {
			return result.appendData(p.getHexAddress() + ", not a heap object");
		}
		int type = getInstanceType(p);
		String hex = p.getHexAddress();
		if (type < Layout.InstanceTypes.FIRST_NONSTRING_TYPE) {
			return result.appendData("\"" + Strings.toString(p).getData() + "\", !string " + hex);
		}
		if (type == Layout.InstanceTypes.ODDBALL_TYPE) {
			return result.appendData(Strings.toString(p.as(Kind.STRING, p.field(Layout.kOddballToStringOffset))).getData());
		}
		if (type == Layout.InstanceTypes.HEAP_NUMBER_TYPE) {
			return result.appendData(Double.toString(Double.longBitsToDouble(p.field(Layout.kHeapNumberValueOffset))));
		}
		if (type == Layout.InstanceTypes.JS_FUNCTION_TYPE) {
			V8Pointer shared = Functions.shared(p);
			return result.appendData("JS Function " + Strings.toString(Functions.DebugName(shared)).getData() + ", !jsobject " + hex);
		}
		if (type == Layout.InstanceTypes.JS_ARRAY_TYPE) {
			return result.appendData("<array[" + Smis.ToInt(Smis.READ_FIELD(p, Layout.kJSArrayLengthOffset)) + "]>, !jsobject " + hex);
		}
		if (type >= Layout.InstanceTypes.FIRST_JS_OBJECT_TYPE) {
			return result.appendData("<object>, !jsobject " + hex);
		}
		if (type == Layout.InstanceTypes.FIXED_ARRAY_TYPE) {
			return result.appendData("<fixed array[" + Arrays.length(p) + "]>, !array " + hex);
		}
		return result.appendData("<" + typeName(type) + ">, !print " + hex);
	}

	/** A string's text, or the address of any other value. */
	public static String text(V8Pointer p) {
		try {
			if (isString(p)) {
				return Strings.toString(p).getData();
			}
		} catch (CorruptDataException e) {
			// shown by its address
		}
		return p.getHexAddress();
	}

	public static String typeName(long type) {
		String names = getInstanceTypes().get(type);
		return names == null ? "type " + type : names.split(" ")[0];
	}
}
