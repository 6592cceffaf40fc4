/*
 * Turns type encodings into dotted class names and keeps one ObjectType per encoding string in a
 * least-recently-used cache, so getType reuses an instance while its entry stays cached. The
 * constructor normalises the encoding before the name reaches Type. The short forms of the name
 * are derived later from that stored name.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

public class ObjectType extends Type {

	private final static String ESCAPED_DOT = "\\.";
	private String unqualifiedClassName;
	private final static String SEMICOLON = ";";
	private final static String L = "L";

	/**
	 * This is a nice simple cache for these object types.
	 */
	private static final LeastRecentlyUsedCache<String, ObjectType> CACHE = new LeastRecentlyUsedCache<String, ObjectType>();

	private ObjectType(String encoding) {
		super(constructNiceName(encoding));
	}

	private static String constructNiceName(String encoding) {
		if (encoding.startsWith(L)){
			if (encoding.endsWith(SEMICOLON)){
				// Only an encoding with both the leading L and the trailing semicolon is stripped,
				// so "Ljava/lang/String;" becomes "java.lang.String". Any other string keeps its
				// first character and only has slashes turned into dots.
				return encoding.substring(1, encoding.length() - 1).replace('/', '.');
			} else {
				// not sure where ";" is dropped from something like this Lorg/jruby/common/IRubyWarnings$ID;
				return encoding.replace('/', '.');
			}
		} else {
			// some other object type
			return encoding.replace('/', '.');
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.Type#getUnqualifiedName()
	 */
	public String getUnqualifiedName() {
		// The short name is computed on first use and then kept in the field.
		if (unqualifiedClassName == null){
			String fullyQualifiedName = toString();
			int slashIndex = fullyQualifiedName.lastIndexOf('.');
			if (slashIndex < 0) {
				slashIndex = fullyQualifiedName.lastIndexOf("/");
			}
			// The test is greater than zero, so a separator at index 0 leaves the whole name
			// unchanged.
			if (slashIndex > 0) {
				unqualifiedClassName = fullyQualifiedName.substring(slashIndex + 1);
			} else {
				unqualifiedClassName = fullyQualifiedName;
			}
		}
		return unqualifiedClassName;
	}

	public static ObjectType getType(String string) {
		ObjectType type = CACHE.get(string);
		if (type == null){
			type = new ObjectType(string);
			CACHE.put(string, type);
		}
		return type;
	}
	
	@Override
	public String getAbbreviatedName() {
		StringBuffer abbreviatedName = new StringBuffer();
		// Every segment but the last is cut to its first letter, so "java.lang.String" gives
		// "j.l.String". A name with no dots comes back unchanged.
		String[] bits = getName().split(ESCAPED_DOT);
		for (int i = 0; i < bits.length - 1; i++) {
			abbreviatedName.append(bits[i].charAt(0));
			abbreviatedName.append('.');
		}
		abbreviatedName.append(bits[bits.length - 1]);
		return abbreviatedName.toString();
	}

}
