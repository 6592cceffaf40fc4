/*
 * Builds a four-column memory table view. instantiateDisplayer creates the table displayer and
 * stores it in a field, and the sort and copy actions are built around that same displayer, so
 * they rely on instantiateDisplayer having run first. updateDataList takes the single memory
 * summary entry from the data set, and that entry feeds the table's rows. getColumnTitles lists
 * the same four titles in the order the columns are added.
 */
package com.ibm.java.diagnostics.healthcenter.memory.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.memory.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;

public class MemoryTableView extends TableView {
	
private static final int DEFAULT_DESCRIPTION_WIDTH = 20;
private static final String MAX_SIZE_TOOL_TIP = Messages.getString("MemoryTableView.max.size.tooltip"); //$NON-NLS-1$
private static final String LATEST_SIZE_TOOL_TIP = Messages.getString("MemoryTableView.latest.size.tooltip"); //$NON-NLS-1$
private static final String MIN_SIZE_TOOL_TIP = Messages.getString("MemoryTableView.min.size.tooltip"); //$NON-NLS-1$
private static final String DESCRIPTION_TOOL_TIP = Messages.getString("MemoryTableView.description.tooltip"); //$NON-NLS-1$

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.memory.views.MemoryTableView"; //$NON-NLS-1$
	
	private static final String MAXIMUM_SIZE_TITLE = Messages.getString("MemoryTableView.maximum.size.column"); //$NON-NLS-1$
	private static final String LATEST_SIZE_TITLE = Messages.getString("MemoryTableView.latest.size.column"); //$NON-NLS-1$
	private static final String MINIMUM_SIZE_TITLE = Messages.getString("MemoryTableView.minimum.size.column"); //$NON-NLS-1$
	private static final String DESCRIPTION_TITLE = Messages.getString("MemoryTableView.description.column"); //$NON-NLS-1$

	/**
	 * Shared by the sort and copy actions, and null until instantiateDisplayer is called.
	 */
	private JFaceTableDisplayer displayer;
		

	@Override
	protected DataDisplayer instantiateDisplayer() {
		// The content provider and display name are fixed here, and all columns are then added to
		// this same instance.
		displayer = new JFaceTableDisplayer(new MemoryTableDataContentProvider(), Messages.getString("memoryTableViewName")); //$NON-NLS-1$
				
		// Each label provider is given the index of the column it serves, from 0 for the
		// description to 3 for the maximum. It is passed twice to addColumn, before and after the
		// tooltip.
		MemoryDataLabelProvider nameProvider = new MemoryDataLabelProvider(0);
		// Only the description column passes the extra trailing value 128 after its width
		// constant.
		displayer.addColumn(DESCRIPTION_TITLE, nameProvider, DESCRIPTION_TOOL_TIP, nameProvider, SWT.LEFT, DEFAULT_DESCRIPTION_WIDTH, 128);
		
		MemoryDataLabelProvider minValue = new MemoryDataLabelProvider(1);
		displayer.addColumn(MINIMUM_SIZE_TITLE, minValue, MIN_SIZE_TOOL_TIP, minValue, SWT.LEFT, 1024);
		
		MemoryDataLabelProvider latestValue = new MemoryDataLabelProvider(2);
		displayer.addColumn(LATEST_SIZE_TITLE, latestValue, LATEST_SIZE_TOOL_TIP, latestValue, SWT.LEFT, 1024);
	
		MemoryDataLabelProvider maxValue = new MemoryDataLabelProvider(3);
		displayer.addColumn(MAXIMUM_SIZE_TITLE, maxValue, MAX_SIZE_TOOL_TIP, maxValue, SWT.LEFT, 1024);
			
		// Rows start out ordered by the description column.
		displayer.setDefaultSortColumn(DESCRIPTION_TITLE);

        return displayer;
	}

	@Override
	protected Action constructSortAction(String column, int direction,
			Set<Character> shortcuts) {
		// The action sorts the table held in the displayer field.
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		// Keeps the same order as the columns added in instantiateDisplayer.
		return new String[] {DESCRIPTION_TITLE, MINIMUM_SIZE_TITLE, LATEST_SIZE_TITLE, MAXIMUM_SIZE_TITLE, };
	}

	/**
	 * Returns at most one entry, the summary under the top-level memory data. The list is empty
	 * when either the memory data or its summary is absent.
	 */
	protected List<Data> updateDataList(Data dataSet) {
		ArrayList<Data> dataToDisplay = new ArrayList<Data>();
		Data memoryData = dataSet.getTopLevelData(JVMLabels.MEMORY);	
		if (memoryData != null) {
			Data summaryData = memoryData.getData(MemoryLabels.MEMORY_SUMMARY);
			if (summaryData != null) dataToDisplay.add(summaryData);
		}
		return dataToDisplay;
	}
	
	@Override
	protected TableCopyAction constructCopyAction() {
		return new TableCopyAction(displayer);
	}
}
