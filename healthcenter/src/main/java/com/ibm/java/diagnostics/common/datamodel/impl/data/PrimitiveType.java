/*
 * Holds one shared instance for each primitive type and void, looked up by single-letter
 * descriptor codes. Their names carry no package, so the full, unqualified and abbreviated names
 * are all the same text.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import java.util.HashMap;
import java.util.Map;

public class PrimitiveType extends Type {

	public static final PrimitiveType INTEGER = new PrimitiveType("int"); //$NON-NLS-1$
	public static final PrimitiveType BYTE = new PrimitiveType("byte"); //$NON-NLS-1$
	public static final PrimitiveType SHORT = new PrimitiveType("short"); //$NON-NLS-1$
	public static final PrimitiveType LONG = new PrimitiveType("long"); //$NON-NLS-1$
	public static final PrimitiveType DOUBLE = new PrimitiveType("double"); //$NON-NLS-1$
	public static final PrimitiveType BOOLEAN = new PrimitiveType("boolean"); //$NON-NLS-1$
	public static final PrimitiveType CHAR = new PrimitiveType("char"); //$NON-NLS-1$
	public static final PrimitiveType FLOAT = new PrimitiveType("float"); //$NON-NLS-1$
	public static final PrimitiveType VOID = new PrimitiveType("void"); //$NON-NLS-1$

	/**
	 * The constants are declared above this map, so they already exist when the static block fills
	 * it.
	 */
	private static Map<String, PrimitiveType> maps = new HashMap<String, PrimitiveType>();
	static {
		maps.put("I", INTEGER); //$NON-NLS-1$
		maps.put("J", LONG); //$NON-NLS-1$
		maps.put("S", SHORT); //$NON-NLS-1$
		maps.put("Z", BOOLEAN); //$NON-NLS-1$
		maps.put("C", CHAR); //$NON-NLS-1$
		maps.put("D", DOUBLE); //$NON-NLS-1$
		maps.put("F", FLOAT); //$NON-NLS-1$
		maps.put("B", BYTE); //$NON-NLS-1$
		maps.put("V", VOID); //$NON-NLS-1$
	}
	
	private PrimitiveType(String string) {
		super(string);
	}

	/**
	 * Only the nine single-letter codes match. An object descriptor such as "Ljava/lang/String;"
	 * or an array code such as "[I" returns null from the map lookup.
	 */
	public static Type getType(String shorthand) {
		return maps .get(shorthand);
	}
	
	@Override
	public String getUnqualifiedName() {
		return getName();
	}

	public String getAbbreviatedName() {
		return getName();
	}

}
