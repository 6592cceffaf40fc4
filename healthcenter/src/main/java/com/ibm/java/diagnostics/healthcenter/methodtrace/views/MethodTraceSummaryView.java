/*
 * Tabulates the per-method summary of count, total, max, min, mean and name from the method trace
 * data. instantiateDisplayer builds a JFace table and adds each column with a label provider and a
 * comparator tied to one column index of MethodTraceTableDataImpl rows. updateDataList supplies
 * the METHOD_SUMMARY child of the METHODTRACE top-level data. The base TableView builds its copy
 * and sort actions through getColumnTitles, constructCopyAction and constructSortAction. Both
 * action methods cast the shared displayer field back to the table types created here.
 */
package com.ibm.java.diagnostics.healthcenter.methodtrace.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataContentProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowComparator;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDataRowLabelProvider;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.TableView;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceLabels;
import com.ibm.java.diagnostics.healthcenter.methodtrace.MethodTraceTableDataImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;

public class MethodTraceSummaryView extends TableView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodtrace.views.MethodTraceSummaryView";
	
	@Override
	protected JFaceTableDisplayer instantiateDisplayer() {
		IStructuredContentProvider contentProvider;
		JFaceTableDisplayer displayer;
		
		contentProvider = new TableDataContentProvider();
		displayer = new JFaceTableDisplayer(contentProvider, MethodTraceLabels.METHOD_SUMMARY_VIEW);
		// The count and name columns use the generic row comparator on their column index.
		displayer.addColumn(MethodTraceTableDataImpl.COUNT_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.COUNT_COLUMN),
				new TableDataRowComparator(MethodTraceTableDataImpl.COUNT_COLUMN));

		// The four time columns use MethodTraceTimeComparator, which strips a three-character
		// suffix and compares the numbers. That way "9.0xyz" sorts before "10.0xyz", which a plain
		// text comparison would reverse.
		displayer.addColumn(MethodTraceTableDataImpl.TOTAL_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.TOTAL_COLUMN),
				new MethodTraceTimeComparator(MethodTraceTableDataImpl.TOTAL_COLUMN));

		displayer.addColumn(MethodTraceTableDataImpl.MAX_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.MAX_COLUMN),
				new MethodTraceTimeComparator(MethodTraceTableDataImpl.MAX_COLUMN));

		displayer.addColumn(MethodTraceTableDataImpl.MIN_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.MIN_COLUMN),
				new MethodTraceTimeComparator(MethodTraceTableDataImpl.MIN_COLUMN));		

		displayer.addColumn(MethodTraceTableDataImpl.MEAN_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.MEAN_COLUMN),
				new MethodTraceTimeComparator(MethodTraceTableDataImpl.MEAN_COLUMN));

		// This is the only column given an explicit SWT.LEFT alignment and a size argument of 100.
		displayer.addColumn(MethodTraceTableDataImpl.NAME_LABEL,
				new TableDataRowLabelProvider(MethodTraceTableDataImpl.NAME_COLUMN),
				new TableDataRowComparator(MethodTraceTableDataImpl.NAME_COLUMN), SWT.LEFT, 100);

		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {		
		List<Data> dataToDisplay = new ArrayList<Data>();
		// Returns an empty list when the data set has no method trace entry, so the table stays
		// empty.
		Data mtData = dataSet.getTopLevelData(JVMLabels.METHODTRACE);
		
		if (mtData != null) {
			// The summary child is added as returned, without checking it.
			dataToDisplay.add(mtData.getData(MethodTraceLabels.METHOD_SUMMARY));
		}
		
		return dataToDisplay;
	}

	@Override
    protected TableCopyAction constructCopyAction() {
        // The cast holds because displayer is the JFaceTableDisplayer built in
        // instantiateDisplayer.
        return new TableCopyAction((TableDisplayer)displayer);
    }

    @Override
    protected String[] getColumnTitles() {
        // The titles start with the name, while the table adds the name column last.
        return new String [] {
                MethodTraceTableDataImpl.NAME_LABEL,
                MethodTraceTableDataImpl.COUNT_LABEL,
                MethodTraceTableDataImpl.MAX_LABEL,
                MethodTraceTableDataImpl.MIN_LABEL,
                MethodTraceTableDataImpl.MEAN_LABEL,
                MethodTraceTableDataImpl.TOTAL_LABEL
            };
    }

    @Override
    protected Action constructSortAction(String columnLabel, int sortDirection, Set<Character> usedShortcuts) {
        // Casts displayer in the same way as the copy action, so the sort works on the table built
        // here.
        return new TableColumnSortAction(columnLabel, sortDirection, usedShortcuts, (JFaceTableDisplayer)displayer);
    }
}
