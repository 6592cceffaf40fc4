/*
 * Represents a JVM array descriptor such as "[[I" as a named type. The element type comes from
 * Type.getType on the text after the last '[', and the depth is the index just past that bracket.
 * The display name is the element name followed by one "[]" per level. getCachedType and getType
 * share one static cache keyed by the descriptor string, so a repeated descriptor returns the same
 * instance.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

public class ArrayType extends Type {

	private static final LeastRecentlyUsedCache<String, ArrayType> CACHE = new LeastRecentlyUsedCache<String, ArrayType>();
	private static final String BRACKETS = "[]";

	private final Type type;
	private final int depth;

	public ArrayType(String descriptor) {
		super(constructNiceName(getTypeOfArray(descriptor).getName(), getDepth(descriptor)));
		type = getTypeOfArray(descriptor);
		depth = getDepth(descriptor);
	}

	private static Type getTypeOfArray(String descriptor ) {
		// With no '[' at all, lastIndexOf gives -1, so lastBracket is 0 and the whole descriptor
		// is resolved as is.
		int lastBracket = descriptor.lastIndexOf('[') + 1;
		if (lastBracket >= 1) {
			String nonArrayBit = descriptor.substring(lastBracket);
			return  Type.getType(nonArrayBit);
		}
		return Type.getType(descriptor);
	}

	private static int getDepth(String descriptor ) {
		// For "[[I" the last '[' is at index 1, so the depth is 2; a descriptor without brackets
		// gives 0.
		int lastBracket = descriptor.lastIndexOf('[') + 1;
		return lastBracket;
	}

	private static String constructNiceName(String typeName, int depth) {
		StringBuilder niceName = new StringBuilder();
		niceName.append(typeName);
		for (int i = 0; i < depth; i++) {
			niceName.append(BRACKETS);
		}
		return niceName.toString();
	}

	public static ArrayType getCachedType(String descriptor) {
		ArrayType type = CACHE.get(descriptor);
		// On a miss the new type is stored under its descriptor, so later lookups of the same
		// string reuse it.
		if (type == null) {
			type = new ArrayType(descriptor);
			CACHE.put(descriptor, type);
		}
		return type;
	}


	@Override
	public String getUnqualifiedName() {
		// Both derived names reuse the element type's form of the name and append the same number
		// of brackets as the full name.
		return constructNiceName(type.getUnqualifiedName(), depth);
	}

	@Override
	public String getAbbreviatedName() {
		return constructNiceName(type.getAbbreviatedName(), depth);
	}

	public static Type getType(String aJVMTypeName) {
		return getCachedType(aJVMTypeName);
	}
}
