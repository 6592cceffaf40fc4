/*
 * A tree node for one WXS cache entry, holding the name of the map whose queue it came from.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wxs;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;

public class WXSCacheEntry extends Node {
	String mapName;

	public WXSCacheEntry(int objectId, boolean firstLevel) {
		super(objectId, firstLevel);
	}
}
