/*
 * Lists individual object allocations in a table with size, time and request-location columns, and
 * shows the full stack of the selected allocation in a read-only text area beneath it.
 * createPartControl builds the table and the stack area, publishes the table's selection to the
 * workbench site and registers this view as a listener on that selection. Each change reaches
 * selectionChanged, which skips repeats of the last selection held in currentSelection and hands
 * new ones to setSelection to rewrite the stack text. A single copy action is shared by the stack
 * and the table, and both context menus draw on it.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationObjectSizeComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationObjectSizeProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationRequestLocationComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationRequestLocationProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTimestampComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTimestampProvider;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;

/**
 * View for displaying details of individual allocations
 *
 */
public class ObjectAllocationTableView extends TableView implements ISelectionChangedListener {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations.ObjectAllocationTableView"; //$NON-NLS-1$

	private static final String ALLOCATION_TIME = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.allocation.time.colhead"); //$NON-NLS-1$
	private static final String OBJECT_SIZE = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.object.size.colhead"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.request.location.colhead"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION_TOOLTIP = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.request.location.tooltip"); //$NON-NLS-1$
	private static final String OBJECT_SIZE_TOOLTIP = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.object.size.tooltip"); //$NON-NLS-1$
	private static final String NOTHING_SELECTED = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.no.selection"); //$NON-NLS-1$

	/**
	 * A read-only text area under the table that holds either the full stack of the selected
	 * allocation or the no-selection message.
	 */
	private StyledText stack;
	private ISelectionProvider selectionProvider;
	/**
	 * The last selection handled by setSelection. It starts as null, so the first real selection
	 * event is processed.
	 */
	private ISelection currentSelection = null;

	/**
	 * Used as the tooltip of the allocation-time column in place of a column-specific tooltip
	 * constant.
	 */
	private static final String ABSOLUTE_TIME_OF_ALLOCATION = com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTimeTooltipProvider.absolute.allocation.time"); //$NON-NLS-1$

	/**
	 * Constructs the JFaceTable which will be used to render this View
	 */
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {

		// Turns two-dimensional allocation data into one table row per data point.
		IStructuredContentProvider contentProvider = new ObjectAllocationDataContentProvider();
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages.getString("ObjectAllocationTableView.table.name")); //$NON-NLS-1$

		Axis xaxis = AxisUtil.X_AXIS;
		Axis yaxis = GCAxes.BYTES_AXIS;

		// The size column is bound to the bytes axis and the time column to the x axis. Size is
		// also the default sort column set below.
		displayer.addColumn(OBJECT_SIZE, new ObjectAllocationObjectSizeProvider(), OBJECT_SIZE_TOOLTIP, new ObjectAllocationObjectSizeComparator(), 128, 0, yaxis, 1024);
		displayer.addColumn(ALLOCATION_TIME, new ObjectAllocationTimestampProvider(), ABSOLUTE_TIME_OF_ALLOCATION, new ObjectAllocationTimestampComparator(), 128, 0, xaxis);
		displayer.addColumn(REQUEST_LOCATION, new ObjectAllocationRequestLocationProvider(), REQUEST_LOCATION_TOOLTIP, new ObjectAllocationRequestLocationComparator(), SWT.NONE, 100, 128);

		displayer.setDefaultSortColumn(OBJECT_SIZE);

		return displayer;

	}

	@Override
	public void createPartControl(Composite parent) {

		Composite myComposite = new Composite(parent,SWT.NONE);

		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		// createComposite runs before the next lines give layout data to the inherited composite
		// field.
		createComposite(myComposite);

		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		// Both the table and the stack grab spare vertical space; the height hints of 150 and 100
		// make the table start out taller.
		gd.heightHint = 150;
		composite.setLayoutData(gd);

		// Created after the table in the same one-column grid, so the stack sits beneath it.
		stack = new StyledText(myComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		stack.setBackground(stack.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		gd.heightHint = 100;
		stack.setLayoutData(gd);
		stack.setEditable(false);
		// Until a row is chosen, the stack shows the no-selection message.
		stack.setText(NOTHING_SELECTED);

		updateDisplay();
		createContextMenu(composite);
		MenuManager stackMenuManager = new MenuManager();
		
		// The copy action is looked up from the inherited actions map after createContextMenu. If
		// none is found, the stack's menu is created with no entries.
		IAction copyAction = actions.get(ActionFactory.COPY.getId());
		if (copyAction != null) {
			stackMenuManager.add(copyAction);
		}

		Menu stackMenu = stackMenuManager.createContextMenu(stack);
		stack.setMenu(stackMenu);
		
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;
		IWorkbenchPartSite site = getSite();
		
		// Publishing to the site is skipped when there is no site, but the view still listens to
		// the table's selection below, so the stack area is updated either way.
		if (site != null){
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		
		selectionProvider = tableDisplayer.getSelectionProvider();
		// From here on, each selection change in the table calls selectionChanged on this view.
		selectionProvider.addSelectionChangedListener(this);

	}

	@Override
	public void dispose() {
		// Clears the site's selection provider before the inherited disposal runs, so the site
		// stops exposing this table's selection.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	/**
	 * Selects the data objects which will be used in rendering this view
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {

		// Only the top-level garbage-collection data is consulted. Without it the list is empty
		// and nothing is shown; with it, the allocation-threshold entry is added as found.
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);

		List<Data> dataToDisplay = new ArrayList<Data>();

		if (gcData != null) {
			Data objectAllocationData = gcData.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
			dataToDisplay.add(objectAllocationData);
		}
		return dataToDisplay;

	}

	@Override
	protected TableColumnSortAction constructSortAction(String column, int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer) displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		// The titles follow the same order in which the columns are added in instantiateDisplayer.
		return new String[] { OBJECT_SIZE, ALLOCATION_TIME, REQUEST_LOCATION };
	}

	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) displayer).initialiseDisplayer(composite);
	}

	/**
	 * Sets the selection to reflect an object allocation data point,
	 * showing its full stack. When no allocation data point is selected
	 * the no-selection text is shown instead.
	 */
	private void setSelection(ISelection selection){
		// The selection is stored before the type check. A selection that leads to the
		// no-selection text is therefore also remembered, and a repeat of it is skipped by
		// selectionChanged.
		currentSelection = selection;
		if (selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only the first element is used, so with several rows selected the stack of the first
			// one is shown.
			Object selectedObject = structuredSelection.getFirstElement();
			if (selectedObject instanceof AllocationThresholdDataPointImpl) {
				needsRedisplay = true;
				AllocationThresholdDataPointImpl dp = (AllocationThresholdDataPointImpl) selectedObject;
				stack.setText(dp.getFullStack());
				return;
			}
		}
		// Reached for null, non-structured or empty selections, and for a first element that is
		// not an allocation data point.
		stack.setText(NOTHING_SELECTED);
	
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		// Reads the selection from the stored provider rather than from the event. It returns
		// early when the selection equals the last one handled, so an unchanged selection does not
		// rewrite the stack text.
		ISelection selection = selectionProvider.getSelection();
		if (selection.equals(currentSelection)){
			return;
		}
		setSelection(selection);
		
	}

	@Override
	protected IAction constructCopyAction() {
		
		// One copy action serves both widgets: the stack's text copy is hooked to the stack, and
		// the table copy is hooked to the table.
		FocusHandlerAction copyaction = new FocusHandlerAction();

		IAction textAction = new StyledTextCopyAction(stack);
		copyaction.hookAction(textAction, stack);

		// The cast assumes the inherited displayer is a TableDisplayer, and the table it returns
		// is the widget the table copy is bound to.
		TableDisplayer tableDisplayer = (TableDisplayer) displayer;
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction, tableDisplayer.getTable());

		return copyaction;
		
	}
	
}
