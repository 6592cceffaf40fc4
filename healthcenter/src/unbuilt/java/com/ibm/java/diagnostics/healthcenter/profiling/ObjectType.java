/*
 * Turns a class descriptor such as "Ljava/lang/String;" or a slash-separated name into a dotted
 * class name. Instances are cached per input string, so repeated lookups share one instance. Two
 * shorter forms are derived from it: the simple class name and a form with each package reduced to
 * its first letter.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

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
		// Strips "L" and ";" only when both are present, then turns every '/' into '.'.
		if (encoding.startsWith(L) && encoding.endsWith(SEMICOLON)) {
			return encoding.substring(1, encoding.length() - 1).replace('/', '.');
		} else {
			return encoding.replace('/', '.');	
		}
	}
	
	@Override
	public String getUnqualifiedName() {
		// Cached after first use. It is the text after the last dot, e.g. "String"; a name with no
		// dot, or whose last dot is at index 0, is returned whole.
		if (unqualifiedClassName == null) {
			
			String fullyQualifiedName = toString();

			int slashIndex = fullyQualifiedName.lastIndexOf('.');
			if (slashIndex < 0) {
				slashIndex = fullyQualifiedName.lastIndexOf("/");
			}
			
			if (slashIndex > 0) {
				unqualifiedClassName = fullyQualifiedName.substring(slashIndex + 1);
			} else {
				unqualifiedClassName = fullyQualifiedName;
			}

		}

		return unqualifiedClassName;		
	}
	
	public static ObjectType getObjectType(String encoding) {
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
		// Every segment but the last shrinks to its first letter, so "java.lang.String" becomes
		// "j.l.String".
		String[] bits = getName().split(ESCAPED_DOT);
		for(int i = 0 ; i < bits.length - 1 ; i++) {
			abbreviatedName.append(bits[i].charAt(0));
			abbreviatedName.append('.');
		}
		abbreviatedName.append(bits[bits.length-1]);
		return abbreviatedName.toString();
	}

	public static Type getType(String descriptor) {
		return getObjectType(descriptor);
	}

}
