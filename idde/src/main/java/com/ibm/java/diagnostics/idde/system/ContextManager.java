package com.ibm.java.diagnostics.idde.system;

import com.ibm.java.diagnostics.idde.system.spi.ICombinedContext;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The contexts of a session, grouped by the dump they were read from.
 */
public class ContextManager {

	/**
	 * Insertion-ordered, so dumps and their contexts keep the order they were added in.
	 */
	private final Map<URI, ArrayList<ICombinedContext>> contexts = new LinkedHashMap<URI, ArrayList<ICombinedContext>>();

	void add(URI source, ICombinedContext context) {
		ArrayList<ICombinedContext> list = contexts.get(source);
		if (list == null) {
			list = new ArrayList<ICombinedContext>();
			contexts.put(source, list);
		}
		list.add(context);
	}

	public Map<URI, ArrayList<ICombinedContext>> getContexts() {
		return contexts;
	}

	/**
	 * @return the context with the given ID, or null
	 */
	public ICombinedContext getContext(String id) {
		// The first context with a matching ID wins, searched in that order.
		for (ArrayList<ICombinedContext> list : contexts.values()) {
			for (ICombinedContext context : list) {
				if (context.getID().equals(id)) {
					return context;
				}
			}
		}
		return null;
	}

	void clear() {
		contexts.clear();
	}
}
