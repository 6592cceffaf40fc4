/*
 * Shows TwoDimensionalData items in a JFace table whose columns are rebuilt from the content
 * provider's X and Y headings. writeToTable keeps only the TwoDimensionalData entries of the
 * incoming list and sets them as the viewer input. It then replaces every column, refreshes and
 * lays out the table. Column labels and sorting use DataPointX and DataPointY providers and
 * comparators, keyed by position: X columns first, then Y columns.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TwoDimensionalDataTableDisplayer extends JFaceTableDisplayer {
	
	private final TwoDimensionalDataContentProvider twoDimensionalDataContentProvider;
	
	public TwoDimensionalDataTableDisplayer() {
		super(new TwoDimensionalDataContentProvider(), Messages.getString("tabbedDataLabel")); //$NON-NLS-1$
		// The superclass stores the provider passed above in contentProvider; the cast recovers
		// its concrete type so the heading methods can be called.
		twoDimensionalDataContentProvider = (TwoDimensionalDataContentProvider) contentProvider;
	}
	
	protected void writeToTable(List<Data> list, OutputProperties outputProperties) {

		// A null list or one with no TwoDimensionalData entries still produces an empty input, so
		// the table is cleared rather than left stale.
		List<TwoDimensionalData> newInput = new ArrayList<TwoDimensionalData>();
		if (list != null) {
			for (Data data : list) {
				if (data instanceof TwoDimensionalData) {
					newInput.add((TwoDimensionalData) data);
				}
			}
		}
		
		Table table = tableViewer.getTable();
		
		if (table != null && !table.isDisposed()) {
			// Ensure the table columns are as expected for this data set.
			if (tableViewer.getInput() != newInput) {
				tableViewer.setInput(newInput);
				// Runs after setInput, which passes the new input to the content provider through
				// JFace's inputChanged, and only then are the headings read.
				adjustColumns(newInput);
			}
			refresh();
			table.layout();
		}
	}
	
	/**
	 * Replaces the table columns with X and Y columns for the content provider's headings
	 * @param newInput
	 */
	private void adjustColumns(List<TwoDimensionalData> newInput) {
		final String[] xColumnHeadings = twoDimensionalDataContentProvider.getXColumnHeadings();
		final String[] yColumnHeadings = twoDimensionalDataContentProvider.getYColumnHeadings();
		
		TableColumn[] columns = tableViewer.getTable().getColumns();
		int columnCount = columns.length; // Assuming that disposed columns are not accounted for by getColumns
		// Every existing column is disposed first, so the table holds only the new X and Y columns
		// afterwards.
		for (int i = 0; i< columnCount; ++i) {
			columns[i].dispose();
		}
		
		final int xColumnCount = xColumnHeadings.length;
		for (int i = 0 ; i < xColumnCount; ++i) {
			CellLabelProvider cellLabelProvider = new DataPointXLabelProvider(i);
			String columnHeadingText = xColumnHeadings[i];
			Comparator<Object> comparator = new DataPointXComparator(i);
			addColumn(columnHeadingText, cellLabelProvider, comparator);
		}
		final int yColumnCount = yColumnHeadings.length;
		// Y columns continue the numbering after the X columns: with 2 X headings and 3 Y
		// headings, the Y providers and comparators get indices 2, 3 and 4.
		final int yColumnStartIndex = xColumnCount;
		for (int i = 0 ; i < yColumnCount; ++i) {
			final int arrayIndex = yColumnStartIndex + i;
			CellLabelProvider cellLabelProvider = new DataPointYLabelProvider(arrayIndex);
			String columnHeadingText = yColumnHeadings[i];
			Comparator<Object> comparator = new DataPointYComparator(arrayIndex);
			addColumn(columnHeadingText, cellLabelProvider, comparator);
		}
	}
}
