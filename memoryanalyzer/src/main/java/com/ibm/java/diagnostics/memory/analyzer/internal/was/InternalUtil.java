package com.ibm.java.diagnostics.memory.analyzer.internal.was;

/**
 * Holds only category path constants; the WAS and WXS prefixes are built from CATEGORY_PREFIX, so
 * renaming it moves every internal query.
 */
public class InternalUtil {
	/** Category prefix for queries designed for use, but not visible in MAT usually. */
	public static final String CATEGORY_PREFIX = "IBM Extensions/Internal";
	/** Category prefix for queries designed for use, but not visible in MAT usually, for WebSphere Application Server. */
	public static final String CATEGORY_PREFIX_WAS = CATEGORY_PREFIX + "/WebSphere Application Server";
	/** Category prefix for queries designed for use, but not visible in MAT usually, for WebSphere eXtreme Scale. */
	public static final String CATEGORY_PREFIX_WXS = CATEGORY_PREFIX + "/WebSphere eXtreme Scale";	
}
