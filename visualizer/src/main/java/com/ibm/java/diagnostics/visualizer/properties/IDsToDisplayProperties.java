package com.ibm.java.diagnostics.visualizer.properties;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;

import java.util.Iterator;

/**
 * Interface for getting the visibility of certain IDs in a DataSet.
 * 
 * This allows identifiers in the data (for instance, the names of subfields that
 * have different columns or types) to be disabled and enabled.
 */
public interface IDsToDisplayProperties {
	/**
	 * Returns whether the given ID is enabled for display.
	 */
	public boolean isEnabled(ID idToDisplay);
	
	/**
	 * Return the list of IDs that are to be enabled.
	 * Must return null if all IDs are to be enabled.
	 */
	public Iterator getAllIDsToDisplay();
	
	/**
	 * Removes all specific IDs to display
	 * so that all are implicitly enabled by default
	 */
	public void removeAllIDs();
	
	/**
	 * Adds an ID for display
	 * @param idToDisplay
	 */
	public void addID(ID idToDisplay);
	
	/**
	 * Removes an ID for display - ie disables it for display.
	 * @param idToDisplay
	 */
	public void removeID(ID idToDisplay);
	
	/**
	 * Suspend notifications of changes from {@link #addID(ID)} and {@link #removeID(ID)}.
	 * 
	 * These should be reference counted if necessary - that is, if
	 * <tt>disableNotifications()</tt> is called twice then
	 * <tt>enableNotifications()</tt> must be called twice
	 * to re-enable notifications.
	 */	
	public void disableNotifications();
	
	/**
	 * Re-enable notifications of changes from {@link #addID(ID)} and {@link #removeID(ID)}.
	 * 
	 * These should be reference counted if necessary - that is, if
	 * <tt>disableNotifications()</tt> is called twice then
	 * <tt>enableNotifications()</tt> must be called twice
	 * to re-enable notifications.
	 */	
	public void enableNotifications();

}
