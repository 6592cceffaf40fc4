package com.ibm.java.diagnostics.memory.analyzer.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;

public class PluginUtils {
	public static final String CATEGORY_SEPARATOR = "/";
	public static final String CATEGORY_PREFIX = "Acme Extensions" + CATEGORY_SEPARATOR;
	
	/**
	 * Create an integer array containing IDs of all objects of the same class of classname
	 */
	public static int[] getObjects(ISnapshot snapshot, String className) {
		List<int[]> ids = new ArrayList<int[]>();
		try {
			Collection<IClass> classesColl = snapshot.getClassesByName(className,true);
			if (classesColl != null) {
				int[] tempObjectArray;
				for (IClass clz : classesColl) {
					tempObjectArray = clz.getObjectIds();
					if (tempObjectArray == null || tempObjectArray.length == 0) {
						continue;
					}
					ids.add(tempObjectArray);
				}
			}
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
		if (ids.size() == 0) {
			return new int[]{};
		}
		// Two passes let the result be allocated once: sizes [3, 2] give one array of 5, copied at
		// offsets 0 and 3.
		int totalSize = 0;
		for (int[] idlist : ids) {
			totalSize += idlist.length;
		}
		int[] objectArray = new int[totalSize];
		int offset = 0;
		for (int[] idlist : ids) {
			System.arraycopy(idlist, 0, objectArray, offset, idlist.length);
			offset += idlist.length;
		}
		return objectArray;
	}
	
	/**
	 * Returns a HTML link for a query.
	 *
	 * @param query The textual description of the query
	 * @return HTML for a link to a query
	 */
	public static String linkQuery(String query) {
		// Spaces become underscores and the text is lower-cased only in the URL. "Top Consumers"
		// links to top_consumers.
		return "<a href=\"mat://query/" + query.toLowerCase().replace(' ', '_') + "\">" + query + "</a>";
	}
	
	/**
	 * Returns a HTML link for an object. If a name for the object is available, use linkObject(object, name)
	 *
	 * @param object The object to link to
	 * @return HTML for a link to an object
	 */
	public static String linkObject(IObject object) {
		// The address is written in hex without leading zeros, for example 0x1a2b.
		return "<a href=\"mat://object/0x" + Long.toHexString(object.getObjectAddress()) + "\">0x"
				+ Long.toHexString(object.getObjectAddress()) + "</a>";
	}
	
	/**
	 * Returns a HTML link for an object with a custom name.
	 *
	 * @param object The object to link to
	 * @param name The name to display
	 * @return HTML for a link to an object
	 */
	public static String linkObject(IObject object, String name) {
		return "<a href=\"mat://object/0x" + Long.toHexString(object.getObjectAddress()) + "\">" + name + "</a>";
	}
}
