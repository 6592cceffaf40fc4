package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

/**
 * A type representing an array of arbitrary depth. 
 */
public class ArrayType extends Type {
	
	/**
	 * Canonical instances are keyed by the raw array name, so equal names share one ArrayType
	 * while the entry stays cached.
	 */
	private static final LeastRecentlyUsedCache<String, ArrayType> CACHE = new LeastRecentlyUsedCache<String, ArrayType>();

	private static final String BRACKETS = "[]"; //$NON-NLS-1$
	
	private final Type type;
	private final int depth;

	public ArrayType(String arrayName) {
		// The type and depth are parsed twice because the super call must come first and cannot
		// use fields.
		super(constructNiceName(getTypeOfArray(arrayName).getName(), getDepth(arrayName)));
		this.type = getTypeOfArray(arrayName);
		this.depth = getDepth(arrayName);
	}
	
	/**
	 * Extract the type that is stored in this array
	 * 
	 * @param arrayName
	 * @return 
	 */
	private static Type getTypeOfArray(String arrayName) {
		// For "[[I" the last '[' is at index 1, so the element name starts at index 2; with no '['
		// this gives 0.
		int lastBracket = arrayName.lastIndexOf('[') + 1;
		if(lastBracket >= 1) {
			String nonArrayBit = arrayName.substring(lastBracket);
			return Type.getType(nonArrayBit);
		} else {
			return Type.getType(arrayName);
		}
	}
	
	/**
	 * @return the number of array pairs of brackets '[]' this type contains.
	 */
	private static int getDepth(String arrayName) {
		// Depth equals the count of leading brackets only when all '[' characters lead the name;
		// "[[I" gives 2, and "int" gives 0.
		int lastBracket = arrayName.lastIndexOf('[') + 1;
		return lastBracket;
	}
	
	private static String constructNiceName(String typeName, int depth) {
		StringBuilder niceName = new StringBuilder();
		niceName.append(typeName);
		for(int i = 0; i < depth; i++)
			niceName.append(BRACKETS);
		return niceName.toString();
	}

	/**
	 * @param arrayName - the array name containing [] pairs for the depth
	 * @return a canonical ArrayType instance for the arrayClassName
	 */
	public static ArrayType getType(String arrayName) {
		// Get and put are separate calls, so two threads can both build an instance for the same
		// name and the later put wins.
		ArrayType type = CACHE.get(arrayName);
		if(type == null) {
			type = new ArrayType(arrayName);
			CACHE.put(arrayName, type);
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
}
