/*
 * Copies the selected rows of an SWT table to the system clipboard as tab-separated text, with an
 * optional first row of column titles. The action registers itself as a selection listener on
 * either a TableDisplayer or a Table given to its constructor. It enables itself only while at
 * least one row is selected. getTable decides at run time which table to read, preferring a
 * directly supplied Table over the displayer's.
 */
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
 * 
 * Class responsible for controlling the copy to clipboard button on tables.
 */
public class TableCopyAction extends Action implements SelectionListener {
	
	private static final String NEWLINE = System.getProperty("line.separator");
	
	private static final String TAB = "\t";
	
	private TableDisplayer displayer;
	
	private Table table;
	
	/**
	 * Defaults to true, so a header row of column titles comes before the copied rows unless
	 * setCopyColumns(false) is called.
	 */
	private boolean copyColumns = true;
	
	public void setCopyColumns(boolean copyColumns) {
		this.copyColumns = copyColumns;
	}
	
	public TableCopyAction(TableDisplayer displayer) {
		this.displayer = displayer;
		// The displayer may not have created its table yet; it holds the listener until the table
		// exists. The action starts disabled until the first selection event.
		displayer.addSelectionListener(this);
		setEnabled(false);
	}
	
	public TableCopyAction(Table table) {
		this.table = table;
		table.addSelectionListener(this);
		setEnabled(false);
	}

	public void widgetDefaultSelected(SelectionEvent event) {

		widgetSelected(event);
	}

	public void widgetSelected(SelectionEvent event) {

		// Any selection change re-evaluates the enabled state, so deselecting every row disables
		// the action again.
		if(getTable().getSelectionCount() > 0) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	public void run() {
		Table table = getTable();
		
		TableItem[] selectedItems = table.getSelection();
		
		int columns = table.getColumnCount();
		
		StringBuffer buffer = new StringBuffer();
		
		if(copyColumns) {
			// Generate header row for copied data
			for(int i = 0; i < columns; i++) {
				
				TableColumn col = table.getColumn(i);
				
				// A tab goes before every title except the first, so titles A, B and C give
				// "A\tB\tC" with no trailing tab.
				if(i > 0) {
					buffer.append(TAB);
				}
				
				buffer.append(col.getText());
			}
			buffer.append(NEWLINE);
		}
		
		for (TableItem item: selectedItems) {
			
			for (int colIndex = 0; colIndex < columns; colIndex++) {
				
				buffer.append(item.getText(colIndex));
				// Cells are joined the same way, with tabs only between them, and each row ends
				// with the platform line separator.
				if(colIndex < columns - 1) {
					buffer.append(TAB);
				}
			}
			
			buffer.append(NEWLINE);
		}
		
		// The buffer can be empty only when no header is written and nothing is selected; the
		// clipboard is then left unchanged.
		if(buffer.length() > 0) {
			
			TextTransfer textTransfer = TextTransfer.getInstance();
	    	
			// A Clipboard is created for each copy and disposed straight after setContents, which
			// releases its native resources.
			Clipboard clipboard = new Clipboard(table.getDisplay());
			clipboard.setContents(new Object[] {buffer.toString()}, new Transfer[]{textTransfer});
	    	clipboard.dispose();
		}
	}
	
	private Table getTable() {
		if(table != null) {
			return table;
		} else {
			// When no Table was given, the displayer's protected table field is read; it stays
			// null until the displayer has built its table.
			return displayer.table;
		}
	}
}
