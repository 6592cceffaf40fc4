package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * An action that will copy the selected fields within the table into a string, and put them into the clipboard.
 */
public class TableCopyAction extends Action implements SelectionListener {
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final String TAB = "\t"; //$NON-NLS-1$
	
	private TableDisplayer displayer;
	private Table table;
	private boolean copyColumns = true;

	/**
	 * @param copyColumns set to false if the titles of the column are not to be copied (default is true).
	 */
	public void setCopyColumns(boolean copyColumns) {
		this.copyColumns = copyColumns;
	}
	
	public TableCopyAction(TableDisplayer displayer) {
		this.displayer = displayer;
		// The action starts disabled and is enabled only while the table has a selection.
		displayer.addSelectionListener(this);
		this.setEnabled(false);
	}
	
	public TableCopyAction(Table table) {
		this.table = table;
		table.addSelectionListener(this);
		this.setEnabled(false);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Default selection (such as a double-click) updates the enabled state in the same way.
		if (getTable().getSelectionCount() > 0) {
			this.setEnabled(true);
		} else {
			this.setEnabled(false);
		}
	}

	@Override
	public void run() {
		// Only the selected rows are copied, in selection order, with tab-separated cells and one
		// line per row.
		TableItem[] items = getTable().getSelection();
		int columnCount = getTable().getColumnCount();
		
		StringBuffer text = new StringBuffer();
		//Write all columns
		
		if (copyColumns){
			for (int i = 0; i < columnCount; i++) {
				TableColumn col = getTable().getColumn(i);
				
				// The tab goes before every title except the first, so the header line has no
				// trailing tab.
				if (i > 0){
					text.append(TAB);
				}
				text.append(col.getText());
			}
			text.append(NEWLINE);
		}
		
		//Write all relevant data
		for (TableItem item : items) {
			for (int j = 0; j < columnCount; j++) {
				text.append(item.getText(j));
				if (j < columnCount - 1) {
					text.append(TAB);
				}
			}
			text.append(NEWLINE);
		}

		//Place in clipboard
		if (text.length() > 0) {
			TextTransfer textTransfer = TextTransfer.getInstance();
			Clipboard clipboard = new Clipboard(getTable().getDisplay());
			clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { textTransfer });
			// The Clipboard holds native resources, so it is disposed straight after use.
			clipboard.dispose();
		}
	}

	private Table getTable() {
		// A table passed in directly takes precedence over the displayer's table.
		if(table != null){
			return table;
		}
		return displayer.table;
	}

}
