package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import java.text.MessageFormat;
import java.util.Set;

import org.eclipse.jface.action.Action;

/**
 * This Action object can be added to a dropdown menu. It has a text value set
 * from the passed column. Type should be Action.AS_CHECK_BOX so that it gets
 * set to true for just one instance at a time.
 */
public class TableColumnSortAction extends Action {
	private static final String SORT_BY_0 = Messages.getString("TableColumnSortAction.shortcut.sort"); //$NON-NLS-1$
	private static final String SORT_BY_NO_SHORTCUT = Messages.getString("TableColumnSortAction.no.shortcut.sort"); //$NON-NLS-1$
	
	private int direction;
	private String column;
	private JFaceTableDisplayer displayer;

	public TableColumnSortAction(String column, int direction, Set<Character> shortcuts, JFaceTableDisplayer displayer) {
	
		//Find a key shortcut
		Character firstCharacter = Character.toUpperCase(column.charAt(0));
		
		String name;
		// Each first letter is handed out as a shortcut only once per set. Later actions with the
		// same letter, or any action when no set is passed, are labelled without a shortcut. The
		// set passed in is changed.
		if (shortcuts == null || shortcuts.contains(firstCharacter)){
			name = MessageFormat.format(SORT_BY_NO_SHORTCUT, column);
		} else {
			name = MessageFormat.format(SORT_BY_0, column);
			shortcuts.add(firstCharacter);
		}
		
		this.setText(name);
		this.column = column;
		this.direction = direction;
		this.displayer = displayer;
	}

	@Override
	public void run() {
		displayer.sortByColumn(column, direction);
	}
}
