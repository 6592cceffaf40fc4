/*
 * Defines the category path for utility queries under the shared prefix.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

public class UtilHelper {
	public static final String UTIL_CATEGORY = PluginUtils.CATEGORY_PREFIX + "Utilities";
}
