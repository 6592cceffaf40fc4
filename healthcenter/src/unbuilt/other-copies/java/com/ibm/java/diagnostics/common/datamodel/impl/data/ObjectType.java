package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.util.cache.LeastRecentlyUsedCache;

/**
 * Creates a type representing an object.
 *
 */
public class ObjectType extends Type {
	private static final String ESCAPED_DOT = "\\."; //$NON-NLS-1$
	private String unqualifiedClassName;
	private static final String SEMICOLON = ";"; //$NON-NLS-1$
	private static final String L = "L"; //$NON-NLS-1$
	private static final LeastRecentlyUsedCache<String,ObjectType> CACHE = new LeastRecentlyUsedCache<String,ObjectType>();
	
	private ObjectType(String encoding) {
		// Convert the class name to something more friendly and intuitive.
		super(constructNiceName(encoding));
	}
	
	/**
	 * For example, "Ljava/lang/String;" becomes "java.lang.String". Input without both the leading
	 * L and the trailing semicolon only has its slashes replaced.
	 */
	private static String  constructNiceName(String encoding) {
		//Look for a literal encoding, starting with L and ending with ;
		if (encoding.startsWith(L) && encoding.endsWith(SEMICOLON)) {
			return encoding.substring(1, encoding.length()-1).replace('/', '.');
		} else {
			return encoding.replace('/', '.');
		}
	}
	/**
	 * Attempt to get the unqualified class name of this type by finding the last dot that we find.
	 * e.g. for a.b.c.D this will return D
	 * @return the unqualified objet class name
	 */
	@Override
	public String getUnqualifiedName() {
		if (unqualifiedClassName == null) {
			String fullyQualifiedName = toString();			
			// Split on the '.' to artificiall strip out the package name
			int slashIndex = fullyQualifiedName.lastIndexOf('.');
			if (slashIndex < 0) slashIndex = fullyQualifiedName.lastIndexOf("/"); //$NON-NLS-1$
			// A separator at index 0, or none at all, keeps the whole name.
			if (slashIndex > 0) {
				unqualifiedClassName = fullyQualifiedName.substring(slashIndex+1);
			} else {
				unqualifiedClassName = fullyQualifiedName;
			}
		}
		return unqualifiedClassName;
	}
	

	/**
	 * Get the object type for a bytecode string
	 * @param string
	 * @return
	 */
	public static ObjectType getType(String string) {
		// The cache is keyed by the raw encoding, so "Ljava/lang/String;" and "java/lang/String"
		// give separate instances with the same name. A miss builds and stores a new instance.
		ObjectType type = CACHE.get(string);
		if (type == null) {
			type = new ObjectType(string);
			CACHE.put(string, type);
		}
		return type;
	}
	
	/**
	 * Abbreviate the class name
	 */
	@Override
	public String getAbbreviatedName() {
		StringBuffer abbreviatedName = new StringBuffer();
		// Every package segment is cut to its first character. For example, "java.lang.String"
		// becomes "j.l.String".
		String[] bits = getName().split(ESCAPED_DOT);
		for (int i=0; i<bits.length-1; i++) {
			abbreviatedName.append(bits[i].charAt(0));
			abbreviatedName.append('.');
		}
		abbreviatedName.append(bits[bits.length-1]);
		return abbreviatedName.toString();
	}		
}
