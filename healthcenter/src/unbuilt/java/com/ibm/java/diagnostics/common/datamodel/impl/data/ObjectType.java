/*
 * Turns a JVM class encoding such as "Ljava/lang/String;", or a plain slash or dot name, into a
 * dotted class name that is passed to the Type constructor. Instances are created only through
 * getCachedType, which keeps one per encoding string in a static cache; getType is an alias for
 * it. The unqualified name is computed once and kept, while the abbreviated name is rebuilt on
 * each call.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

public class ObjectType extends Type {

	private static final String ESCAPED_DOT = "\\.";

	private String unqualifiedClassName;
	private static final String SEMICOLON = ";";
	private static final String L = "L";

	private static final LeastRecentlyUsedCache<String, ObjectType> CACHE = new LeastRecentlyUsedCache<String, ObjectType>();

	private ObjectType(String encoding) {
		super(constructNiceName(encoding));

	}

	private static String constructNiceName(String encoding) {
		// The 'L' and ';' are stripped only when both are present; otherwise slashes are still
		// replaced, so "java/lang/Object" becomes "java.lang.Object".
		if (encoding.startsWith(L) && encoding.endsWith(SEMICOLON)) {
			return encoding.substring(1, encoding.length() - 1).replace('/', '.');
		} else {
			return encoding.replace('/', '.');
		}
	}

	@Override
	public String getUnqualifiedName() {
		if (unqualifiedClassName == null) {
			String fullyQualifiedName = toString();
			// Keeps the text after the last dot, falling back to the last slash, so
			// "java.lang.String" gives "String"; a separator at index 0 or none at all keeps the
			// whole name.
			int slashIndex = fullyQualifiedName.lastIndexOf('.');
			if (slashIndex < 0)
				slashIndex = fullyQualifiedName.lastIndexOf("/");
			if (slashIndex > 0) {
				unqualifiedClassName = fullyQualifiedName.substring(slashIndex + 1);
			} else {
				unqualifiedClassName = fullyQualifiedName;
			}

		}
		return unqualifiedClassName;
	}

	public static ObjectType getCachedType(String encoding) {
		ObjectType type = CACHE.get(encoding);
		if (type == null) {
			type = new ObjectType(encoding);
			CACHE.put(encoding, type);
		}
		return type;
	}

	@Override
	public String getAbbreviatedName() {
		StringBuffer abbreviatedName = new StringBuffer();
		// Every segment but the last is cut to its first character, so "java.util.HashMap" becomes
		// "j.u.HashMap" and a name without dots is returned unchanged.
		String[] bits = getName().split(ESCAPED_DOT);
		for (int i = 0; i < bits.length - 1; i++) {
			abbreviatedName.append(bits[i].charAt(0));
			abbreviatedName.append('.');
		}
		abbreviatedName.append(bits[bits.length - 1]);
		return abbreviatedName.toString();
	}

	public static Type getType(String aJVMTypeName) {
		return getCachedType(aJVMTypeName);
	}
}
