package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;

/**
 * An abstract implementation for tables views.
 * 
 */
public abstract class TableView extends CompositeView {
	
	static final String SORT_DESCENING = Messages.getString("FilteredTableView.descending"); //$NON-NLS-1$
	static final String SORT_ASCENDING = Messages.getString("FilteredTableView.ascending"); //$NON-NLS-1$


	/**
	 * Adds 'Sort By' options to the context menu supplied.
	 * 
	 * @param menuManager MenuManager
	 */
	@Override
	protected void addCustomContextMenuActions(MenuManager menuManager) {

		// Each column title gives one entry per submenu. getColumnTitles must not return null.
		String[] columnTitles = getColumnTitles();
		
		MenuManager ascending = new MenuManager(SORT_ASCENDING);
		// Each submenu gets its own shortcut set, so the same mnemonic character can be used once
		// in each.
		Set<Character> upShortcuts = new HashSet<Character>();
		for (String columnTitle : columnTitles) {
			IAction sortAction = constructSortAction(columnTitle, SWT.UP, upShortcuts);
			// constructSortAction may return null, and such a column is left out.
			if (sortAction != null) {
				ascending.add(sortAction);
			}
		}
		
		Set<Character> downShortcuts = new HashSet<Character>();
		MenuManager descending = new MenuManager(SORT_DESCENING);
		for (String columnTitle : columnTitles) {
			IAction sortAction = constructSortAction(columnTitle, SWT.DOWN, downShortcuts);
			if (sortAction != null) {
				descending.add(sortAction);
			}
		}
		
		// Add the ascending and descending menu options to the context menu
		menuManager.add(ascending);
		// The ascending submenu is added before the descending one.
		menuManager.add(descending);
	}
	
	/**
	 * Requests a title column to be sorted by a given title in the given
	 * direction.
	 * 
	 * @param title
	 * @param direction SWT UP or DOWN
	 * @param shortcuts The set of shortcuts that have already been used
	 * @return Action IAction constructed
	 */
	protected abstract Action constructSortAction(String title, int direction, Set<Character> shortcuts);
	
	/**
	 * @return String[] of titles from the viewer column.
	 */
	protected abstract String[] getColumnTitles();
}
