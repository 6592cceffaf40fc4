/*
 * Abstract table view listing, for one trigger chosen by a subclass through getTriggerID, each
 * call site with its sample count, its percentage and a percentage bar. instantiateDisplayer
 * builds the JFace table displayer and then the columns through addColumns. Each addColumn call
 * both registers the column with the displayer and records its heading for getColumnTitles.
 * createPartControl hands the base view a CallSiteTableFilter and publishes the table's selection
 * to the workbench site, where other views can listen for the selected row. updateDataList feeds
 * the table the stack table for the trigger.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.PercentBarLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataContentProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackLabels;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTableData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Lays out comprehensive data labels in a table view, with one method per column describing its display characteristics.
 * 
 *
 */
public abstract  class CallSiteTableView extends FilteredTableView {

	/**
	 * Headings in the order the columns were added; the list is created in instantiateDisplayer,
	 * so addColumn must not run before it.
	 */
	private List<String> columnList;

	/**
	 * Empty string array template required for list of column titles -> array.
	 */
	protected static final String[] columnArrayTemplate = new String[0];
	
	/**
	 * Minimum width given only to the call site column; every other column passes 0.
	 */
	private static final int DEFAULT_CALL_SITE_LENGTH = 100;
	
	private static final String DEFAULT_TABLE_NAME =Messages.getString("CallSiteTableView.table.name"); //$NON-NLS-1$
	
	/**
	 * The instance of TableDisplayer used to display the data in this view
	 */
	protected JFaceTableDisplayer theDisplayer;
	
	protected JFaceTableDisplayer instantiateDisplayer() {

		IStructuredContentProvider contentProvider = new TableDataContentProvider();
		theDisplayer = new JFaceTableDisplayer(contentProvider, getTableName(), new TableDataRowLabelProvider(2));	
		columnList = new ArrayList<String>(); 
		// One comparator on row field 0, the sample count, is shared by the count, percent and
		// percent bar columns, so sorting by any of them orders rows by sample count.
		sampleCountComparator = new TableDataRowComparator(0);
		addColumns();
		return theDisplayer;
	}
	
	/**
	 * Create a new column using the displayer.
	 * 
	 * @param heading
	 * @param labelProvider
	 * @param tooltipText
	 * @param comparator
	 * @param columnStyle
	 * @param minimumWidth
	 * @param axis
	 * @param defaultSortOrder
	 */
	protected void addColumn(final String heading, final CellLabelProvider labelProvider, final String tooltipText, final Comparator<Object> comparator, final int columnStyle, final int minimumWidth, final Axis axis, final int defaultSortOrder) {
		theDisplayer.addColumn(heading, labelProvider, tooltipText, comparator, columnStyle, minimumWidth, axis, defaultSortOrder);
		columnList.add(heading);
	}

	private Comparator<Object> sampleCountComparator = new TableDataRowComparator(0);
	
	/**
	 * Adds the columns to the table.  Change the order of the calls below if you want to rearrange the columns.
	 */
	protected void addColumns() {
		
		addCountColumn();
		addPercentColumn();
		addPercentGraphColumn();
		addCallSiteColumn();

		// The default sort column is found by heading, so it depends on addCountColumn having
		// added a column titled COUNT_LABEL.
		theDisplayer.setDefaultSortColumn(StackTableData.COUNT_LABEL);
	}

	protected void addCountColumn() {
		// Shows row field 0 as text and passes SWT.DOWN as its default sort order, while the call
		// site column passes SWT.UP.
		addColumn(StackTableData.COUNT_LABEL, new TableDataRowLabelProvider(0), StackTableData.TOTAL_COUNT_TOOLTIP, sampleCountComparator, SWT.RIGHT, 0, null, SWT.DOWN);
	}
	
	protected void addPercentColumn() {
		addColumn(StackTableData.PERCENTAGE_LABEL, new TableDataRowLabelProvider(1), StackTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.RIGHT, 0, null, SWT.DOWN);
	}
	
	protected void addPercentGraphColumn() {
		// The bar is drawn from row field 1, the same value the percent column shows as text.
		addColumn(StackTableData.PERCENTAGE_GRAPH_LABEL, new PercentBarLabelProvider(1), StackTableData.PERCENTAGE_TOOLTIP, sampleCountComparator, SWT.LEFT, 0, null, SWT.DOWN);
	}
	
	protected void addCallSiteColumn() {
		// Label and tooltip come from overridable getters, so a subclass can rename this column
		// without touching the others; its comparator sorts on row field 2, the call site text.
		addColumn(getCallSiteLabel(),
				new TableDataRowLabelProvider(2),
				getCallSiteTooltip(),
				new TableDataRowComparator(2),
				SWT.LEFT,
				DEFAULT_CALL_SITE_LENGTH,
				null,
				SWT.UP);
	}

	protected String getCallSiteTooltip() {
		return StackTableData.CALL_SITE_TOOLTIP;
	}

	protected String getCallSiteLabel() {
		return StackTableData.CALL_SITE_LABEL;
	}
	

	protected String getTableName() {
		return DEFAULT_TABLE_NAME;
	}
	
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		// One column, so the controls that the base createPartControl adds to this composite stack
		// vertically.
		GridLayout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		createPartControl(myComposite, Messages.getString("CallSiteTableView.filter.label"), new CallSiteTableFilter());  //$NON-NLS-1$
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			// The inherited displayer is cast to JFaceTableDisplayer, the type
			// instantiateDisplayer returns; sharing its selection provider lets listening views
			// see which row is selected.
			JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer)displayer;
			site.setSelectionProvider(
					tableDisplayer.getSelectionProvider() 
			);
		}
		updateDisplay();
	}

	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Only a top-level StackData entry yields a table; otherwise the list stays empty and the
		// table shows nothing.
		Data stackData = dataSet.getTopLevelData(StackLabels.STACK_DATA);
		if (stackData instanceof StackData) {
			dataToDisplay.add(((StackData) stackData).getStackTable(getTriggerID()));
		}
		return dataToDisplay;
	}
	
	/**
	 * Get the trigger ID's of the stack data to display.
	 * 
	 * @return the trigger ID
	 */
	protected abstract String getTriggerID();

	@Override
	protected TableColumnSortAction constructSortAction(String column, int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer)displayer);
	}

	protected String[] getColumnTitles() {
		// The zero-length template makes toArray allocate a String array sized to the list, in
		// column order.
		return columnList.toArray(columnArrayTemplate);
	}

	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer)displayer).initialiseDisplayer(composite);
	}

	@Override
	protected IAction constructCopyAction() {
		// Wraps the table copy action in a FocusHandlerAction hooked to this table widget.
		FocusHandlerAction copyaction;
		copyaction = new FocusHandlerAction();
		TableDisplayer tableDisplayer = (TableDisplayer)(this.displayer);
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction, tableDisplayer.getTable());
		return copyaction;
	}

	@Override
	public void applyFilter(AbstractTableFilter filter) {
		((JFaceTableDisplayer)this.displayer).applyFilter(filter);
	}

}
