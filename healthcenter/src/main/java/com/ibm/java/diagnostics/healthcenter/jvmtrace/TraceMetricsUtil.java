package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;

/**
 * Utility methods for getting well known metrics from trace model.
 */
public class TraceMetricsUtil {
	
	/**
	 * Get ratio of missing trace bytes to total trace bytes detected of model.
	 * @param rootData the root data of the trace model
	 * @return ratio of missing trace bytes to total trace bytes detected
	 */
	public static double getMissingDataRatio(Data rootData) {
		// The result is 0 when either series is absent or no bytes were counted, so it is never
		// NaN.
		double ratio = 0d;
		TwoDimensionalData missingData = getMissingTraceBytesData(rootData);
		TwoDimensionalData parsedData = getParsedTraceBytesData(rootData);
		if(null != missingData && null != parsedData) {
			double totalMissingBytes = missingData.getRawTotalY();
			double totalParsedBytes = parsedData.getRawTotalY();
			double totalBytes = totalMissingBytes + totalParsedBytes;
			if(totalBytes > 0) {
				// The result is a fraction of all bytes, e.g. 25 missing and 75 parsed give 0.25.
				ratio = totalMissingBytes / totalBytes;
			}
		}
		return ratio;
	}
	
	/**
	 * Get missing trace bytes data from trace model.
	 * @param rootData the root data of the trace model
	 * @return the missing trace bytes data or null if no data
	 */
	public static TwoDimensionalData getMissingTraceBytesData(Data rootData) {
		return getTwoDimensionalData(TraceLabels.MISSING_TRACE_DATA, rootData);
	}
	
	/**
	 * Get parsed trace bytes data from trace model.
	 * @param rootData the root data of the trace model
	 * @return the parsed (detected) trace bytes data or null if no data
	 */
	public static TwoDimensionalData getParsedTraceBytesData(Data rootData) {
		return getTwoDimensionalData(TraceLabels.PARSED_TRACE_DATA, rootData);
	}
	
	/**
	 * Get trace 2D data with given series name from trace model.
	 * @param label series name
	 * @param rootData the root data of the trace model
	 * @return the trace 2D data or null if no data
	 */
	private static TwoDimensionalData getTwoDimensionalData(String label, Data rootData) {
		TwoDimensionalData twoDimensionalData = null;
		
		if(null != rootData) {
			Data data = rootData.getTopLevelData(label);
			// A label that maps to some other kind of Data gives null, just as a missing label
			// does.
			if(data instanceof TwoDimensionalData) {
				twoDimensionalData = (TwoDimensionalData)data;
			}
		}
		
		return twoDimensionalData;
	}

}
