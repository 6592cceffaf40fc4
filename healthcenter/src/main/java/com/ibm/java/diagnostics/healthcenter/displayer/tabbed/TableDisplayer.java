package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataRowImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * <br>
 * This <tt>DataDisplayer</tt> implementation displays the data in a tabular format with output all within a Table
 * object. Tables have columns and rows in which the data is represented.
 * <br>
 * Subclasses fill the table from the <tt>Data</tt> objects passed to {@link #writeToTable(List, OutputProperties)}.
 * The table contents can be saved to a file, with values separated by the separator preference.
 * <br>
 *
 */
public abstract class TableDisplayer extends DataDisplayerImpl {

	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(TableDisplayer.class);

	private static final String FILE_EXTENSION = ".txt"; //$NON-NLS-1$
	private static final String FILE_EXTENSION2 = ".csv";  //$NON-NLS-1$
	private static final String WILDCARD = "*"; //$NON-NLS-1$

	/**
	 * The <tt>Composite</tt> that holds the table.
	 */
	protected Composite composite;
	/**
	 * The <tt>Table</tt> that this will display on.
	 */
	protected Table table = null;

	protected boolean displayNeedsDisposing = false;
	protected Display display = null;
	protected Shell shell = null;

	/**
	 * Previously selected table items.
	 */
	protected TableItem[] originalSelection = null;
	private Set<SelectionListener> listeners;

	/**
	 * Method to save to file.
	 */
	 public void save(String saveName2) throws JavaDiagnosticsException {
		TRACE.entering(className, "save"); //$NON-NLS-1$
		try {
			// The file content is the table's text as currently displayed, in the user's visible
			// column order.
			String tabbedData = getTableData(table);
			String saveName = saveName2;
			// The writer uses the platform default encoding.
			FileWriter writer = new FileWriter(saveName);
			writer.write(tabbedData);
			writer.close();
		} catch (IOException ex) {
			throw new JavaDiagnosticsException(ex);
		} finally {
			TRACE.exiting(className, "save"); //$NON-NLS-1$
		}
	}

	public String[] getFileSaveExtensions() {
		return new String[]{
				WILDCARD + FILE_EXTENSION,
				WILDCARD + FILE_EXTENSION2
		};
	}

	   public void print(Printer printer) throws JavaDiagnosticsException{
	        // Printing is not supported.
	    }
	
	private String getTableData(Table table2) {
		// A fresh helper is created for each save, so the latest separator preference is used.
		String separator = new TabbedDataPreferenceHelper().getSeparator();
		StringBuffer buffer = new StringBuffer();

		// add column headings
		int[] colOrder = table2.getColumnOrder();
		TableColumn[] cols = table2.getColumns();
		for (int i = 0; i < colOrder.length; i++) {
			buffer.append(cols[colOrder[i]].getText());
			// Every heading is followed by a separator, including the last one. Data lines have no
			// trailing separator.
			buffer.append(separator);
		}
		buffer.append(NEWLINE);

		// add data
		TableItem[] items = table2.getItems();
		for (int j = 0; j < items.length; j++) {
			for (int i = 0; i < colOrder.length; i++) {
				buffer.append(items[j].getText(colOrder[i]));
				if (i < colOrder.length-1) {
					buffer.append(separator);
				}
			}
			buffer.append(NEWLINE);
		}
		return buffer.toString();
	}
	
	public void dispose() {
		if (composite != null) {
			composite.dispose();
		}
		// A Display is disposed only when this class created it because no current one existed.
		if (displayNeedsDisposing) {
			display.dispose();
		}

	}

	public Object display(List<Data> data, OutputProperties outputProperties) {
		TRACE.entering(className, "display"); //$NON-NLS-1$

		/*
		 * If the composite is already disposed we do nothing.
		 */
		if(!composite.isDisposed()){
	        int topRowIndex = 0;
	        // The scroll position is kept across redraws. Zero is used before the table exists.
	        if (table != null && !table.isDisposed()) {
	        	// remember the top visible row
	            topRowIndex = table.getTopIndex();
	        }
	    	FillLayout fillLayout = new FillLayout();
	        fillLayout.type = SWT.VERTICAL;
	        composite.setLayout(fillLayout);
	        composite.layout();
	        // initialiseTable must run before writeToTable, because subclasses write into the
	        // table it creates.
	        initialiseTable();
	        writeToTable(data, outputProperties);
	        composite.layout();
	        // restore the scroll position
            table.setTopIndex(topRowIndex);
		}
		TRACE.exiting(className, "display"); //$NON-NLS-1$
		return composite;
	}

	public void initialiseDisplayer(Composite p) {
		this.composite = p;
	}

	private void initialiseComposite(){
		// A private Display and Shell are created only when no usable composite was supplied, so
		// getTable() works outside a running UI.
		if(composite != null && !composite.isDisposed()){
			displayNeedsDisposing = false;
		} else {
			if (display == null) {
				display = Display.getCurrent();
				if (display == null) {
					display = new Display();
					displayNeedsDisposing = true;
				}
				shell = new Shell(display);
			}
			composite = new Composite(shell,SWT.NONE);
			// This is an arbitrary fixed size for the offscreen composite.
			composite.setBounds(0, 0, 100, 100);
		}
	}


	/**
	 * Creates the table if needed and applies the menu and visibility settings.
	 */
	protected final void initialiseTable() {

		// The table is created only once. Menu and header settings are re-applied on every call.
		if (table == null && composite != null && !composite.isDisposed()) {
			// The style bits must be chosen at construction; SWT cannot change VIRTUAL or MULTI
			// later.
			int extraTableStyle = isTableVirtual() ? SWT.VIRTUAL : SWT.NONE;
			extraTableStyle = extraTableStyle | (isTableMultiRowSelectable() ? SWT.MULTI : SWT.NONE);
			table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | extraTableStyle);
			// Make rows taller when the second value spans several lines
			table.addListener(SWT.MeasureItem, new Listener() {
				public void handleEvent(Event event) {
					if (event.item != null && event.item instanceof TableItem) {
						TableItem tableItem = (TableItem) event.item;
						if (tableItem.getData() instanceof TableDataRowImpl) {
							TableDataRowImpl row = (TableDataRowImpl) tableItem.getData();
							Object[] rowData = row.getRowData();							
							if (rowData != null && rowData.length > 1 && rowData[1] instanceof String) {
								String val = (String)rowData[1];
								if (val != null) {
									String[] pieces = val.split(NEWLINE);
									if (pieces.length > 1) {
										// The row height is 10 pixels per line of the second cell.
										// For example, 3 lines give 30. Single-line rows keep the
										// default height.
										event.height = 10*pieces.length;
									}
								}
							}
						}
					}
				}
			});
			initialiseTableSpecificData();
			// Listeners registered before the table existed are attached now, then dropped so they
			// are not added twice.
			if (listeners != null) {
				for (SelectionListener listener : listeners) {
					table.addSelectionListener(listener);
				}
				listeners = null;
			}
		}

		if (table != null && !table.isDisposed()){
			Menu menu = composite.getMenu();
			table.setMenu(menu);

			table.setHeaderVisible(true);
			table.setLinesVisible(true);
		}
	}

	/**
	 * Returns true (the default) if the table is virtual -- not all rows are drawn to the table.
	 */
	protected boolean isTableVirtual() {
		return true;
	}

	/**
	 * Returns true (default) if multiple rows are selectable.
	 */
	protected boolean isTableMultiRowSelectable() {
		return true;
	}

	/**
	 * Method for initialising data unique to the subclass widget.
	 */
	protected void initialiseTableSpecificData() {

	}

	/**
	 * Update the view's information. Subclasses must override this method
	 * to display the given list of Data objects.
	 * 
	 * @param dataSet The data to use in the update
	 * @param outputProperties Additional properties for the display.
	 */
	abstract protected void writeToTable(List<Data> dataSet, OutputProperties outputProperties);

	/**
	 * Packs the column that matches the specified title.
	 * 
	 * @param title the title of the column that will be packed
	 */
	public void packColumn(String title) {
		TableColumn matchingColumn = getTableColumn(title);
		if (matchingColumn != null) {
			matchingColumn.pack();
		}
	}

	/**
	 * Returns the <tt>TableColumn</tt> that matches the specified title (or
	 * label).
	 * 
	 * @param title
	 *            the title of the column you want
	 * @return The <tt>TableColumn</tt> object matching the title
	 */
	protected TableColumn getTableColumn(String title) {
		if (table != null && !table.isDisposed()) {
			TableColumn[] columns = table.getColumns();
			TableColumn matchingColumn = null;
			for (TableColumn column : columns) {
				// The first column whose title matches exactly is returned. There is no match on a
				// disposed table.
				if (column.getText().equals(title)) {
					matchingColumn = column;
					break;
				}
			}
			return matchingColumn;
		} else {
			return null;
		}
	}

	public void addSelectionListener(SelectionListener listener) {
		if(table!=null){
			table.addSelectionListener(listener);
		} else {
			// Keep the listener until the table is created
			if(listeners == null){
				// Queued listeners are held until the table exists and they are attached to it.
				listeners = new LinkedHashSet<SelectionListener>();
			}
			listeners.add(listener);
		}
	}
	
	public Table getTable(){
		// This creates whatever is missing, so callers get a table even when the displayer was
		// never attached to a composite.
		if (composite == null){
			initialiseComposite();
		}
		if (table == null){
			initialiseTable();
		}
		return table;
	}
}
