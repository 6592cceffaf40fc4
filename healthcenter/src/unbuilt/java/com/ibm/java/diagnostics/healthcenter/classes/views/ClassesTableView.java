/*
 * Shows loaded classes in a filterable table with load-time, cached and class-name columns.
 * instantiateDisplayer builds a JFaceTableDisplayer and returns it, and the other methods reach it
 * through the inherited displayer field by casting, so they rely on that method having run first.
 * updateDataList passes the loaded-classes entry to the table unchanged, and the selection
 * provider is registered on creation and cleared on disposal.
 */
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
 * Table view of classes.
 */
public class ClassesTableView extends FilteredTableView {

	private static final String CLASS_NAME = Messages.getString("ClassesTableView.classname.colhead"); //$NON-NLS-1$
	private static final String CLASS_NAME_TOOLTIP = Messages.getString("ClassesTableView.classname.tooltip"); //$NON-NLS-1$
	private static final String CACHED = Messages.getString("ClassesTableView.cached.colhead"); //$NON-NLS-1$
	private static final String CACHED_TOOLTIP = Messages.getString("ClassesTableView.cached.tooltip"); //$NON-NLS-1$
	private static final String LOAD_TIME = Messages.getString("ClassesTableView.loadtime.colhead"); //$NON-NLS-1$
	private static final String THE_TIME_WHEN_THE_CLASS_WAS_LOADED = Messages.getString("ClassLoadTimeTooltipProvider.absolute.load.time");  //$NON-NLS-1$

	/**
	 * View identifier used to refer to this view by ID.
	 */
	public final static String ID = "com.ibm.java.diagnostics.healthcenter.classes.views.ClassesTableView"; //$NON-NLS-1$

	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {
		IStructuredContentProvider contentProvider = new ClassesDataContentProvider();

		JFaceTableDisplayer displayer = new JFaceTableDisplayer(contentProvider, Messages.getString("classes.table.view"), new ClassesTableClassNameProvider()); //$NON-NLS-1$
		
		Axis axis = AxisUtil.X_AXIS;
		// Load time, cached and class name each use a different addColumn overload; only load time
		// is tied to the X axis.
		displayer.addColumn(LOAD_TIME, new ClassesTableTimestampProvider(), THE_TIME_WHEN_THE_CLASS_WAS_LOADED, new TimestampComparator(), 128, 0, axis); 
		displayer.addColumn(CACHED, new ClassesTableCacheProvider(), CACHED_TOOLTIP, new CachedComparator(), 0, 128); 
		displayer.addColumn(CLASS_NAME, new ClassesTableClassNameProvider(), CLASS_NAME_TOOLTIP, new ClassNameComparator(),0,100, 128 ); 

		// Rows are sorted by load time unless the user picks another column.
		displayer.setDefaultSortColumn(LOAD_TIME);

		return displayer;
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		// Layout and construct everything common to all tables.
		createPartControl(myComposite, Messages.getString("ClassesTableView.filterclasses.label"), new ClassesTableFilter()); //$NON-NLS-1$
	
		// The site can be null, so the displayer's selection provider is published only when one
		// exists.
		IWorkbenchPartSite site = getSite();
		if (site != null)
			site.setSelectionProvider(((JFaceTableDisplayer)displayer).getSelectionProvider());
	}

	@Override
	public void applyFilter(AbstractTableFilter filter) {
		((JFaceTableDisplayer)displayer).applyFilter(filter);
	}

	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		// The selection provider is cleared before the superclass disposes the part.
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		// Unlike the histogram view, this takes the loaded-classes entry as is, with no filtering
		// by time point, so every point in it is shown.
		Data classesData = dataSet.getTopLevelData(JVMLabels.CLASSES);

		List<Data> dataToDisplay = new ArrayList<Data>();
		
		if (classesData != null) {
			Data loadedClassesData = classesData.getData(ClassesLabels.LOADED_CLASSES);
			// The list gets exactly one entry whenever the classes top-level data exists, and it
			// is empty otherwise.
			dataToDisplay.add(loadedClassesData);
		}
		
		return dataToDisplay;
	}

	@Override
	protected TableColumnSortAction constructSortAction(String column, int direction, Set<Character> shortcuts) {
		// The cast relies on instantiateDisplayer having stored a JFaceTableDisplayer in the
		// inherited field.
		return new TableColumnSortAction(column, direction, shortcuts, (JFaceTableDisplayer)displayer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IAction constructCopyAction() {
		// Copy works on the table displayer type, which the cast assumes the inherited displayer
		// to be.
		return new TableCopyAction((TableDisplayer)displayer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IAction constructCutAction() {
		IAction textAction = new StyledTextCutAction(text);
		FocusHandlerAction cutaction = new FocusHandlerAction();
		cutaction.hookAction(textAction,text);
		return cutaction;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected IAction constructPasteAction() {
		IAction textAction = new StyledTextPasteAction(text);
		FocusHandlerAction pasteaction = new FocusHandlerAction();
		pasteaction.hookAction(textAction,text);
		return pasteaction;
	}

	@Override
	protected String[] getColumnTitles() {
		// The title order matches the order in which instantiateDisplayer adds the columns.
		return new String[] { LOAD_TIME, CACHED, CLASS_NAME };
	}

	/**
	 * Passes the inherited composite so the table displayer can build its controls inside the
	 * view.
	 */
	@Override
	protected void initialiseDisplayer() {
		((JFaceTableDisplayer)displayer).initialiseDisplayer(composite);
	}

}
