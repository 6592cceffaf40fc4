/*
 * Supplies the text for a table column showing the total bytes allocated at a stack table row's
 * call site. For a StackTableRow, getText follows the marshaller's current data through the JVM's
 * GC data and its object-allocation data to the table of allocation sizes by site. It then looks
 * up that table using the row's call site. Elements of any other type are shown through their own
 * toString.
 */
package com.ibm.java.diagnostics.healthcenter.gc.data.objectallocations;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.stacks.StackTableRow;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class AllocationSizeTotalProvider extends ColumnLabelProvider {

	public String getText(Object element) {
		if (element instanceof StackTableRow) {
			StackTableRow row = (StackTableRow) element;
			String callSite = row.getCallSite();
			
			Data data = MarshallerImpl.getMarshaller().getData(null);
			if (data instanceof JVMData) {
				JVMData jvmData = (JVMData) data;
				GCData gcData = jvmData.getGCData();
				
				if (gcData != null) {
					Data allocationData = gcData.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
					if (allocationData != null) {
						Data allocSizeData = allocationData.getData(GCLabels.ALLOCATION_SIZES_BY_SITE);
						if (allocSizeData instanceof TableDataImpl) {
							// The per-site table is keyed by the call-site string, and this cast
							// expects each entry to be an ObjectAllocationTableRow.
							ObjectAllocationTableRow sizeRow = (ObjectAllocationTableRow) ((TableDataImpl) allocSizeData).get(callSite);
							if (sizeRow != null) {
								double bytes = sizeRow.getTotalSize();
								return NumberFormatter.prettyString(bytes);
							}
						}
					}
				}
			}
			// Reached when any link in the chain is absent or of the wrong type, or when the call
			// site has no entry.
			return null;
		}
		return element.toString();
	}

}
