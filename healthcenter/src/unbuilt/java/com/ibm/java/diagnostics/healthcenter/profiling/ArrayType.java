/*
 * Represents a JVM array descriptor such as "[[I" as a Type whose name is the element type's name
 * followed by one "[]" per leading bracket, so "[[I" becomes "int[][]" when the element type is
 * int. Instances are built once per descriptor and reused through a least-recently-used cache.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

public class ArrayType extends Type {
	private static final LeastRecentlyUsedCache<String, ArrayType> CACHE = new LeastRecentlyUsedCache<String, ArrayType>();
	private static final String BRACKETS = "[]";
	private final Type type;
	private final int depth;
	
	public ArrayType(String descriptor) {
		// The display name is fixed at construction, while the unqualified and abbreviated forms
		// are rebuilt on demand from the element type and depth.
		super(constructNiceName(getTypeOfArray(descriptor).getName(),getDepth(descriptor)));
		this.type = getTypeOfArray(descriptor);
		this.depth = getDepth(descriptor);
	}

	private static Type getTypeOfArray(String descriptor) {
		// lastIndexOf gives -1 when there is no bracket, so adding one yields 0 and the whole
		// descriptor is then resolved as the element type.
		int lastBracket = descriptor.lastIndexOf('[') + 1;
		if (lastBracket >= 1) {
			String nonArrayBit = descriptor.substring(lastBracket);
			return Type.getType(nonArrayBit);
		} else {
			return Type.getType(descriptor);
		}
	}

	/**
	 * Depth is the count of characters up to and including the last '[', e.g. 2 for
	 * "[[Ljava/lang/String;", which equals the bracket count only because the brackets are
	 * leading.
	 */
	private static int getDepth(String descriptor) {
		int lastBracket = descriptor.lastIndexOf('[') + 1;
		return lastBracket;
	}

	private static String constructNiceName(String typeName, int depth) {
		StringBuilder niceName = new StringBuilder();
		niceName.append(typeName);
		for (int i = 0 ; i < depth ; i++) {
			niceName.append(BRACKETS);
		}
		return niceName.toString();
	}
	
	public static ArrayType getArrayType(String descriptor) {
		ArrayType type = CACHE.get(descriptor);
		if (type == null) {
			type = new ArrayType(descriptor);
			CACHE.put(descriptor, type);
		}
		return type;
	}
	
	@Override
	public String getUnqualifiedName() {
		return constructNiceName(type.getUnqualifiedName(), depth);
	}

	@Override
	public String getAbbreviatedName() {
		return constructNiceName(type.getAbbreviatedName(), depth);
	}

	public static Type getType(String descriptor) {
		return getArrayType(descriptor);
	}

}
