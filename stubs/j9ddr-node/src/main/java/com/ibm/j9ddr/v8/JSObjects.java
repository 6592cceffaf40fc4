/* Stand-in for the J9 DDR node.js support (not served by any registry): properties and elements of
 * JavaScript objects. A fast object's map holds descriptors (name, field index): indexes below the map's
 * in-object count are in the object, the others in its properties array. A dictionary (slow) object's
 * properties are a hash table of name, value pairs. */
package com.ibm.j9ddr.v8;

import com.ibm.j9ddr.CorruptDataException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSObjects {
	protected JSObjects() {
	}

	private static V8Pointer properties(V8Pointer object) throws CorruptDataException {
		return Smis.READ_FIELD(object, Layout.JSObject.kPropertiesOffset);
	}

	public static boolean hasFastProperties(V8Pointer object) throws CorruptDataException {
		return !Objects.isType(properties(object), Layout.InstanceTypes.HASH_TABLE_TYPE);
	}

	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> getFastProperties(V8Pointer object) throws CorruptDataException {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		long map = Objects.getMapAddress(object);
		V8Pointer mapPtr = object.as(Kind.MAP, map);
		V8Pointer descriptors = Smis.READ_FIELD(mapPtr, Layout.Map.kDescriptorsOffset);
		int own = mapPtr.intField(Layout.Map.kOwnDescriptorsOffset);
		int inObject = mapPtr.intField(Layout.Map.kInObjectPropertiesOrConstructorFunctionIndexOffset);
		if (own == 0) {
			return (Map<String, V>) result;
		}
		try {
			for (int i = 0; i < own; i++) {
				String name = Strings.toString(Arrays.get(descriptors, 2 * i)).getData();
				int index = Smis.ToInt(Arrays.get(descriptors, 2 * i + 1));
				V8Pointer value = index < inObject
						? Smis.READ_FIELD(object, Layout.JSObject.kHeaderSize + index * Layout.kPointerSize)
						: Arrays.get(properties(object), index - inObject);
				result.put(name, value);
			}
		} catch (CorruptDataException e) {
			result.put("<FAULT>", null);
		}
		return (Map<String, V>) result;
	}

	/** Properties of a fast or a dictionary object. */
	@SuppressWarnings("unchecked")
	public static <V> Map<String, V> getProperties(V8Pointer object) throws CorruptDataException {
		if (hasFastProperties(object)) {
			return getFastProperties(object);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		V8Pointer table = properties(object);
		int length = Arrays.length(table);
		for (int i = 0; i + 1 < length; i += 2) {
			V8Pointer key = Arrays.get(table, i);
			if (Objects.isString(key)) {
				result.put(Strings.toString(key).getData(), Arrays.get(table, i + 1));
			}
		}
		return (Map<String, V>) result;
	}

	public static <T extends V8Pointer> List<T> getElements(V8Pointer object) throws CorruptDataException {
		List<T> result = new ArrayList<T>();
		V8Pointer elements = Smis.READ_FIELD(object, Layout.JSObject.kElementsOffset);
		if (!Objects.isHeapObject(elements)) {
			return result;
		}
		int length = Arrays.length(elements);
		for (int i = 0; i < length; i++) {
			T element = Arrays.get(elements, i);
			if (!Objects.isUndefined(element)) {
				result.add(element);
			}
		}
		return result;
	}

	public static Strings.StringResult printElements(V8Pointer object) throws CorruptDataException {
		Strings.StringResult result = new Strings.StringResult();
		List<V8Pointer> elements = getElements(object);
		result.appendDataln("Array of " + elements.size() + " elements");
		for (int i = 0; i < elements.size(); i++) {
			result.appendDataln("[" + i + "] " + Objects.toString(elements.get(i)).getData());
		}
		return result;
	}

	public static String printProperties(V8Pointer object) throws CorruptDataException {
		StringBuilder text = new StringBuilder();
		Map<String, V8Pointer> properties = getProperties(object);
		for (Map.Entry<String, V8Pointer> property : properties.entrySet()) {
			text.append(property.getKey()).append(": ")
					.append(property.getValue() == null ? "<fault>" : Objects.toString(property.getValue()).getData()).append('\n');
		}
		return text.toString();
	}
}
