/*
 * Keeps an in-memory set of string IDs to display, serving membership checks, iteration, additions
 * and removals, plus a notifications flag that the enable and disable methods set.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.properties.ids;

import com.ibm.java.diagnostics.common.datamodel.properties.IDsToDisplayProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class IDsToDisplayPropertiesImpl implements
		IDsToDisplayProperties {
	protected Set<String> ids = new HashSet<String>(); 
	
	protected boolean notificationsEnabled;

	protected final static String key = IDsToDisplayProperties.class.getName();

	public boolean isEnabled(String id) {
		return ids.contains(id);
	}

	public Iterator<String> getAllIDsToDisplay() {
		return ids.iterator();
	}

	public void addID(String id) {
		ids.add(id);
	}


	public void removeID(String id) {
		ids.remove(id);
	}
	
	public void removeAllIDs()
	{
		// Assigns a fresh set rather than clearing, so an iterator returned earlier still walks
		// the old contents.
		ids = new HashSet<String>();
	}


	public void disableNotifications() {
		this.notificationsEnabled=false;
	}


	public void enableNotifications() {
		this.notificationsEnabled = true;
	}

}
