/*
 * Keeps a set of string IDs that decides which items are shown: isEnabled is a membership test,
 * and the add and remove methods edit the set, with a duplicate ID stored only once.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.properties.ids;

import com.ibm.java.diagnostics.common.datamodel.properties.IDsToDisplayProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IDsToDisplayPropertiesImpl implements IDsToDisplayProperties {
	
	protected Set<String> ids = new HashSet<String>();
	protected boolean notificationsEnabled;

	protected final static String key = IDsToDisplayProperties.class.getName();

	@Override
	public boolean isEnabled(String id) {
		return ids.contains(id);
	}

	@Override
	public Iterator<String> getAllIDsToDisplay() {
		return ids.iterator();
	}

	@Override
	public void addID(String id) {
		ids.add(id);
	}
	
	@Override
	public void removeID(String id) {
		ids.remove(id);
	}
	
	@Override
	public void removeAllIDs() {
		// Replacing the set rather than clearing it means an iterator already returned by
		// getAllIDsToDisplay keeps walking the old contents.
		ids = new HashSet<String>();
	}

	@Override
	public void disableNotifications() {
		notificationsEnabled = false;
	}

	@Override
	public void enableNotifications() {
		notificationsEnabled = true;
	}

}
