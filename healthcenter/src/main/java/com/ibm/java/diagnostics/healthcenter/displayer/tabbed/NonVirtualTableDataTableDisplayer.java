package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * This <tt>TableDisplayer</tt> implementation can display <tt>TableData</tt>,
 * which is a <tt>Data</tt> object, within a <tt>Table</tt>. This version of the
 * displayer uses a non-virtual table, so no optimisations are made by the
 * table as it grows larger.
 */
public class NonVirtualTableDataTableDisplayer extends JFaceTableDisplayer {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Set when the columns were built while the table was hidden (its perspective not showing): GTK
	 * then widens the first column to the whole table and packing never narrows it again, so the
	 * columns are built again when the table is next painted.
	 */
	private boolean columnsBuiltHidden = false;

	/**
     * Creates a <tt>NonVirtualTableDataTableDisplayer</tt> with the
     * <tt>TableDataContentProvider</tt> installed as the content provider.
     * 
     * @see TableDataContentProvider
     */
    public NonVirtualTableDataTableDisplayer() {
        super(new TableDataContentProvider(), EMPTY_STRING);
    }

    /**
     * Creates a <tt>NonVirtualTableDataTableDisplayer</tt> with the
     * <tt>TableDataContentProvider</tt> installed as the content provider.
     * 
     * @param accessibleName
     *            the name used by accessibility tools to describe this
     *            component
     */
    public NonVirtualTableDataTableDisplayer(String accessibleName) {
        super(new TableDataContentProvider(), accessibleName);
    }

    /**
     * The table's input and columns are only rebuilt when a different TableData object arrives;
     * when the same object comes back, only its rows are refreshed and the columns are repacked.
     */
    @Override
	protected void writeToTable(List<Data> dataSet, OutputProperties outputProperties) {
        // We're only interested in TableData types so skip through the list and
        // find the first one
        Object newInput = findDataToDisplay(dataSet);
        // The table can already be disposed here, for example after the owning composite was
        // closed. In that case nothing is written to it.
        Table table = tableViewer.getTable();
        if (table == null || table.isDisposed()) {
            return;
        }

        // Only reset the input and columns if the input has changed, or if the columns were built
        // while the table was hidden and it now shows.
        if (tableViewer.getInput() != newInput || (columnsBuiltHidden && table.isVisible())) {
            tableViewer.setInput(newInput);
            // The columns must be rebuilt after setInput, because the heading count may be taken
            // from the first row of the new input.
            adjustColumns(newInput);
            if (!table.isVisible() && !columnsBuiltHidden) {
                table.addListener(SWT.Paint, new Listener() {
                    public void handleEvent(Event event) {
                        table.removeListener(SWT.Paint, this);
                        table.getDisplay().asyncExec(() -> writeToTable(
                                Collections.singletonList((Data) tableViewer.getInput()), null));
                    }
                });
            }
            columnsBuiltHidden = !table.isVisible();
        }
        // The default sort is applied only when no column has been chosen, so a sort the user
        // picked survives refreshes.
        if (table.getSortColumn() == null) {
            sortByDefaultColumn();
        }

        // The non-virtual table keeps no rows lazily, so every refresh recreates all items before
        // the columns are packed.
        refresh();
        pack();
        // We must call layout in order to force the table to update. A call to
        // pack is not sufficient to force a paint.
        table.layout();
    }

    /**
     * Returns the first TableData in the list and ignores any later ones. Returns null for a null
     * list or a list with no TableData.
     */
    private Object findDataToDisplay(List<Data> dataSet) {
        Object newInput = null;
        if (dataSet != null) {
            for (Data o : dataSet) {
                if (o instanceof TableData) {
                    newInput = o;
                    break;
                }
            }
        }
        return newInput;
    }

    /**
     * Rebuilds every column from scratch: the old columns are disposed and one new column is added
     * per heading.
     */
    private void adjustColumns(Object newInput) {
        Table table = tableViewer.getTable();
        // Set up the columns ....
        // First of all, dispose all the old columns as we'll start again.
        TableColumn[] oldColumns = tableViewer.getTable().getColumns();
        // Disposing a column removes it from the table, so the new columns start at index 0.
        for (int i = 0; i < oldColumns.length; i++) {
            oldColumns[i].dispose();
        }

        String[] newColumnHeadings = getColumnHeadings(newInput);

        TableColumn[] columns = table.getColumns();
        // Because all columns were disposed above, this count is 0 here, and the loop below adds
        // one column for every heading.
        int oldColumnCount = columns.length;
        // A null heading array gives no columns.
        int newColumnCount = newColumnHeadings != null ? newColumnHeadings.length : 0;

        if (oldColumnCount <= newColumnCount) {
            for (int i = 0; i < (newColumnCount - oldColumnCount); i++) {
                // Each column's label provider and comparator read the row value at the same index
                // as the heading. For example, heading 2 uses row element 2.
                CellLabelProvider labelProvider = new TableDataRowLabelProvider(i + oldColumnCount);
                String columnHeading = newColumnHeadings[i + oldColumnCount];
                Comparator<Object> comparator = new TableDataRowComparator(i + oldColumnCount);
                addColumn(columnHeading, labelProvider, comparator);
            }
        }
    }

    /*
     * Returns the column headings for the specified input. If the TableData object
     * has no column titles, empty headings are created for each value in the first row.
     */
    private String[] getColumnHeadings(Object newInput) {
        // The return value is the TableData's own titles when it has them. Otherwise it is blank
        // titles, one per value in the first row. If there are no titles and no rows, it is null.
        String[] newColumnHeadings;
        // If the ColumnTitles are null and the object is a TableData
        // then we need to identify how many columns there must be ....
        if (newInput != null && newInput instanceof TableData) {
            /*
             * If there's data to show and we don't have pre-defined titles,
             * figure out what they are by looking at the first data object.
             */
            TableData tableData = (TableData) newInput;
            newColumnHeadings = tableData.getColumnTitles();
            if (newColumnHeadings == null) {
                // The content provider returns an empty array instead of null, so this only checks
                // whether any rows exist.
                Object[] elements = contentProvider.getElements(newInput);
                if (elements != null && elements.length > 0) {
                    // This assumes every element is a TableDataRow and that the first row is as
                    // wide as every other row.
                    Object[] row = ((TableDataRow) elements[0]).getRowData();
                    newColumnHeadings = new String[row.length];
                    for (int i = 0; i < newColumnHeadings.length; i++) {
                        newColumnHeadings[i] = EMPTY_STRING;
                    }
                    return newColumnHeadings;
                }
            }
        } else {
            newColumnHeadings = new String[0];
        }
        return newColumnHeadings;
    }


    /**
     * Pack all columns.
     */
	protected void pack() {
        // column.pack() sizes each column to fit its header and the items currently in the table.
        for (final TableColumn column : table.getColumns()) {
            column.pack();
        }
    }

	/**
	 * This is false, so the base class creates the table without SWT.VIRTUAL and every row is
	 * materialised.
	 */
	@Override
	protected boolean isTableVirtual() {
		//The whole point of this controller is that it is NOT virtual
		return false;
	}

}
