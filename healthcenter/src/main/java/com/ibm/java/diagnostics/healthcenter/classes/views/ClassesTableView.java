package com.ibm.java.diagnostics.healthcenter.classes.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.CachedComparator;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassNameComparator;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.TimestampComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextPasteAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;

import java.util.ArrayList;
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
 * This class is the Classes tab (the one with the list of classes in it).
 * It uses the JFaceTableDisplayer to display data.
 * It uses FilteredTableView to handle the large amount of GUI that goes with it.
 * @see JFaceTableDisplayer
 * @see FilteredTableView
 * @see GridLayout
 * 
 *
 */
public class ClassesTableView extends FilteredTableView {
	
	private static final String CLASS_NAME = Messages.getString("ClassesTableView.classname.colhead"); //$NON-NLS-1$
	private static final String CLASS_NAME_TOOLTIP = Messages.getString("ClassesTableView.classname.tooltip"); //$NON-NLS-1$
	private static final String CACHED = Messages.getString("ClassesTableView.cached.colhead"); //$NON-NLS-1$
	private static final String CACHED_TOOLTIP = Messages.getString("ClassesTableView.cached.tooltip"); //$NON-NLS-1$
	private static final String LOAD_TIME = Messages.getString("ClassesTableView.loadtime.colhead"); //$NON-NLS-1$
	private static final String THE_TIME_WHEN_THE_CLASS_WAS_LOADED = Messages.getString("ClassLoadTimeTooltipProvider.absolute.load.time"); //$NON-NLS-1$
		
	/**
	 * The ID for this view (declared extensions reference this)
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesTableView"; //$NON-NLS-1$

	/**
	 * Instantiates and configures Classes Table Displayer
	 * @return The instance of ClassesTableDisplayer
	 * Columns are initialised here
	 * Default sort column is set here
	 * 
	 */
	protected JFaceTableDisplayer instantiateDisplayer() {
		IStructuredContentProvider contentProvider = new ClassesDataContentProvider();
		// The class name provider passed here is separate from the one given to the class name
		// column below.
		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider,Messages.getString("classes.table.view"), new ClassesTableClassNameProvider()); //$NON-NLS-1$
		
		// The deprecated shared X axis is what lets the load time column format its values as
		// times.
		@SuppressWarnings("deprecation")
		Axis axis = AxisUtil.X_AXIS;
		
		// The numeric arguments differ in count between the three columns, so each call picks its
		// own addColumn overload.
		displayer.addColumn(LOAD_TIME, new ClassesTableTimestampProvider(), THE_TIME_WHEN_THE_CLASS_WAS_LOADED, new TimestampComparator(), 128, 0, axis);
		displayer.addColumn(CACHED, new ClassesTableCacheProvider(), CACHED_TOOLTIP, new CachedComparator(), 0, 128);
		displayer.addColumn(CLASS_NAME, new ClassesTableClassNameProvider(), CLASS_NAME_TOOLTIP, new ClassNameComparator(), 0, 100, 128);
		// Must match the LOAD_TIME title used in addColumn, since the default sort column is
		// looked up by its title.
		displayer.setDefaultSortColumn(LOAD_TIME);
		return displayer;
	}
	
	/**
	 * From ViewPart
	 * @see ViewPart
	 */
	public void createPartControl(final Composite parent) {
		
		Composite myComposite = new Composite(parent, SWT.NONE);
		
		/**
		 * Ensures the top label consumes all horizontal space
		 */
		Layout layout = new GridLayout(1, true);
		
		myComposite.setLayout(layout);
		// This builds the filter box and table inside myComposite, so displayer is set only after
		// this call.
		createPartControl(myComposite, Messages.getString("ClassesTableView.filterclasses.label"), new ClassesTableFilter()); //$NON-NLS-1$
		
		IWorkbenchPartSite site = getSite();
		// With no site, as when the view runs outside the workbench, no selection provider is
		// published.
		if (site != null) {
			JFaceTableDisplayer tableDisplayer = (JFaceTableDisplayer) displayer;   			
			site.setSelectionProvider(tableDisplayer.getSelectionProvider());
		}
		
	}
	
	/**
	 * Apply the given ViewFilter (ultimately AbstractTableFilter) to the table 
	 * @param filter
	 */
	public void applyFilter(AbstractTableFilter filter) {
		((JFaceTableDisplayer)displayer).applyFilter(filter);
	}
	
	/**
	 * If the Classes view is ever closed, dispose of this selection provider
	 */
	public void dispose() {
		// super.dispose runs only when a site exists, so without one the parent's cleanup is
		// skipped.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}
		
	/**
	 * This method is called each time more data is arrived at by the GUI.
	 * It is expected to return a list of Data objects that are passed to 
	 * 		each of the main Displayers on the panel.
	 * In this case we just want the class loading data.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		// An empty list, not null, is returned when no classes data has arrived yet.
		Data classesData = dataSet.getTopLevelData(JVMLabels.CLASSES);
		List<Data> dataToDisplay = new ArrayList<Data>();
		if( classesData != null) {
			// The loaded classes entry is added even if it is null, so displayers may receive a
			// null item.
			Data loadedClassesData = classesData.getData(ClassesLabels.LOADED_CLASSES);
			dataToDisplay.add(loadedClassesData);
		}
		return dataToDisplay;
	}

	protected TableColumnSortAction constructSortAction(String column,
			int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer) displayer);
	}

	protected IAction constructCopyAction() {
		// The one copy action sends copy to either the filter text or the table, whichever has
		// focus.
		FocusHandlerAction copyaction = new FocusHandlerAction();
		
		IAction textAction = new StyledTextCopyAction(text);
		copyaction.hookAction(textAction, text);
		
		TableDisplayer tableDisplayer = (TableDisplayer) displayer;
		IAction tableAction = new TableCopyAction(tableDisplayer);
		copyaction.hookAction(tableAction, tableDisplayer.getTable());

		return copyaction;
	}

	/**
	 * Cut and paste apply only to the filter text; the table rows cannot be edited.
	 */
	protected IAction constructCutAction() {
		IAction textAction = new StyledTextCutAction(text);
		FocusHandlerAction cutaction = new FocusHandlerAction();
		cutaction.hookAction(textAction, text);
		return cutaction;
	}

	protected IAction constructPasteAction() {
		IAction textAction = new StyledTextPasteAction(text);
		FocusHandlerAction pasteaction = new FocusHandlerAction();
		pasteaction.hookAction(textAction, text);
		return pasteaction;
	}

	protected String[] getColumnTitles() {
		// The order matches the order of the addColumn calls in instantiateDisplayer.
		return new String[] { LOAD_TIME, CACHED, CLASS_NAME };
	}

	protected void initialiseDisplayer() {
		((JFaceTableDisplayer) displayer).initialiseDisplayer(composite);	
	}

}
