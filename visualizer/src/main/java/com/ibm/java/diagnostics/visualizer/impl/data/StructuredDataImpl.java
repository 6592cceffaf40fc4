/*
 * Keeps the named values of one data item in a map keyed by label; put replaces any earlier value
 * for the same label. The map given to the constructor is kept as it is, and getContents and
 * getColumnNames return that map and its key view, so any change through them is shared.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.StructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.StructuredIDImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Structured data: named values held in a map.
 */
public class StructuredDataImpl extends DomainDataImpl implements StructuredDataBuilder {

	protected Map data;

	public StructuredDataImpl(String label, String displayName, String category) {
		this(label, displayName, category, new HashMap());
	}

	public StructuredDataImpl(String label, String displayName, String category, Map data) {
		super(label, displayName, category);
		this.data = data;
	}

	public Set getColumnNames() {
		return data.keySet();
	}

	public Map getContents() {
		return data;
	}

	public void put(String label, Object value) {
		data.put(label, value);
	}

	public int size() {
		return data.size();
	}

	public boolean isEmpty() {
		return data.isEmpty();
	}

	@Override
	protected ID generateID() {
		// The ID comes from the label alone.
		return new StructuredIDImpl(label);
	}
}
