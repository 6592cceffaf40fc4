/*
 * Shows out-of-line allocation records from the garbage-collection data as a sortable four-column
 * table, with a read-only text pane below it that holds the full stack of the selected row.
 * updateDataList picks the out-of-line allocation data out of the GC top-level data.
 * instantiateDisplayer builds the table, whose content provider turns that data into rows.
 * createPartControl lays out the table and pane and registers this view as a listener on the
 * table's selection provider. Each selection change then passes through selectionChanged into
 * setSelection, which rewrites the pane, and the copy action is hooked to both the pane and the
 * table.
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
 * The viewer for out-of-line allocations shows a table with timestamp and size. For each
 * allocation, we can show the call site and also the type of object allocated.
 *  
 */
public class OolAllocationTableView extends TableView implements ISelectionChangedListener {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.OolAllocationView"; //$NON-NLS-1$
	private static final String ALLOCATION_TIME = Messages.getString("OolAllocationTableView.allocation.time.colhead"); //$NON-NLS-1$
	private static final String OBJECT_SIZE = Messages.getString("OolAllocationTableView.object.size.colhead"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION = Messages.getString("OolAllocationTableView.request.location.colhead"); //$NON-NLS-1$
	public static final String CLASS_NAME = Messages.getString("OolAllocationTableView.class.name.colhead"); //$NON-NLS-1$
	public static final String CLASS_NAME_TOOLTIP = Messages.getString("OolAllocationTableView.class.name.tooltip"); //$NON-NLS-1$
	private static final String REQUEST_LOCATION_TOOLTIP = Messages.getString("OolAllocationTableView.request.location.tooltip"); //$NON-NLS-1$
	private static final String OBJECT_SIZE_TOOLTIP = Messages.getString("OolAllocationTableView.object.size.tooltip"); //$NON-NLS-1$
	private static final String NOTHING_SELECTED = Messages.getString("OolAllocationTableView.no.selection"); //$NON-NLS-1$
	
	/**
	 * Read-only pane showing the full stack of the selected allocation, or the no-selection
	 * message.
	 */
	private StyledText stack;
	private ISelectionProvider selectionProvider;
	
	/**
	 * Last selection handled; it starts as null, so the first real selection is never treated as a
	 * repeat.
	 */
	private ISelection currentSelection = null;

	/**
	 * Column order here is the display order: time, size, class name, then request location, each
	 * paired with a provider that extracts the cell value and a comparator used when sorting by
	 * that column.
	 */
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() { 
		IStructuredContentProvider contentProvider = new OolAllocationDataContentProvider();
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, Messages.getString("OolAllocationTableView.table.name")); //$NON-NLS-1$
		
		Axis xaxis = AxisUtil.X_AXIS;
		Axis yaxis = GCAxes.BYTES_AXIS;

		// The time column is tied to the shared X axis and the size column to the GC bytes axis,
		// so both cells are formatted through axis units rather than as raw numbers.
		displayer.addColumn(ALLOCATION_TIME, new OolAllocationTimestampProvider(),
			ABSOLUTE_TIME_OF_ALLOCATION, new OolAllocationTimestampComparator(), 128, 0, xaxis);
		
		displayer.addColumn(OBJECT_SIZE, new OolAllocationObjectSizeProvider(),
			OBJECT_SIZE_TOOLTIP, new OolAllocationObjectSizeComparator(), 128, 0, yaxis, 1024);
		
		displayer.addColumn(CLASS_NAME, new OolAllocationClassNameProvider(),
			CLASS_NAME_TOOLTIP, new OolAllocationClassNameComparator(), 0, 50, 128);
		
		displayer.addColumn(REQUEST_LOCATION, new OolAllocationRequestLocationProvider(),
			REQUEST_LOCATION_TOOLTIP, new OolAllocationRequestLocationComparator(), 0, 100, 128);
			
		// Rows are sorted by allocation time until the user picks another column.
		displayer.setDefaultSortColumn(ALLOCATION_TIME);
		return displayer;
	}

	/**
	 * The outer one-column grid stacks the table area above the stack pane, each filling its cell.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		// composite is read only after createComposite has run, because its layout data and
		// context menu are set on it below.
		createComposite(myComposite);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Preferred heights are 150 pixels for the table area and 100 for the stack pane.
		gd.heightHint = 150;
		composite.setLayoutData(gd);
		stack = new StyledText(myComposite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		stack.setBackground(stack.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		gd = new GridData(GridData.FILL_BOTH);
		gd.heightHint = 100;
		stack.setLayoutData(gd);
		stack.setEditable(false);
		// The pane starts with the no-selection message until a row is chosen.
		stack.setText(NOTHING_SELECTED);
		updateDisplay();
		this.createContextMenu(composite);
		
		final MenuManager stackMenuManager = new MenuManager();
		// The copy action registered under the workbench COPY id is shared by the stack pane's
		// menu and the threshold menu; when none is registered, both menus go without it.
		IAction copyAction = actions.get(ActionFactory.COPY.getId());

		if (copyAction != null) {
			stackMenuManager.add(copyAction);
		}
		Menu stackMenu = stackMenuManager.createContextMenu(stack);
		stack.setMenu(stackMenu);
		
		// thresholdMenuManager gets copy, cut and paste, but it is not attached to any control
		// here.
		final MenuManager thresholdMenuManager = new MenuManager();
		
		if(copyAction != null) {
			thresholdMenuManager.add(copyAction);
		}

		IAction cutAction = actions.get(ActionFactory.CUT.getId());
		
		if(cutAction != null) {
			thresholdMenuManager.add(cutAction);
		}

		IAction pasteAction = constructPasteAction();
		if(pasteAction != null){
			addGlobalMenuItem(ActionFactory.PASTE, pasteAction, thresholdMenuManager);
		}
		
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer)displayer;
		
		// The site is null-checked because the view may be created without a workbench site; the
		// listener below is still registered either way.
		IWorkbenchPartSite site = this.getSite();
		if(site != null) {
            site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		selectionProvider = tableDisplayer.getSelectionProvider();
		selectionProvider.addSelectionChangedListener(this);
	}

	@Override
	public void dispose() {    	
		IWorkbenchPartSite site = this.getSite();
		
		// The selection provider is cleared from the site so the workbench stops asking this view
		// for selections.
		if(site != null) {
            site.setSelectionProvider(null);
            super.dispose();
		}
	}
	
	/**
	 * The returned list holds one entry when GC data exists and is empty otherwise; that entry is
	 * whatever the GC data returns for the out-of-line allocation label.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet) {
		Data gcData = dataSet.getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		List<Data> dataToDisplay = new ArrayList<Data>();
		if(gcData != null){
			Data objectAllocationData = gcData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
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
		return new String[] { OBJECT_SIZE, ALLOCATION_TIME, REQUEST_LOCATION };
	}
	
	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) displayer).initialiseDisplayer(composite); 
	}
	
	/**
	 * The selection is recorded before it is checked, so a later identical selection is skipped in
	 * selectionChanged even when it showed no stack.
	 */
	private void setSelection(ISelection selection) {
		currentSelection = selection;
		if(selection != null && selection instanceof IStructuredSelection){
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			// Only the first element counts, so with several rows selected the pane shows the
			// stack of the first.
			Object selectedObject = structuredSelection.getFirstElement();
			if(selectedObject instanceof OutOfLineAllocationDataPoint){
				// needsRedisplay is set only when an allocation row is chosen; other selections
				// just reset the pane text.
				needsRedisplay = true;
				OutOfLineAllocationDataPoint dp = (OutOfLineAllocationDataPoint) selectedObject;
				stack.setText(dp.getFullStack());
				return;
			}
		}
		
		// Reached for null, non-structured or empty selections and for elements that are not
		// allocation records.
		stack.setText(NOTHING_SELECTED);
	}
	

	/**
	 * The selection is read from the stored provider rather than from the event, and the call
	 * returns early when it equals the last one handled, which avoids rewriting the pane for
	 * repeated notifications.
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		ISelection selection = selectionProvider.getSelection();
		if(selection.equals(currentSelection)){
			return;
		}
		setSelection(selection);
	}
	
	/**
	 * One FocusHandlerAction wraps two copy actions, each hooked to its own control: the stack
	 * pane copies its styled text, and the table copies through TableCopyAction.
	 */
	@Override
	protected IAction constructCopyAction() {
		FocusHandlerAction copyaction = new FocusHandlerAction();
		//Hook in a copy action for the stack display
		IAction textAction = new StyledTextCopyAction(stack);
		copyaction.hookAction(textAction, stack);
		
		//And another one for the normal TableDisplayer
		TableDisplayer tableDisplayer = (TableDisplayer) displayer;
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction, tableDisplayer.getTable());
		
		return copyaction;
	}

	/**
	 * Declared last, but it is read only inside instantiateDisplayer, an instance method, so the
	 * class's static fields are all initialised before it is used.
	 */
	private static final String ABSOLUTE_TIME_OF_ALLOCATION = Messages.getString("OolAllocationTimeTooltipProvider.absolute.allocation.time"); //$NON-NLS-1$
}
