/*
 * Shows object allocations grouped by allocation site in a table that can be filtered and sorted.
 * createPartControl builds a one-column grid and passes the inherited setup a filter on call site
 * and count. It then publishes the table's selection to the workbench site and refreshes.
 * instantiateDisplayer defines the five columns and their comparators, and updateDataList picks
 * the by-site allocation data out of each data set. The sort, filter and initialise hooks all cast
 * the inherited displayer to JFaceTableDisplayer and delegate to it.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.PercentBarLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataContentProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTableData;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTableRow;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class ObjectAllocationBySiteView extends FilteredTableView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.allocationsbysite"; //$NON-NLS-1$

	private static final String TABLE_NAME = Messages.getString("ObjectAllocationBySiteView.table.name"); //$NON-NLS-1$

	protected JFaceTableDisplayer theDisplayer;

	@Override
	public void createPartControl(Composite parent) {
		
		Composite myComposite = new Composite(parent, SWT.NONE);
		
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		createPartControl(myComposite, Messages.getString("ObjectAllocationBySiteView.filter.label"), new AbstractTableFilter() { //$NON-NLS-1$
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Elements that are not allocation rows are never filtered out, so only rows are
				// tested against the pattern and the threshold.
				if (!(element instanceof ObjectAllocationTableRow)) {
					return true;
				}

				ObjectAllocationTableRow row = (ObjectAllocationTableRow) element;
				// A row stays visible only when its call site contains a match for the filter
				// pattern (find, not a whole-string match) and its count is strictly above the
				// filter number. With a threshold of 5, a row with count 5 is hidden and a row
				// with count 6 is kept.
				if (matchPattern.matcher(row.getCallSite()).find() && row.getCount() > filterNumber) {
					return true;
				}
				return false;
			}

		});
		
		// When a site exists, the table's selection provider becomes the site's, so other
		// workbench parts see rows selected here; updateDisplay runs only after that.
		IWorkbenchPartSite site = getSite();
		
		if (site != null) {
			JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		updateDisplay();
	}

	@Override
	public void dispose() {
		// Detaches the table from the site's selection before the inherited disposal runs, so the
		// site no longer hands out this table's provider.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	public void applyFilter(AbstractTableFilter filter) {
		((JFaceTableDisplayer) displayer).applyFilter(filter);
	}

	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer) displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		return ObjectAllocationTableRow.getColumnTitles();
	}

	@Override
	protected DataDisplayer instantiateDisplayer() {
		IStructuredContentProvider contentProvider = new TableDataContentProvider();
		// The table-wide label provider is given index 2, the same index the request-site column
		// uses.
		theDisplayer = new JFaceTableDisplayer(contentProvider, TABLE_NAME, new TableDataRowLabelProvider(2));
		
		// The count, percentage and percent-bar columns share the comparator on index 0, so
		// sorting by any of the three orders rows the same way. The average-size column sorts on
		// index 3, which is also the index its label provider shows.
		Comparator<Object> sampleCountComparator = new TableDataRowComparator(0);
		Comparator<Object> totalSizeComparator = new TableDataRowComparator(3);

		theDisplayer.addColumn(ObjectAllocationTableData.COUNT_LABEL, new TableDataRowLabelProvider(0), 
				ObjectAllocationTableData.TOTAL_COUNT_TOOLTIP, sampleCountComparator, SWT.RIGHT, 1024);
		theDisplayer.addColumn(ObjectAllocationTableData.PERCENTAGE_LABEL, new TableDataRowLabelProvider(1), 
				ObjectAllocationTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.RIGHT, 1024);
		// The bar reads index 1, the same value the percentage column prints as text.
		theDisplayer.addColumn(ObjectAllocationTableData.PERCENTAGE_GRAPH_LABEL, new PercentBarLabelProvider(1), 
				ObjectAllocationTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.LEFT, 1024);
		theDisplayer.addColumn(ObjectAllocationTableData.AVERAGE_SIZE_LABEL, new TableDataRowLabelProvider(3),
				ObjectAllocationTableData.AVERAGE_SIZE_TOOLTIP, totalSizeComparator, SWT.RIGHT, 1024);
		theDisplayer.addColumn(ObjectAllocationTableData.REQUEST_SITE_LABEL, new TableDataRowLabelProvider(2), 
				ObjectAllocationTableData.REQUEST_SITE_TOOLTIP, new TableDataRowComparator(2), SWT.LEFT, 100, 128);
		
		// The table opens sorted by allocation count.
		theDisplayer.setDefaultSortColumn(ObjectAllocationTableData.COUNT_LABEL);

		return theDisplayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		
		// Only data stored under the by-site label that is an ObjectAllocationTableData is shown.
		// Any other type, or no entry under that label, yields an empty list and so an empty
		// table.
		Data allocationData = dataSet.getData(GCLabels.ALLOCATION_SIZES_BY_SITE);
		if (allocationData instanceof ObjectAllocationTableData){
			dataToDisplay.add(allocationData);
		}
		
		return dataToDisplay;
	}

	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) displayer).initialiseDisplayer(composite);
	}

}
