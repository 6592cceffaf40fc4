/*
 * Fixed set of shared instances for the JVM primitive types and void, looked up by their
 * one-letter descriptor code. The names carry no package, so the unqualified and abbreviated forms
 * are the plain name.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import java.util.HashMap;
import java.util.Map;

public class PrimitiveType extends Type {
	
	public static final PrimitiveType INTEGER = new PrimitiveType("int");
	public static final PrimitiveType BYTE = new PrimitiveType("byte");
	public static final PrimitiveType SHORT = new PrimitiveType("short");
	public static final PrimitiveType LONG = new PrimitiveType("long");
	public static final PrimitiveType DOUBLE = new PrimitiveType("double");
	public static final PrimitiveType BOOLEAN = new PrimitiveType("boolean");
	public static final PrimitiveType CHAR = new PrimitiveType("char");
	public static final PrimitiveType FLOAT = new PrimitiveType("float");
	public static final PrimitiveType VOID = new PrimitiveType("void");
	

	/**
	 * Keyed by JVM descriptor letter, e.g. "I" for int and "J" for long. Any other key, including
	 * array or object descriptors, makes getType return null.
	 */
	private static Map<String,PrimitiveType> maps = new HashMap<String, PrimitiveType>();
	
	static {
		maps.put("I", INTEGER);
		maps.put("J", LONG);
		maps.put("S", SHORT);
		maps.put("Z", BOOLEAN);
		maps.put("C", CHAR);
		maps.put("D", DOUBLE);
		maps.put("F", FLOAT);
		maps.put("B", BYTE);
		maps.put("V", VOID);
	}
	
	private PrimitiveType(String name) {
		super(name);
	}

	public static Type getType(String shorthand) {
		return maps.get(shorthand);
	}

	@Override
	public String getUnqualifiedName() {
		return getName();
	}

	@Override
	public String getAbbreviatedName() {
		return getName();
	}

}
