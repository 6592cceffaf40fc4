/*
 * Filterable table of files that are open but not yet closed, with an open-time column and a
 * file-name column. instantiateDisplayer creates the table displayer, which the other methods use
 * for sorting, copying, filtering and selection, so it must run before them. updateDataList keeps
 * only the file-open events that have no matching close. createPartControl wraps the table in a
 * one-column grid and registers the table as the site's selection provider; dispose removes it
 * again.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.io.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class OpenFilesTableView extends FilteredTableView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.io.views.OpenFilesTableView";
	/**
	 * Set by instantiateDisplayer and shared by the filter, sort, copy and selection code.
	 */
	private JFaceTableDisplayer displayer;

	private static final int DEFAULT_FILENAME_WIDTH = 120;

	protected DataDisplayer instantiateDisplayer() {
		// The content provider turns the filtered data set from updateDataList into table rows.
		displayer = new JFaceTableDisplayer(new OpenFilesDataContentProvider(), Messages.getString("IO.table.view.name")); //$NON-NLS-1$

		Axis axis = AxisUtil.X_AXIS;

		
		// Open-time column, labelled with the time and its units and sorted numerically by raw x
		// value.
		displayer.addColumn(IOLabels.OPEN_TIME, new IOTableTimestampProvider(), IOLabels.ABSOLUTE_OPEN_TIME_TIP, new IOTimestampComparator(), 128, 0, axis);
		// File-name column, labelled with the point's comment and sorted by string order.
		displayer.addColumn(IOLabels.FILENAME, new IOTableFilenameProvider(), IOLabels.FILENAME_TIP, new IOFilenameComparator(), SWT.NONE, DEFAULT_FILENAME_WIDTH, 128);

		// Rows are first shown in open-time order.
		displayer.setDefaultSortColumn(IOLabels.OPEN_TIME);

		return displayer;
	}
	

	/*
	 * (non-Javadoc)
	 *
	 * @see com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.
	 * FilteredTableView
	 * #createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// A single-column grid holds the filter label and field together with the table.
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		
		myComposite.setLayout(layout);
		
		createPartControl(myComposite, Messages.getString("IOTableView.filter.label"), new IOTableFilter()); //$NON-NLS-1$

		// The site can be absent, so the selection provider is registered only when there is one.
		IWorkbenchPartSite site = getSite();
		if (site != null){
			site.setSelectionProvider(displayer.getSelectionProvider());
		}
	}
	
	public void applyFilter(AbstractTableFilter filter){
		// Passes the filter straight to the table displayer, so the displayer must already exist.
		displayer.applyFilter(filter);
	}

	@Override
	public void dispose() {
		// Clears the selection provider set in createPartControl, so that the site no longer
		// refers to this view's table.
		IWorkbenchPartSite site = getSite();
		if (site != null){
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		// Each sort action works on the shared table displayer for the chosen column and
		// direction.
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		// Titles are in the same order as the columns added in instantiateDisplayer.
		return new String[] { IOLabels.OPEN_TIME, IOLabels.FILENAME, };
	}
	
	protected List<Data> updateDataList(Data dataSet) {
		ArrayList<Data> dataToDisplay = new ArrayList<Data>();
		
		// Returns an empty list when there is no I/O data or no file-open series.
		Data ioData = dataSet.getTopLevelData(JVMLabels.IO);
		if (ioData != null) {
			Data uncastFileOpenData = ioData.getData(IOLabels.FILE_OPEN);
			// The file-open series must be a TwoDimensionalDataBuilder; the cast throws if it is
			// any other type.
			TwoDimensionalDataBuilder fileOpenData = (TwoDimensionalDataBuilder) uncastFileOpenData ; 
			if (fileOpenData != null) {
				DataPointBuilder[] opens = fileOpenData.getDataPoints();
				
				// A new data set with the same axes holds only the still-open files, so the source
				// series is left unchanged.
				TwoDimensionalDataImpl impl = new TwoDimensionalDataImpl("tableview", fileOpenData.getAxisPair()); //$NON-NLS-1$
				
				for(DataPointBuilder open : opens) {
					// Each open event must be an IODataPointImpl, because that class carries the
					// link to its close event.
					IODataPointImpl file = (IODataPointImpl) open;
					
					if (file != null) {
						DataPoint closedDataPoint = file.getClosed();
						
						// For example, if A.txt was opened and closed and B.txt was opened but not
						// closed, only B.txt's open event is added to the table.
						if (closedDataPoint == null) {
							// add it as it hasn't been closed yet
							impl.addDataPointBuilder(open);
						}
					}
				}
				
				if (impl != null) {
					dataToDisplay.add(impl);
				}

				
				return dataToDisplay;
			}
		}
		
		return dataToDisplay;
	}

	

	@Override
	protected TableCopyAction constructCopyAction() {
		// Copying reads from the same displayer, so it copies what the table currently shows.
		return new TableCopyAction(displayer);
	}
}
