package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

/**
 * Interface for listening to JVMTI trace events parsed from the bytestream
 */
public interface TracePointHandler {

	// Trace components that can be filtered.
	public final static String J9VM = "j9vm"; //$NON-NLS-1$
	/**
	 * Each constant is a trace component name that handlers may filter on. Case matters: IO and
	 * JAVA are upper case, the rest lower case.
	 */
	public final static String J9JIT = "j9jit"; //$NON-NLS-1$
	public final static String J9BCU = "j9bcu"; //$NON-NLS-1$
	public final static String J9SHR = "j9shr"; //$NON-NLS-1$
	public final static String J9BCVERIFY = "j9bcverify"; //$NON-NLS-1$
	public final static String J9MM = "j9mm"; //$NON-NLS-1$
	public final static String IO = "IO"; //$NON-NLS-1$
	public final static String JAVA = "JAVA"; //$NON-NLS-1$
	/**
	 * The constant is named SCAR but its value is "j9scar", so a search for one will not find the
	 * other.
	 */
	public final static String SCAR = "j9scar"; //$NON-NLS-1$
	public final static String J9TRCAUX = "j9trc_aux"; //$NON-NLS-1$
	public final static String J9DMP = "j9dmp"; //$NON-NLS-1$
	
	/**
	 * Holds the name of the handleTraceStart method as a string, so code that refers to that
	 * callback by name matches the declaration below.
	 */
	public final static String HANDLE_TRACE_START = "handleTraceStart"; //$NON-NLS-1$

	// The methods that will handle different types of event

	/**
	 * Called when the trace system itself has examined the meta-data at the
	 * start of the trace file and decoded its properties
	 * 
	 * @param source The source for events from the JVMTI agent
	 * @param metaData The {@link TraceMetaData} object for the trace
	 * @param data The current {@link DataBuilder}, containing all previously received
	 * 			information about the JVM
	 * @param props The output properties, if any information is to be returned
	 */
	public abstract void handleTraceStart(DynamicSource source, TraceMetaData metaData, DataBuilder data,
			OutputProperties props);

	/**
	 * Called when a {@link TracePoint} has been received from the JVMTI agent
	 * and decoded by the trace system
	 * 
	 * @param source The source for events from the JVMTI agent
	 * @param metaData The {@link TraceMetaData} object for the trace
	 * @param tracePoint The decoded trace point
	 * @param data The current {@link DataBuilder}, containing all previously received
	 * 			information about the JVM
	 * @param props The output properties, if any information is to be returned
	 */
	public abstract void handleTracePoint(DynamicSource source, TraceMetaData metaData, TracePoint tracePoint,
			DataBuilder data, OutputProperties props);

	/**
	 * Called when the availability of events has been impacted for a particular thread
	 * 
	 * @param source The source for events from the JVMTI agent
	 * @param metaData The {@link TraceMetaData} object for the trace
	 * @param thread The thread that was impacted
	 * @param gap The timestamp for the gap in the trace
	 * @param numMissing The number of missing events
	 * @param data The current {@link DataBuilder}, containing all previously received
	 * 			information about the JVM
	 * @param props The output properties, if any information is to be returned
	 */
	public abstract void handleMissingData(DynamicSource source, TraceMetaData metaData, TracedThread thread,
			double gap, int numMissing, DataBuilder data, OutputProperties props);
}
