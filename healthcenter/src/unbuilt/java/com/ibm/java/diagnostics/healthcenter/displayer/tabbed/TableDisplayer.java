/*
 * Base class for displayers that render Data in an SWT Table placed in a Composite given through
 * initialiseDisplayer. display lays out the composite and creates the table on first use through
 * initialiseTable. It hands the filling to the subclass's writeToTable and then restores the
 * scroll position. Selection listeners added before the table exists are queued and attached when
 * it is created. save writes every column heading and row, in on-screen column order, using the
 * separator from TabbedDataPreferenceHelper.
 */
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
 * A DataDisplayer implementation which presents data in an SWT table.
 */
public abstract class TableDisplayer extends DataDisplayerImpl {
	
	private static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$
	
	private static final Logger TRACE = LogFactory.getTrace(TableDisplayer.class);
	
	private static final String FILE_EXTENSION = ".txt"; //$NON-NLS-1$

	private static final String FILE_EXTENSION2 = ".csv"; //$NON-NLS-1$
	
	private static final String WILDCARD = "*"; //$NON-NLS-1$

	/**
	 * Set true only when this class creates its own Display, so dispose destroys only a Display
	 * this class made.
	 */
	protected boolean displayNeedsDisposing = false;

	protected Composite composite;

	protected Table table = null;

	protected Display display = null;

	protected Shell shell = null;

	protected TableItem[] originalSelection = null;

	/**
	 * Pending listeners, kept in insertion order without duplicates; set to null once they are
	 * attached to the table.
	 */
	private Set<SelectionListener> listeners;

	@Override
	public void dispose() {
		if (composite != null) {
			composite.dispose();
		}
		if (displayNeedsDisposing) {
			display.dispose();
		}
	}

	public Object display(List<Data> list, OutputProperties outputProperties) {
		TRACE.entering(className, "display"); //$NON-NLS-1$
		// initialiseDisplayer must have set composite before this call; a null composite throws
		// here.
		if (!composite.isDisposed()) {
			// The first visible row is saved before the table is refilled, so the view keeps its
			// scroll position across updates; it is 0 when no table exists yet.
			int topIndex = 0;
			if(table != null && !table.isDisposed()) {
				topIndex = table.getTopIndex();
			}
			FillLayout layout = new FillLayout();
			layout.type = SWT.VERTICAL;
			composite.setLayout(layout);
			composite.layout();
			initialiseTable();
			writeToTable(list, outputProperties);
			composite.layout();
			table.setTopIndex(topIndex);
		}
		TRACE.exiting(className, "display"); //$NON-NLS-1$
		return composite;
	}

	public void initialiseDisplayer(Composite parentComposite){
		this.composite = parentComposite;
	}
	
	private void initialiseComposite() {
		if (composite == null || composite.isDisposed()) {
			if (display == null) {
				display = Display.getCurrent();
				if (display == null) {
					display = new Display();
					displayNeedsDisposing = true;
				}
				shell = new Shell(display);
			}
			composite = new Composite(shell, SWT.NONE);
			composite.setBounds(0, 0, 100, 100);
		} else {
			displayNeedsDisposing = false;
		}
	}
	
	protected final void initialiseTable() {

		// The table is created only once. Later calls skip straight to reapplying the menu, header
		// and grid-line settings below.
		if (table == null) {
			if (composite != null && !composite.isDisposed()) {
				int tableStyle = 0;
				if (isTableVirtual()) {
					tableStyle |= SWT.VIRTUAL;
				}
				if (isTableMultiRowSelectable()) {
					tableStyle |= SWT.MULTI;
				}
				// Full-row selection and a border are always applied. Subclasses add VIRTUAL and
				// MULTI through the two hooks; with both defaults the style includes both.
				table = new Table(composite, SWT.FULL_SELECTION | SWT.BORDER | tableStyle);
				
				// Give rows with multi-line text in the second column enough height
				table.addListener(SWT.MeasureItem, new Listener() {
	
					public void handleEvent(Event event) {
	
						if (event.item != null && event.item instanceof TableItem) {
	
							TableItem tableItem = (TableItem) event.item;
	
							// Only rows backed by a TableDataRowImpl whose second cell is a String
							// can have their height changed.
							if (tableItem.getData() instanceof TableDataRowImpl) {
	
								TableDataRowImpl row = (TableDataRowImpl) tableItem.getData();
	
								Object[] rowData = row.getRowData();
	
								if (rowData != null) {
	
									if (rowData.length > 1) {
	
										if (rowData[1] instanceof String) {
	
											String val = (String) rowData[1];
	
											if (val != null) {
	
												// The split is on the platform line separator, so a
												// value with 3 lines sets the row height to 30; a
												// single-line value keeps the default height.
												String[] pieces = val.split(NEWLINE);
	
												if (pieces.length > 1) {
	
													event.height = 10 * pieces.length;
	
												}
	
											}
	
										}
	
									}
	
								}
	
							}
	
						}
	
					}
	
				});
				
				// The subclass hook runs after the table exists but before queued listeners are
				// attached to it.
				initialiseTableSpecificData();
	
				if (listeners != null) {
					for (SelectionListener listener : listeners) {
						table.addSelectionListener(listener);
					}
					// Clearing the queue makes later addSelectionListener calls attach directly to
					// the table.
					listeners = null;
				}
			}
		}
		
		if (table != null && !table.isDisposed()) {
			// The composite's context menu is reused for the table on every call.
			Menu menu = composite.getMenu();
			table.setMenu(menu);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
		}
	}

	protected boolean isTableVirtual() {
		return true;
	}
	
	protected boolean isTableMultiRowSelectable() {
		return true;
	}
	
	protected void initialiseTableSpecificData() {
	}
	
	protected abstract void writeToTable(List<Data> list, OutputProperties outputProperties);

	public void packColumn(String name) {
		TableColumn column = getTableColumn(name);
		if (column != null)
			column.pack();
	}
	
	protected TableColumn getTableColumn(String name) {
		if (table != null && ! table.isDisposed()) {
			TableColumn[] columns = table.getColumns();
			TableColumn column = null;
			for (TableColumn column2 : columns) {
				// Returns the first column whose text matches exactly; it returns null when there
				// is no match or when the table is absent or disposed.
				if (column2.getText().equals(name)) {
					column = column2;
					break;
				}
			}
			return column;
		}
		return null;
	}

	public void print(Printer printer) throws JavaDiagnosticsException {
	}

	public void addSelectionListener(SelectionListener listener) {
		// Before the table exists, listeners are queued and attached in initialiseTable.
		if (table != null)
			table.addSelectionListener(listener);
		else {
			if (listeners == null) {
				// Pending listeners are held until the table is created and they are attached to it.
				listeners = new LinkedHashSet<SelectionListener>();
			}
			listeners.add(listener);
		}
	}

	public void save(String filePath) throws JavaDiagnosticsException {
		
		TRACE.entering(this.className, "save");
		
		try {
			// The table must already be created by display; otherwise getTableData is given null.
			String tabbedData = getTableData(table);
			
			String saveName = filePath;
			
			FileWriter writer = new FileWriter(saveName);
			writer.write(tabbedData);
			writer.close();
			
		} catch (IOException e) {
			// An IOException is wrapped in JavaDiagnosticsException, and the trace exit is logged
			// in finally on both paths.
			throw new JavaDiagnosticsException(e);
		} finally {
			TRACE.exiting(this.className, "save");
		}
	}
	
	@Override
	public String[] getFileSaveExtensions() {
		// The .txt pattern is listed first as the preferred extension, then .csv.
		return new String[] {
				WILDCARD + FILE_EXTENSION,  // In order of preference
				WILDCARD + FILE_EXTENSION2
		};
	}
	
	private String getTableData(Table table)
	{
		// Tab or comma separated table values as a String
		String separator = new TabbedDataPreferenceHelper().getSeparator();
		StringBuffer buffer = new StringBuffer();
		// getColumnOrder lists creation indices in on-screen order: columns created as A, B, C but
		// shown as C, A, B give [2, 0, 1], and headings and cells are written in that order.
		int[] colOrder = table.getColumnOrder();
		// get the column headings
		TableColumn[] cols = table.getColumns();
		for (int i=0;i<colOrder.length;i++)
		{
			buffer.append((cols[colOrder[i]]).getText());
			// The heading line puts the separator after every heading, so headings A and B with ",
			// " give "A, B, " and then a newline.
			buffer.append(separator);
		}
		buffer.append(NEWLINE);
		// get the table values
		TableItem[] items = table.getItems();
		for (int i=0;i<items.length;i++)
		{
			for (int j=0;j<colOrder.length;j++)
			{
				buffer.append(items[i].getText(colOrder[j]));
				// Data rows put the separator only between cells, with none after the last cell.
				if (j<colOrder.length-1) buffer.append(separator);
			}
			buffer.append(NEWLINE);
		}
		return buffer.toString();
	}
}
