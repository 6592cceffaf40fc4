/*
 * Shows out-of-line object allocations in a sortable table, with a read-only text pane below it
 * holding the full stack of the selected row. instantiateDisplayer defines four columns, and
 * updateDataList selects the out-of-line allocation data under the garbage collection data.
 * createPartControl builds the table, pane and menus, then subscribes this view to the table's
 * selection provider. selectionChanged passes new selections to setSelection, which records them
 * in currentSelection and refills the pane.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.oolallocations;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationClassNameComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationClassNameProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationObjectSizeComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationObjectSizeProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationRequestLocationComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationRequestLocationProvider;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationTimestampComparator;
import com.ibm.java.diagnostics.healthcenter.gc.data.oolallocations.OolAllocationTimestampProvider;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;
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

public class OolAllocationTableView extends TableView implements ISelectionChangedListener {

	/**
	 * Public identifier of this view.
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.OolAllocationView"; //$NON-NLS-1$
	/**
	 * Headings are localized; they also serve as column keys for setDefaultSortColumn and
	 * getColumnTitles.
	 */
	private static final String ALLOCATION_TIME = Messages.getString("OolAllocationTableView.allocation.time.colhead"); //$NON-NLS-1$
	private static final String OBJECT_SIZE = Messages.getString("OolAllocationTableView.object.size.colhead"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION = Messages.getString("OolAllocationTableView.request.location.colhead"); //$NON-NLS-1$
	/**
	 * The class name heading and tooltip are public, unlike the other column strings.
	 */
	public static final String CLASS_NAME = Messages.getString("OolAllocationTableView.class.name.colhead"); //$NON-NLS-1$
	public static final String CLASS_NAME_TOOLTIP = Messages.getString("OolAllocationTableView.class.name.tooltip"); //$NON-NLS-1$
		
	private static final String REQUEST_LOCATION_TOOLTIP = Messages.getString("OolAllocationTableView.request.location.tooltip"); //$NON-NLS-1$
	private static final String OBJECT_SIZE_TOOLTIP = Messages.getString("OolAllocationTableView.object.size.tooltip"); //$NON-NLS-1$
	
	/**
	 * Placeholder shown in the stack pane whenever no allocation row is selected.
	 */
	private static final String NOTHING_SELECTED = Messages.getString("OolAllocationTableView.no.selection"); //$NON-NLS-1$
	
	/**
	 * Read-only pane for the selected allocation's full stack; setSelection needs
	 * createPartControl to have created it.
	 */
	private StyledText stack;

	private ISelectionProvider selectionProvider;
	
	/**
	 * Last selection handled, null at first; selectionChanged compares against it to skip repeats.
	 */
	private ISelection currentSelection = null;	
	
	/**
	 * Builds time, size, class name and request location columns, each with a provider and
	 * comparator. Time is bound to the x axis and size to the bytes axis.
	 */
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {

		IStructuredContentProvider contentProvider = new OolAllocationDataContentProvider();
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, Messages.getString("OolAllocationTableView.table.name")); //$NON-NLS-1$
		Axis xaxis = AxisUtil.X_AXIS;
		Axis yaxis = GCAxes.BYTES_AXIS;

		displayer.addColumn(ALLOCATION_TIME, new OolAllocationTimestampProvider(), ABSOLUTE_TIME_OF_ALLOCATION, new OolAllocationTimestampComparator(), 128, 0, xaxis);
		displayer.addColumn(OBJECT_SIZE, new OolAllocationObjectSizeProvider(), OBJECT_SIZE_TOOLTIP, new OolAllocationObjectSizeComparator(), 128, 0, yaxis, 1024);
		displayer.addColumn(CLASS_NAME, new  OolAllocationClassNameProvider(), CLASS_NAME_TOOLTIP, new OolAllocationClassNameComparator(), 0, 50, 128);
		displayer.addColumn(REQUEST_LOCATION, new  OolAllocationRequestLocationProvider(), REQUEST_LOCATION_TOOLTIP, new OolAllocationRequestLocationComparator(), 0, 100, 128);

		// Rows start sorted by allocation time; the key must match the heading given to addColumn.
		displayer.setDefaultSortColumn(ALLOCATION_TIME);
		
		return displayer;
	}

	/**
	 * Lays out a one-column grid: the table (height hint 150) above the stack pane (height hint
	 * 100), both filling the available space.
	 */
	public void createPartControl(Composite parent) {
		
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		// createComposite sets the inherited composite field, which is given layout data next.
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
		// The pane shows the placeholder until a row is selected.
		stack.setText(NOTHING_SELECTED);		
		
		// define what to do with data
		updateDisplay();
		
		createContextMenu(composite);
		
		// The stack pane's context menu holds only the shared copy action, added only when one is
		// registered under the COPY id.
		MenuManager stackMenuManager = new MenuManager();
		IAction copyAction = (IAction) actions.get(ActionFactory.COPY.getId());
    	if(copyAction != null)
    		stackMenuManager.add(copyAction);
    	Menu stackMenu = stackMenuManager.createContextMenu(stack);
    	stack.setMenu(stackMenu);
		
    	// A second menu manager collects copy, cut and a paste action from constructPasteAction.
    	// Each one is added only when it is non-null, and paste goes in through addGlobalMenuItem
    	// under the PASTE id.
    	MenuManager thresholdMenuManager = new MenuManager();
    	if(copyAction != null)
    		thresholdMenuManager.add(copyAction);
    	IAction cutAction = (IAction) actions.get(ActionFactory.CUT.getId());
    	if(cutAction != null)
    		thresholdMenuManager.add(cutAction);
    	IAction pasteAction = constructPasteAction();
    	if(pasteAction != null)
    		addGlobalMenuItem(ActionFactory.PASTE, pasteAction, thresholdMenuManager);
    	
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer)displayer;
		
		// When a site exists, it publishes the table's selection to the rest of the workbench.
		IWorkbenchPartSite site = getSite();
		if(site != null) {
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		// The listener is attached even without a site, so the stack pane still follows the table.
		selectionProvider = tableDisplayer.getSelectionProvider();
		selectionProvider.addSelectionChangedListener(this);
	
	}

	/**
	 * Clears the site's selection provider and then disposes the base view, doing both only when a
	 * site is present.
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
	 * Returns the out-of-line allocation data under the garbage collection data as a one-entry
	 * list. When the data set has no garbage collection data, the list is empty.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		List<Data> dataToDisplay = new ArrayList<Data>();
		if(gcData != null) {
			Data objectAllocationData = gcData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
			dataToDisplay.add(objectAllocationData);
		}
		return dataToDisplay;
	}

	/**
	 * Sort actions operate on this view's table displayer.
	 */
	@Override
	protected TableColumnSortAction constructSortAction(String column,int direction,final Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer)displayer);
	}

	/**
	 * Returns the size, time and request location headings, in that order.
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
	 * Declared after its use in instantiateDisplayer, but static initialisation completes before
	 * any instance method runs, so the value is set by then.
	 */
	private static final String ABSOLUTE_TIME_OF_ALLOCATION = Messages.getString("OolAllocationTimeTooltipProvider.absolute.allocation.time"); //$NON-NLS-1$

	/**
	 * Stores the selection, then shows the full stack and flags needsRedisplay when the first
	 * element is an OutOfLineAllocationDataPoint. Null, non-structured and empty selections, or
	 * rows of other types, show the placeholder. An empty selection gives a null first element,
	 * which fails the instanceof check.
	 */
	private void setSelection(ISelection selection) {
		currentSelection = selection;
		if(selection != null && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection)selection;
			Object selectedObject = structuredSelection.getFirstElement();
			if(selectedObject instanceof OutOfLineAllocationDataPoint) {
				needsRedisplay = true;
				OutOfLineAllocationDataPoint dp = (OutOfLineAllocationDataPoint)selectedObject;
				stack.setText(dp.getFullStack());
				return;
			}
		} 
		stack.setText(NOTHING_SELECTED);
		
	}

	/**
	 * Takes the selection from the provider rather than the event, and returns early when it
	 * equals the stored one, so the pane text is not reset.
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
	 * The copy action works on this view's table displayer.
	 */
	@Override
	protected IAction constructCopyAction() {
		return new TableCopyAction((TableDisplayer) displayer);
	}
	
}
