/*
 * Shows the threads from the latest sample in a filterable, sortable two-column table of name and
 * state. The view builds a table displayer with the thread content and label providers and places
 * it in a composite. It hooks a text filter into the table and publishes the table's selection to
 * the workbench. Each data update reduces the thread data set to the points recorded at the newest
 * thread-count timestamp. Copy acts on the table, while cut and paste act on the filter text
 * field.
 */
package com.ibm.java.diagnostics.healthcenter.threads.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextCutAction;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.StyledTextPasteAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.threads.Messages;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class ThreadsTableView extends FilteredTableView {
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.threads.views.ThreadsTableView"; //$NON-NLS-1$
	/**
	 * Created in instantiateDisplayer and used by the filter, sort, copy and selection code, all
	 * of which assume it has already been set.
	 */
	private JFaceTableDisplayer displayer;
	
	protected DataDisplayer instantiateDisplayer() {
		displayer = new JFaceTableDisplayer(new ThreadsContentProvider(), 
				Messages.getString("Threads.table.view.name"), //$NON-NLS-1$
				new ThreadsTableThreadNameProvider());
		Axis axis = AxisUtil.X_AXIS;
		// Both columns use the X axis and the same size arguments; each has its own comparator for
		// sorting.
		displayer.addColumn(
			ThreadLabels.THREAD_NAME, new ThreadsTableNameProvider(), ThreadLabels.THREAD_NAME_TIP, new ThreadNameComparator(), 128, 40, axis);
		displayer.addColumn(
				ThreadLabels.THREAD_STATE, new ThreadsTableStateProvider(), ThreadLabels.THREAD_STATE_TIP, new ThreadStateComparator(), 128, 40, axis);
			
		// Rows are sorted by state until the user picks another column.
		displayer.setDefaultSortColumn(ThreadLabels.THREAD_STATE);
		return displayer;
	}
	
	/**
	 * Wraps the inherited layout in a one-column grid composite, then adds the labelled filter
	 * field bound to a new ThreadsTableFilter.
	 */
	public void createPartControl(Composite parent) {
		
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);
		
		createPartControl(myComposite, Messages.getString("ThreadsTableView.filter.label"), new ThreadsTableFilter()); //$NON-NLS-1$
		
		IWorkbenchPartSite site = getSite();
		// Publishing the table's selection lets other workbench parts react to selected threads;
		// this is skipped when the view has no site.
		if (site != null) {
			site.setSelectionProvider(displayer.getSelectionProvider());
		}
	}
	
	public void applyFilter(AbstractTableFilter filter) {
		displayer.applyFilter(filter);
	}
	
	@Override
	public void dispose() {
		IWorkbenchPartSite site = getSite();
		
		if (site != null) {
			// Clears the selection provider set in createPartControl so the site no longer points
			// at this table.
			site.setSelectionProvider(null);
			super.dispose();
		}
	}
	
	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	@Override
	protected String[] getColumnTitles(){
		// These titles match the column names added in instantiateDisplayer, so sort actions built
		// from them refer to real columns.
		return new String[] { ThreadLabels.THREAD_NAME, ThreadLabels.THREAD_STATE };
	}

	/**
	 * Returns an empty list when thread data, either child series, or their points are missing;
	 * otherwise it returns a single data set of the latest threads.
	 */
	@Override
	protected List<Data> updateDataList(Data dataSet)
	{
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data threadData = dataSet.getTopLevelData(ThreadLabels.DATA_LABEL);
		if (threadData != null)
		{
			Data uncastThreadDetails = threadData.getData(ThreadLabels.THREADS);
			Data uncastThreadNumber = threadData.getData(ThreadLabels.THREAD_NUMBER);
			
			TwoDimensionalDataBuilder threadsData = (TwoDimensionalDataBuilder) uncastThreadDetails;
			TwoDimensionalDataBuilder threadNumberData = (TwoDimensionalDataBuilder) uncastThreadNumber;
			if (threadsData != null && !threadsData.isEmpty() && threadNumberData != null && !threadNumberData.isEmpty())
			{
				// only show the threads recorded at the latest timestamp
				double timestamp = threadNumberData.getMaxX().getRawX();
				DataPointBuilder[] points = threadsData.getDataPoints();
				
				TwoDimensionalDataImpl impl = new TwoDimensionalDataImpl("tableview", threadsData.getAxisPair());  //$NON-NLS-1$

				for (DataPointBuilder point : points)
				{
					// The match is an exact double comparison, so a point is kept only if it has
					// the very same raw x value as the newest thread count.
					if (point.getRawX() == timestamp)
					{
						impl.addDataPointBuilder(point);
					}
				}
				
				if (impl != null)
				{
					dataToDisplay.add(impl);
				}
			}
		}
		return dataToDisplay;
	}
	
	@Override
	protected IAction constructCopyAction() {
		return new TableCopyAction(displayer);
	}
	
	@Override
	protected IAction constructCutAction() {
		// Cut works on the filter text field, not the table, and is routed through a focus handler
		// hooked to that field.
		IAction textAction = new StyledTextCutAction(text);
		FocusHandlerAction cutaction = new FocusHandlerAction();
		cutaction.hookAction(textAction, text);
		return cutaction;
	}
	
	@Override
	protected IAction constructPasteAction() {
		// Paste is wired the same way as cut, so it acts only on the filter text field.
		IAction textAction = new StyledTextPasteAction(text);
		FocusHandlerAction pasteaction = new FocusHandlerAction();
		pasteaction.hookAction(textAction, text);
		return pasteaction;
	}
	
}
