package com.ibm.java.diagnostics.common.datamodel.impl.data;

/**
 * A Java type named in a method signature: a primitive, a class or an array.
 */
public abstract class Type {

	private final String name;

	protected Type(String name) {
		this.name = name;
	}

	/**
	 * @param encoding a signature type ("I", "Ljava/lang/String;", "[J") or a plain class name
	 * @return the type it names
	 */
	public static Type getType(String encoding) {
		// A leading "[" marks an array, whatever its length.
		if (encoding.startsWith("[")) { //$NON-NLS-1$
			return ArrayType.getType(encoding);
		}
		// Only a one-character string can be a primitive code; an unrecognised letter falls
		// through and is treated as a class name.
		if (encoding.length() == 1) {
			Type primitive = PrimitiveType.getType(encoding);
			if (primitive != null) {
				return primitive;
			}
		}
		return ObjectType.getType(encoding);
	}

	public String getName() {
		return name;
	}

	public abstract String getUnqualifiedName();

	public abstract String getAbbreviatedName();

	@Override
	public String toString() {
		return name;
	}
}
