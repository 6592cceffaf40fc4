package com.ibm.java.diagnostics.healthcenter.jvmtrace;

/**
 * Utility methods for working with the time axis
 */
public class TraceAxisUtil {
	
	/**
	 * A single converter is shared across all calls, so the meta passed in later calls is ignored
	 * until clearConverter runs.
	 */
	private static ClockCyclesToMillisecondsSinceEpochConverter converter = null;

	/**
	 * Method for getting time stamp data as a double.
	 * Keep this code here so it can be called from tight loops such as
	 * 2D data getter methods to generate time dimension values.
	 * We avoid unit parsing at this level.
	 * @param tp the trace point
	 * @param meta the meta data we use to convert ticks relative to time epoch
	 * @return the time stamp data as a double
	 */
	public static double getTimestampMS(TracePoint tp, TraceMetaData meta) {
		if(null == converter) {
			converter = new ClockCyclesToMillisecondsSinceEpochConverter(meta);
			// Double.MAX_VALUE is never inside the accepted window, so when a trace context exists
			// the offset falls back to the start platform.
			converter.setOffset(Double.MAX_VALUE);
		}
		// A null converter is recreated on the next call, so clearConverter must run before a new
		// trace is read.
		return converter.convertToMilliseconds(tp.getRawTimeStamp().doubleValue());
	}
	
	public static void clearConverter(){
		converter = null;
	}
		
}
