/*
 * Shows object allocations that crossed a threshold in a sortable table, with a read-only text
 * pane below it that holds the full stack of the selected row. instantiateDisplayer defines the
 * columns, and updateDataList pulls the object allocation threshold data out of the garbage
 * collection data. createPartControl lays out the table and pane, then subscribes this view to the
 * table's selection provider. Each selection change goes through selectionChanged to setSelection,
 * which stores it in currentSelection and refills the pane.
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
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationObjectSizeComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationObjectSizeProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationRequestLocationComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationRequestLocationProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTimestampComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations.ObjectAllocationTimestampProvider;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;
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

public class ObjectAllocationTableView extends TableView implements ISelectionChangedListener {

	/**
	 * Public identifier of this view; it equals the fully qualified class name.
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.objectallocations.ObjectAllocationTableView"; //$NON-NLS-1$
	/**
	 * Column headings are localized through Messages, and the same strings later name columns for
	 * setDefaultSortColumn and getColumnTitles.
	 */
	private static final String ALLOCATION_TIME = Messages.getString("ObjectAllocationTableView.allocation.time.colhead"); //$NON-NLS-1$
	private static final String OBJECT_SIZE = Messages.getString("ObjectAllocationTableView.object.size.colhead"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION = Messages.getString("ObjectAllocationTableView.request.location.colhead"); //$NON-NLS-1$
	
	private static final String REQUEST_LOCATION_TOOLTIP = Messages.getString("ObjectAllocationTableView.request.location.tooltip"); //$NON-NLS-1$
	private static final String OBJECT_SIZE_TOOLTIP = Messages.getString("ObjectAllocationTableView.object.size.tooltip"); //$NON-NLS-1$
	
	/**
	 * Placeholder shown in the stack pane whenever no allocation row is selected.
	 */
	private static final String NOTHING_SELECTED = Messages.getString("ObjectAllocationTableView.no.selection");
	
	/**
	 * Read-only pane that holds the full stack of the selected allocation; created in
	 * createPartControl, so setSelection relies on that having run.
	 */
	private StyledText stack;
	
	private ISelectionProvider selectionProvider;

	/**
	 * Last selection handled by setSelection; null until the first one, and compared against in
	 * selectionChanged to skip repeats.
	 */
	private ISelection currentSelection = null;
	
	/**
	 * Builds a table with size, time and request location columns, each with its own value
	 * provider and comparator. The size column is bound to the bytes axis and the time column to
	 * the x axis.
	 */
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {

		IStructuredContentProvider contentProvider = new ObjectAllocationDataContentProvider();
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, Messages.getString("ObjectAllocationTableView.table.name")); //$NON-NLS-1$
		Axis xaxis = AxisUtil.X_AXIS;
		Axis yaxis = GCAxes.BYTES_AXIS;
		
		displayer.addColumn(OBJECT_SIZE, new ObjectAllocationObjectSizeProvider(), OBJECT_SIZE_TOOLTIP, new ObjectAllocationObjectSizeComparator(), 128, 0, yaxis, 1024);
		displayer.addColumn(ALLOCATION_TIME, new ObjectAllocationTimestampProvider(), ABSOLUTE_TIME_OF_ALLOCATION, new ObjectAllocationTimestampComparator(), 128, 0, xaxis);
		displayer.addColumn(REQUEST_LOCATION, new  ObjectAllocationRequestLocationProvider(), REQUEST_LOCATION_TOOLTIP, new ObjectAllocationRequestLocationComparator(), 0, 100, 128);

		// The sort column is found by its heading, so this string must match the one passed to
		// addColumn above.
		displayer.setDefaultSortColumn(OBJECT_SIZE);

		return displayer;
	}

	/**
	 * Builds a one-column grid that stacks the table (height hint 150) over the stack pane (height
	 * hint 100). Both fill in both directions, so extra space is shared between them.
	 */
	public void createPartControl(Composite parent) {

		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		// createComposite fills the inherited composite field, which the following lines give its
		// layout data.
		createComposite(myComposite);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 150;
		composite.setLayoutData(gd);
		
		stack = new StyledText(myComposite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		stack.setBackground(stack.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		stack.setLayoutData(gd);
		stack.setEditable(false);
		// The pane starts with the placeholder until a row is picked.
		stack.setText(NOTHING_SELECTED);
				
		// define what to do with data
		updateDisplay();
		
		createContextMenu(composite);
		
		// The stack pane gets its own context menu, holding only the shared copy action, and only
		// if one is registered under the COPY id.
		MenuManager stackMenuManager = new MenuManager();
		IAction copyAction = (IAction) actions.get(ActionFactory.COPY.getId());
    	if(copyAction != null)
    		stackMenuManager.add(copyAction);
    	Menu stackMenu = stackMenuManager.createContextMenu(stack);
    	stack.setMenu(stackMenu);
		
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer)displayer;
		
		// The site may be null; when present it publishes the table's selection so other workbench
		// parts can see it.
		IWorkbenchPartSite site = getSite();
		if(site != null) {
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		// The listener is attached whether or not a site exists, so the stack pane follows the
		// table in both cases.
		selectionProvider = tableDisplayer.getSelectionProvider();
		selectionProvider.addSelectionChangedListener(this);
	
	}

	/**
	 * Removes the table as the site's selection provider, then disposes the base view; both steps
	 * run only when a site is present.
	 */
	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if(site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}
	
	/**
	 * Returns a list with the threshold allocation data found under the garbage collection data.
	 * When the data set has no garbage collection data, the list is empty.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		List<Data> dataToDisplay = new ArrayList<Data>();
		if(gcData != null) {
			Data objectAllocationData = gcData.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
			dataToDisplay.add(objectAllocationData);
		}
		return dataToDisplay;
	}

	/**
	 * Sort actions act on this view's table displayer.
	 */
	@Override
	protected TableColumnSortAction constructSortAction(String column,int direction,final Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer)displayer);
	}

	/**
	 * Titles are given in the same order the columns are added in instantiateDisplayer.
	 */
	@Override
	protected String [] getColumnTitles() {
		return new String[] {OBJECT_SIZE, ALLOCATION_TIME, REQUEST_LOCATION};
	}
	
	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer)displayer).initialiseDisplayer(composite);
	}
	
	/**
	 * Static fields initialise in declaration order; this one is read only inside
	 * instantiateDisplayer, which runs after class initialisation, so declaring it here is enough.
	 */
	private static final String ABSOLUTE_TIME_OF_ALLOCATION = Messages.getString("ObjectAllocationTimeTooltipProvider.absolute.allocation.time"); //$NON-NLS-1$

	/**
	 * Stores the selection, then shows the full stack when its first element is an
	 * AllocationThresholdDataPointImpl and flags needsRedisplay. Null, non-structured and empty
	 * selections, or rows of any other type, fall through to the placeholder. An empty selection
	 * yields a null first element, which fails the instanceof test.
	 */
	private void setSelection(ISelection selection) {
		currentSelection = selection;
		if(selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object selectedObject = structuredSelection.getFirstElement();
			if(selectedObject instanceof AllocationThresholdDataPointImpl) {
				needsRedisplay = true;
				AllocationThresholdDataPointImpl dp = (AllocationThresholdDataPointImpl)selectedObject;
				stack.setText(dp.getFullStack());
				return;
			}
		} 
		stack.setText(NOTHING_SELECTED);
		
	}

	/**
	 * Reads the selection from the provider, not from the event, and ignores it when it equals the
	 * one already shown, so the pane is not rewritten.
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = selectionProvider.getSelection();
		if(selection.equals(currentSelection)) {
			return;
		} else {
			setSelection(selection);
		}
	}
	
	/**
	 * Copying works on this view's table displayer.
	 */
	@Override
	protected IAction constructCopyAction() {
		return new TableCopyAction((TableDisplayer) displayer);
	}

}
