/*
 * Shows sampled garbage-collection object data as a sortable, filterable table.
 * instantiateDisplayer builds the column title list and sets up five columns, each locating its
 * cell value by the column's position in that list. createPartControl wraps the table in a
 * one-column grid, adds a filter box, shares the table's selection with the workbench site and
 * fills the table. updateDataList picks the sample table out of each incoming data set. addColumn
 * and getColumnTitles use columnList, which stays null until instantiateDisplayer has run.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.sampling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.PercentBarLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataContentProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableData;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.GCSampleTableRow;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * GC object sampled table presentation
 */
public class ObjectSampleTableView extends FilteredTableView {
	
	/** View ID. */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.object.sampling"; //$NON-NLS-1$
	
	/** Column labels. */
	private List<String> columnList;
	
	/** Empty array used for the toArray() call to populate an empty String[] rather than a populated (and manipulated) String[].*/
	protected static final String[] columnArrayTemplate = new String[0];
	
	/** Default width of the class name column. */
	private static final int DEFAULT_CALL_SITE_LENGTH = 100;
	
	/** Default table name. */
	private static final String DEFAULT_TABLE_NAME = com.ibm.java.diagnostics.healthcenter.gc.data.sampling.Messages.getString("ObjectSampleTableView.table.name"); //$NON-NLS-1$
	
	/** Object sample table displayer. */
	protected JFaceTableDisplayer theDisplayer;
	
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {
		
		// Supplies the table with rows from the TableData entries that updateDataList returns.
		IStructuredContentProvider contentProvider = new TableDataContentProvider();
		
		// The titles are copied into an ArrayList because the list from Arrays.asList has a fixed
		// size, and addColumn needs to append to it.
		this.columnList = new ArrayList<String>(Arrays.asList(GCSampleTableRow.getColumnTitles()));
		
		// The displayer's own label provider reads the class name cell of each row.
		this.theDisplayer = new JFaceTableDisplayer(contentProvider, getTableName(), new TableDataRowLabelProvider(this.columnList.indexOf(GCSampleTableData.CLASS_NAME_LABEL)));
		
		// Each comparator compares rows by the cell at the given title index, so a label's
		// position in columnList decides which value is sorted on.
		Comparator<Object> sampleCountComparator = new TableDataRowComparator(this.columnList.indexOf(GCSampleTableData.COUNT_LABEL));
		Comparator<Object> totalSizeComparator = new TableDataRowComparator(this.columnList.indexOf(GCSampleTableData.TOTAL_SIZE_LABEL));
		
		theDisplayer.addColumn(GCSampleTableData.COUNT_LABEL, new TableDataRowLabelProvider(this.columnList.indexOf(GCSampleTableData.COUNT_LABEL)), GCSampleTableData.TOTAL_COUNT_TOOLTIP, sampleCountComparator, SWT.RIGHT, 1024);
		// The percentage column and the bar column both reuse the sample-count comparator, so
		// sorting on either of them orders rows by count.
		theDisplayer.addColumn(GCSampleTableData.PERCENTAGE_LABEL, new TableDataRowLabelProvider(this.columnList.indexOf(GCSampleTableData.PERCENTAGE_LABEL)), GCSampleTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.RIGHT, 1024);
		
		// The bar graph reads the same cell as the percentage column.
		theDisplayer.addColumn(GCSampleTableData.PERCENTAGE_GRAPH_LABEL, new PercentBarLabelProvider(this.columnList.indexOf(GCSampleTableData.PERCENTAGE_LABEL)), GCSampleTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.LEFT, 1024);
		theDisplayer.addColumn(GCSampleTableData.TOTAL_SIZE_LABEL, new TableDataRowLabelProvider(this.columnList.indexOf(GCSampleTableData.TOTAL_SIZE_LABEL)), GCSampleTableData.TOTAL_SIZE_TOOLTIP, totalSizeComparator, SWT.RIGHT, 1024);
		
		// Unlike the numeric columns, the class name column uses DEFAULT_CALL_SITE_LENGTH as its
		// width.
		theDisplayer.addColumn(GCSampleTableData.CLASS_NAME_LABEL, new TableDataRowLabelProvider(this.columnList.indexOf(GCSampleTableData.CLASS_NAME_LABEL)), GCSampleTableData.CLASS_NAME_TOOLTIP, new TableDataRowComparator(this.columnList.indexOf(GCSampleTableData.CLASS_NAME_LABEL)), SWT.LEFT, DEFAULT_CALL_SITE_LENGTH, 128);
		
		// Rows start out sorted by sample count.
		theDisplayer.setDefaultSortColumn(GCSampleTableData.COUNT_LABEL);
		
		return this.theDisplayer;
	}
	
	/**
	 * Adds a column to table
	 * 
	 * @param columnLabel
	 */
	protected void addColumn(String columnLabel) {
		this.columnList.add(columnLabel);
	}
	
	/**
	 * Get table name.
	 * 
	 * @return String
	 */
	protected String getTableName() {
		return DEFAULT_TABLE_NAME;
	}
	
	/**
	 * Create object sample table.
	 * 
	 * @param parent
	 */
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		// The inherited overload builds the filter box and table inside the grid, using
		// ObjectSampleTableFilter to match rows against the typed text.
		createPartControl(myComposite, com.ibm.java.diagnostics.healthcenter.gc.data.sampling.Messages.getString("ObjectSampleTableView.filter.label"), new ObjectSampleTableFilter()); //$NON-NLS-1$
		
		IWorkbenchPartSite site = getSite();
		
		// The site is null when the view is not hosted in a workbench part, and then no selection
		// provider is registered.
		if (site != null) {
			
			// The inherited displayer field holds the JFaceTableDisplayer that
			// instantiateDisplayer returned, which is why this cast holds.
			JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;
			
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}

		// Fills the table straight away instead of waiting for the next data update.
		updateDisplay();
		
	}
	
	@Override
	public void dispose() {
		
		IWorkbenchPartSite site = getSite();
		
		if (site != null) {
			// Removes the selection provider that createPartControl registered.
			site.setSelectionProvider(null);
			super.dispose();
		}
	}
	
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();

		// The result holds one entry or none; for example, if the set has no entry under
		// GC_SAMPLE_DATA, the instanceof test fails on null and an empty list is returned.
		Data sampleData = dataSet.getData(GCLabels.GC_SAMPLE_DATA);
		
		if (sampleData instanceof GCSampleTableData) {
			dataToDisplay.add(sampleData);
		}
		
		return dataToDisplay;
	}

	@Override
	protected TableColumnSortAction constructSortAction(String column,
			int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer) this.displayer);
	}

	protected String[] getColumnTitles() {
		// Passing the zero-length template makes toArray allocate a new String[] of the list's
		// size, so callers get a fresh array each time.
		return this.columnList.toArray(columnArrayTemplate);
	}
	
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) this.displayer).initialiseDisplayer(this.composite);
	}

	protected IAction constructCopyAction() {
		return new TableCopyAction((TableDisplayer)(Object) this.displayer);
	}

	public void applyFilter(AbstractTableFilter filter) {
		((JFaceTableDisplayer)this.displayer).applyFilter(filter);
	}
}
