/*
 * A menu action that sorts a JFaceTableDisplayer by one column in a fixed direction when it is
 * run. Each column's label gets the shortcut message format only if the upper-cased first letter
 * is not yet in the shared set; the letter is then added to the set. As a result, only the first
 * column starting with each letter gets a shortcut label.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.jface.action.Action;

public class TableColumnSortAction extends Action {
	
	private static final String SORT_BY_0 = Messages.getString("TableColumnSortAction.shortcut.sort"); //$NON-NLS-1$

	private static final String SORT_BY_NO_SHORTCUT = Messages.getString("TableColumnSortAction.no.shortcut.sort"); //$NON-NLS-1$
	
	private int direction;
	
	private String column;
	
	private JFaceTableDisplayer displayer;

	public TableColumnSortAction(String columnText, int columnDirection, Set<Character> shortcutCollection, JFaceTableDisplayer tableDisplayer) {
		// columnText must not be empty, because charAt(0) throws on an empty string.
		Character firstCharacter = Character.toUpperCase(columnText.charAt(0));
		String menuItemName;
		// A null set means no column gets the shortcut form of the label.
		if(shortcutCollection!=null && !shortcutCollection.contains(firstCharacter)){
			menuItemName=MessageFormat.format(SORT_BY_0, columnText);
			shortcutCollection.add(firstCharacter);
		}else{
			menuItemName=MessageFormat.format(SORT_BY_NO_SHORTCUT, columnText);
		}
		setText(menuItemName);
		column=columnText;
		direction=columnDirection;
		displayer=tableDisplayer;	
	}

	public void run() {
		displayer.sortByColumn(column, direction);
	}
	
}
