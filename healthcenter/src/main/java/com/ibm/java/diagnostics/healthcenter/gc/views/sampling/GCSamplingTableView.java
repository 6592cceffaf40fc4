/*
 * Presents sampled allocation call sites as a call-site table and adds a column for the class of
 * the object allocated at each site. The base view supplies the structure, and this class provides
 * the trigger ID, table name and call-site label. addColumns appends the class column after the
 * inherited ones. getClassName resolves a site to a class by taking the first count record for
 * that site under the j9mm.395 trigger. It uses that record's raw x value to fetch an out-of-line
 * allocation record, and accepts the record's class only if the allocation's call site matches.
 */
package com.ibm.java.diagnostics.healthcenter.gc.views.sampling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.gc.data.sampling.Messages;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.stacks.StackData;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTableRow;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTraceDataPoint;
import com.ibm.java.diagnostics.healthcenter.stacks.views.CallSiteTableView;

import java.util.Comparator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.SWT;

public class GCSamplingTableView extends CallSiteTableView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gc.views.samplingview"; //$NON-NLS-1$
	private static final String TABLE_NAME = Messages
			.getString("GCSamplingTableView.table.name"); //$NON-NLS-1$
	private static final String REQUEST_SITE = Messages
			.getString("GCSamplingTableView.request.site"); //$NON-NLS-1$
	private static final String REQUEST_SITE_TOOLTIP = Messages
			.getString("GCSamplingTableView.request.site.tooltip"); //$NON-NLS-1$
	private static final String ALLOCATED_OBJECT = Messages
			.getString("GCSamplingTableView.allocated.object"); //$NON-NLS-1$
	private static final String ALLOCATED_OBJECT_TOOLTIP = Messages
			.getString("GCSamplingTableView.allocated.object.tooltip"); //$NON-NLS-1$


	@Override
	protected String getTriggerID() {
		// getClassName looks up its call-site counts with the same literal, so the two must stay
		// equal.
		return "j9mm.395";
	}

	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getCallSiteLabel() {
		return REQUEST_SITE;
	}

	@Override
	protected String getCallSiteTooltip() {
		return REQUEST_SITE_TOOLTIP;
	}

	@Override
	protected void addColumns() {
		super.addColumns();
		addObjectClassColumn();
	}
	
	private void addObjectClassColumn() {
		addColumn(ALLOCATED_OBJECT, new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows that are not StackTableRow instances, or that have no call site, show an
				// empty cell.
				if(element instanceof StackTableRow) {
					String callSite = ((StackTableRow)element).getCallSite();
					if(callSite != null) {
						return getClassName(callSite);
					}
				}
				return ""; //$NON-NLS-1$
			}
		}, ALLOCATED_OBJECT_TOOLTIP, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				// Any pair that is not two table rows compares as equal; class names are compared
				// with String.compareTo, so the ordering is case-sensitive and by character value.
				if(o1 instanceof StackTableRow && o2 instanceof StackTableRow) {
					String class1 = getClassName(((StackTableRow)o1).getCallSite());
					String class2 = getClassName(((StackTableRow)o2).getCallSite());
					if(class1 != null) {
						return class1.compareTo(class2);
					}
				}
				return 0;
			}
		}, SWT.LEFT, 50, null, 128);
	}
	
	/**
	 * The marshaller data is fetched again on every call, and the label provider and comparator
	 * call this for each cell and each comparison, so sorting repeats the whole lookup.
	 */
	String getClassName(String callSite) {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);
		TwoDimensionalDataBuilder counts = StackData.findCallSiteCounts("j9mm.395", callSite, data);
		if(counts != null) {
			// Only the first count record for the site is consulted.
			StackTraceDataPoint dp = (StackTraceDataPoint) counts.getDataPoint(0);
			if(dp != null) {
				Data rootData = null;
				rootData = MarshallerImpl.getMarshaller().getData(null);
				if(rootData != null) {
					TwoDimensionalDataBuilder oolData = (TwoDimensionalDataBuilder) rootData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
					if(oolData != null) {
						// The stack record's raw x value is the key used to fetch the matching
						// allocation record.
						OutOfLineAllocationDataPoint oolDp = (OutOfLineAllocationDataPoint) oolData.getDataPoint(dp.getRawX());
						if(oolDp != null) {
							String site = oolDp.getCallSite();
							// If the allocation found belongs to another call site, the method
							// falls through and returns an empty string rather than a wrong class.
							if(callSite.equals(site)) {
								return oolDp.getClassName();
							}
						}
					}
				}
				
			}
		}
		return ""; //$NON-NLS-1$
	}

}
