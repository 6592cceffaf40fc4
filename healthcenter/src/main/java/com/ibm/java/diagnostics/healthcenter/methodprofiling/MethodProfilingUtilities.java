package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

/**
 * Utilities for querying different aspects of method profiling
 *
 */
public class MethodProfilingUtilities {
	
	/**
	 * Returns the portion of the self percentage attributed to the passed methodId
	 * 
	 * @param methodId
	 * @return
	 */
	public static double getSelfPercentage(long methodId) {
		
		// A method with no table row, or no table at all, is reported as 100 percent rather than
		// zero.
		ProfilingTableRow row = getMethodProfilingRow(methodId);
		if (row == null) {
			return 100.00d;
		} else {
			return row.getPercentage();	
		}		
	}
	
	/**
	 * Returns the portion of the tree percentage attributed to the passed methodId
	 * 
	 * @param methodId
	 * @return
	 */
	public static double getTreePercentage(long methodId) {
		ProfilingTableRow row = getMethodProfilingRow(methodId);
		if (row == null) {
			return 100.00d;
		} else {
			return row.getCumulativePercentage();	
		}
	}
	
	
	/**
	 * Looks the row up by key first and scans every row only when that misses. Returns null if the
	 * profiling top level or the profile data holder is absent.
	 */
	private static ProfilingTableRow getMethodProfilingRow(long methodId) {
		
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);
		SubsystemDataBuilder profilingTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.PROFILING);
		
		if (profilingTopLevel == null) {
			return null;
		}
		DataBuilder countsAndTableHolderData = ((DataBuilder)profilingTopLevel).getData(ProfilingLabels.PROFILE_DATA);
		if (countsAndTableHolderData == null) {
			return null;
		}
		// The table can be missing before any post-processing has run, which is why it is
		// null-checked below.
		ProfilingTableDataImpl methodData = (ProfilingTableDataImpl) countsAndTableHolderData.getData(ProfilingLabels.PROFILE_TABLE);
		
		if (methodData != null) {
			
			ProfilingTableRow row = methodData.getRow(methodId);
			if (row != null) {
				return row;
			}

			// Fall back to scanning all rows for a matching method id
			ProfilingTableRow[] contents = methodData.getContents();
			for (ProfilingTableRow r : contents) {
				if (r.getMethodId() == methodId) {
					return r;
				}
			}
		}		
		return null;		
	}

	
}
