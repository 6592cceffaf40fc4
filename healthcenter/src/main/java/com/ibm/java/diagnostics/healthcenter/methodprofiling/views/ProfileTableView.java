/*
 * Shows method profiling samples as a sortable, filterable table with a filter text field above
 * it. instantiateDisplayer builds the table through addColumns, and createPartControl publishes
 * the table's selection so the tree views in this package can follow the selected row. On each
 * data change, internalDataChanged compares the enabled state of one controllable profiling item
 * with the last state seen. When it turns on, the cumulative columns are dropped. When it turns
 * off, every column is removed and addColumns rebuilds the full set.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataContentProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextPasteAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * 
 * A View for viewing a Profiling table of method profiling data
 * 
 */
public class ProfileTableView extends FilteredTableView {
	/**
	 * ProfileTreeView registers its selection listener and reads the current selection under this
	 * ID, so tree views follow rows picked in this table.
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ProfileTableView";
	
	/**
	 * Used both as the label provider's length and as a column argument for the method column, so
	 * the two stay equal.
	 */
	private static final int DEFAULT_METHOD_NAME_LENGTH = 260;
	
	/**
	 * Replaced with a new provider on every addColumns call, so it always refers to the current
	 * method column.
	 */
	private ProfileMethodNameLabelProvider methodNameLabelProvider;


	/**
	 * Last seen enabled state of the controllable item checked in internalDataChanged. It starts
	 * false, so the first data showing the item enabled counts as a change.
	 */
	boolean lowOverheadMode = false;
	
	/**
	 * Initialise the JFace table
	 * @return A JFaceTableDisplayer configured for Method Profiling
	 */
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {

		IStructuredContentProvider contentProvider = new TableDataContentProvider();
		
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, Messages.getString("methodprofiling.table.view"));

		// Columns must exist before the default sort column is named, and the count column added
		// in addColumns is the one chosen.
		addColumns(displayer);
		
		displayer.setDefaultSortColumn(ProfilingTableDataImpl.COUNT_LABEL);
		return displayer;
	}

	/**
	 * Called once when the displayer is built and again when low-overhead mode switches off, after
	 * all its columns are removed. Each call recreates the full set from scratch.
	 */
	private void addColumns(JFaceTableDisplayer displayer) {
		
		/* Sort comparators */
		Comparator<Object> sampleCountComparator = new TableDataRowComparator(2);  // used for sample count and percentages
		// Shared by the cumulative percentage and cumulative graph columns, so both sort by row
		// index 5.
		Comparator<Object> cumulativeComparator =  new TableDataRowComparator(5);
		
		displayer.addColumn(ProfilingTableDataImpl.COUNT_LABEL, 
				new TableDataRowLabelProvider(2),
				ProfilingTableDataImpl.TOTAL_COUNT_TOOLTIP, 
				sampleCountComparator,
				SWT.RIGHT, 
				1024);
		
		displayer.addColumn(ProfilingTableDataImpl.PERCENTAGE_LABEL, 
				new TableDataRowLabelProvider(3), 
				ProfilingTableDataImpl.PERCENTAGE_TOOLTIP, 
				sampleCountComparator, 
				SWT.RIGHT, 
				1024);

		displayer.addColumn(ProfilingTableDataImpl.PERCENTAGE_GRAPH_LABEL, 
				new MethodProfilePercentBarLabelProvider(
						3, 
						4), 
						ProfilingTableDataImpl.PERCENTAGE_TOOLTIP, 
						sampleCountComparator, 
						SWT.LEFT, 
						1024);

		displayer.addColumn(ProfilingTableDataImpl.CUMULATIVE_PERCENTAGE_LABEL, 
				new TableDataRowLabelProvider(5), 
				ProfilingTableDataImpl.CUMULATIVE_PERCENTAGE_TOOLTIP, 
				cumulativeComparator, 
				SWT.RIGHT, 
				1024);
		
		displayer.addColumn(ProfilingTableDataImpl.CUMULATIVE_GRAPH_LABEL, 
				new MethodProfilePercentBarLabelProvider(
						5, 
						7, 
						60), 
						ProfilingTableDataImpl.CUMULATIVE_PERCENTAGE_TOOLTIP, 
						cumulativeComparator, 
						SWT.LEFT, 
						1024);


		// Any value for this property disables the JIT columns, even an empty string; only an
		// absent property adds them. constructSortAction applies the same test.
		if(System.getProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled") == null){
			
			Comparator<Object> jitComparator =  new TableDataRowComparator(8);
			Comparator<Object> jitHotnessComparator =  new JITHotnessComparator();
		    
		    // This overload takes an extra argument computed from the header length plus one, so a
		    // 9-character label gives 10.
		    displayer.addColumn(ProfilingTableDataImpl.JIT_COUNT_LABEL,
		    		new TableDataRowLabelProvider(8),
		    		ProfilingTableDataImpl.JIT_COUNT_TOOLTIP, 
		    		jitComparator, 
		    		SWT.RIGHT, 
		    		ProfilingTableDataImpl.JIT_COUNT_LABEL.length()+1,
		    		1024);
		    
		    displayer.addColumn(ProfilingTableDataImpl.JIT_HOTNESS_LABEL,
		    		new TableDataRowLabelProvider(9),
		    		ProfilingTableDataImpl.JIT_HOTNESS_TOOLTIP, 
		    		jitHotnessComparator, 
		    		SWT.RIGHT, 
		    		ProfilingTableDataImpl.JIT_HOTNESS_LABEL.length()+1,
		    		1024);
		}
		
		methodNameLabelProvider =  new ProfileMethodNameLabelProvider(
		    		1,
		    		DEFAULT_METHOD_NAME_LENGTH);
		
	    displayer.addColumn(ProfilingTableDataImpl.METHOD_LABEL,
	    		methodNameLabelProvider,
	    		ProfilingTableDataImpl.METHOD_TOOLTIP, 
	    		new TableDataRowComparator(1), 
	    		SWT.LEFT, 
	    		DEFAULT_METHOD_NAME_LENGTH,
	    		128);
		
	}

	/**
	 * Adds a submenu whose single entry is the action from constructMethodTrace.
	 */
	protected void addJavaCustomContextMenuActions(MenuManager menuManager) {
		
		MenuManager methodTrace= new MenuManager(Messages.getString("ProfileTableView.menu.generate.mt"));
		methodTrace.add(constructMethodTrace());
		menuManager.add(methodTrace);
	}

	/**
	 * Override the default createPartControl to embed a text label above the table 
	 * @param parent the parent Composite
	 */
	public void createPartControl(Composite parent) {
		ProfileTableFilter ptf = new ProfileTableFilter ();
		Composite myComposite = new Composite(parent,SWT.NONE);
		
		// A single-column grid stacks the filter label and field above the table inside the new
		// composite.
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		createPartControl(myComposite,Messages.getString("ProfileTableView.filtermethods.label"),ptf);
		
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;

		IWorkbenchPartSite site = getSite();
		
		if (site != null) { 
			// Publishing the table as the site's selection provider lets listeners registered
			// under ID receive the selected TableDataRow.
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		
		updateDisplay();
	}

	public void applyFilter (AbstractTableFilter filter){
		((JFaceTableDisplayer) displayer).applyFilter(filter);		
	}
	
	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		if (site != null) { 
			// Clearing the provider stops other views from reading a selection from a disposed
			// table.
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	/**
	 * Returns a one-element list holding only the profile table entry of the data set.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data> ();

		dataToDisplay.add(dataSet.getData(ProfilingLabels.PROFILE_TABLE));
		
		return dataToDisplay;
	}

	
	@Override
	protected void internalDataChanged() {
		boolean changed = false;
		
		// Null when no profiling data has arrived yet, in which case the mode stays unchanged and
		// no columns are touched.
		SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) dataSet.getTopLevelData(JVMLabels.PROFILING);
		
		if (profilingTopLevel != null){
			Collection<ControlledData> controllables = profilingTopLevel.getControllableData();
			
			for (ControlledData controllableData : controllables) {

				if ("j9jit.16".equals(controllableData.getID())){
					//works out if its low overhead mode, if there has been a change from previous state.
					//If low overhead mode is on, it will be true
					boolean currentLowOverheadMode = controllableData.isEnabled();
					
					// XOR is true only when the state differs from the last one seen: previous
					// false and current true gives true, while true and true gives false.
					changed = lowOverheadMode ^ currentLowOverheadMode;
					// Stored even when the displayer is still null below, so the next call
					// compares against this state.
					lowOverheadMode = currentLowOverheadMode;
				}
			}
		
		}
		
		JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;
		if(tableDisplayer != null){
			if(changed){
				//Depending on what state low overhead mode is in, will add/remove columns to table
				//if low overhead mode is true and there has been a change then low overhead == true
				if(lowOverheadMode){
					// Entering the mode removes only the two cumulative columns, and all other
					// columns stay in place.
					tableDisplayer.removeColumn(ProfilingTableDataImpl.CUMULATIVE_PERCENTAGE_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.CUMULATIVE_GRAPH_LABEL);
				//if low overhead mode is false and there has been a change then low overhead == false
				} else if(!lowOverheadMode){
					// JIT_HOTNESS_LABEL is removed here too, since addColumns adds it again.
					tableDisplayer.removeColumn(ProfilingTableDataImpl.JIT_COUNT_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.JIT_HOTNESS_LABEL);
					// Leaving the mode removes every column addColumns creates, so the rebuild
					// below adds no duplicates and restores the cumulative columns.
					tableDisplayer.removeColumn(ProfilingTableDataImpl.COUNT_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.PERCENTAGE_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.PERCENTAGE_GRAPH_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.CUMULATIVE_PERCENTAGE_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.CUMULATIVE_GRAPH_LABEL);
					tableDisplayer.removeColumn(ProfilingTableDataImpl.METHOD_LABEL);
					
					addColumns(tableDisplayer);
					
				}
			}
		}
		
		// Runs after any column change, so the inherited handling sees the adjusted table.
		super.internalDataChanged();
	}
	
	@Override
	protected TableColumnSortAction constructSortAction(String column, int direction, Set<Character> shortcuts) {
		//No need to construct JIT sort actions when the JIT GUI is disabled
		if(System.getProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled") != null){
			// Returns null for the JIT columns under the same property test that keeps addColumns
			// from creating them.
			if(column.equals(ProfilingTableDataImpl.JIT_COUNT_LABEL) || column.equals(ProfilingTableDataImpl.JIT_HOTNESS_LABEL)){
				return null;
			}
		}
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer)displayer);
	}
	
	protected IAction constructMethodTrace(){
		// Casting through Object compiles whatever the static types are, but it fails at run time
		// unless the displayer really is a TableDisplayer.
		TableDisplayer tableDisplayer = (TableDisplayer) (Object) displayer;
		return new GenerateMethodTraceAction (tableDisplayer);
	}	
	
	protected IAction constructCopyAction() {
		// Two actions are hooked, each paired with its own control: a text copy for the filter
		// field and a table copy for the table.
		FocusHandlerAction copyaction = new FocusHandlerAction ();
		
		IAction textAction = new StyledTextCopyAction(text);
		copyaction.hookAction(textAction,text);
		
		TableDisplayer tableDisplayer = (TableDisplayer) (Object) displayer;
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction,tableDisplayer.getTable());
		
		return copyaction;
	}

	protected IAction constructCutAction() {
		// Cut and paste hook only the filter text, with no table action.
		IAction textAction = new StyledTextCutAction(text);
		
		FocusHandlerAction cutaction = new FocusHandlerAction ();
		cutaction.hookAction(textAction,text);
		
		return cutaction;
	}	

	protected IAction constructPasteAction() {
		IAction textAction = new StyledTextPasteAction(text);
		
		FocusHandlerAction pasteaction = new FocusHandlerAction ();
		pasteaction.hookAction(textAction,text);
		
		return pasteaction;
	}
	
	/**
	 * Titles come from the fixed list, not from the current columns, so they do not change when
	 * low-overhead mode adds or removes columns.
	 */
	protected String[] getColumnTitles(){
		return ProfilingTableDataImpl.getFixedColumnTitles();
	}
}
