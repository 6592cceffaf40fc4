/*
 * Reacts to dump trace points from component "j9dmp", but only while the handler's data shows a
 * live JMX, MQTT or BLUEMIX connection. That check is made on the first trace point and cached for
 * the rest of the handler's life. Trace point IDs 4 and 10 report a written dump: they are logged
 * and shown in a message box through DumpDialog. IDs 7 and 9 report a requested dump and are only
 * logged. The start and missing-data callbacks do nothing.
 */
package com.ibm.java.diagnostics.healthcenter.dumps;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ParsedData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class DumpsTracePointHandler implements TracePointHandler {

	private static final Logger TRACE = LogFactory.getTrace(DumpsTracePointHandler.class);
	private static final String CLASSNAME = DumpsTracePointHandler.class.getName();

	// Information text of dialog
	static final String DUMPCREATED = Messages.getString("dump.written"); //$NON-NLS-1$
	static final String DUMPREQUESTED = Messages.getString("dump.requested"); //$NON-NLS-1$

	/**
	 * A message parameter equal to this marker suppresses both the log entry and the dialog for
	 * IDs 10 and 9.
	 */
	static final String SILENT_DUMP = "-"; //$NON-NLS-1$
	/**
	 * Cached connection state. After the first trace point these fields are not re-read, so later
	 * changes in liveness do not affect handling.
	 */
	private boolean isLiveConnection = false;

	private boolean liveConnectionLookupMade = false;

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler#handleTraceStart(com.ibm.java.diagnostics.healthcenter.sources.
	 * DynamicSource, com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData, com.ibm.java.diagnostics.common.datamodel.data.DataBuilder,
	 * com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data,
			OutputProperties props) {

	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler#handleMissingData(com.ibm.java.diagnostics.healthcenter.sources.
	 * DynamicSource, com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData, com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread,
	 * double, int, com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	public void handleMissingData(DynamicSource source, TraceMetaData meta, TracedThread thread,
			double rawTimeStamp, int bytesMissing, DataBuilder data, OutputProperties props) {

	}

	/**
	 * Returns true only when data is a ParsedData that holds a ConnectionData under the connection
	 * label, with type JMX, MQTT or BLUEMIX and a live connection. Any other case, including null
	 * data, gives false.
	 */
	private boolean isLiveJMXConnection(DataBuilder data) {
		boolean connected = false;

		if (data != null && data instanceof ParsedData) {
			DataBuilder data1 = data.getData(JVMLabels.CONNECTION);
			if (data1 != null && data1 instanceof ConnectionData) {
				ConnectionData acData = (ConnectionData) data1;
				ConnectionType connectionType = acData.getConnectionType();
				if (connectionType.equals(ConnectionType.JMX)
						|| connectionType.equals(ConnectionType.MQTT)
						|| connectionType.equals(ConnectionType.BLUEMIX)) {
					if (acData.isConnectionAlive()) {
						connected = true;
					}
				}
			}
		}

		return connected;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler#handleTracePoint(com.ibm.java.diagnostics.healthcenter.sources.
	 * DynamicSource, com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData, com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint,
	 * com.ibm.java.diagnostics.common.datamodel.data.DataBuilder, com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties)
	 */
	public void handleTracePoint(DynamicSource source, TraceMetaData meta, TracePoint tp,
			DataBuilder data, OutputProperties props) {
		String METHODNAME = "handleTracePoint"; //$NON-NLS-1$

		if (!liveConnectionLookupMade) {
			isLiveConnection = isLiveJMXConnection(data);
			liveConnectionLookupMade = true;
		}

		if (isLiveConnection) {
			String component = tp.getComponent();
			if ("j9dmp".equals(component)) { //$NON-NLS-1$

				Object[] tracePointParams = tp.getParameters();
				// Trace points without parameters are ignored, whatever their ID.
				if (tracePointParams == null)
					return;

				// ID 4 carries the dump type in parameter 0 and the message in parameter 1. The
				// whole trace point is passed on, so DumpDialog formats the same text for its box.
				if (tp.getID() == 4) {
					// Job for when agent 'Write' message is received.
					String DumpMessage = tracePointParams[1].toString();
					String DumpType = tracePointParams[0].toString();
					TRACE.info(MessageFormat.format(DUMPCREATED, DumpType, DumpMessage));
					DumpDialog.dumpWrittenDialog(tp);
				} else if (tp.getID() == 10) {
					// Job for when JVM write message is received
					String DumpMessage = tracePointParams[0].toString();

					if (!DumpMessage.equals(SILENT_DUMP)) {
						// ID 10 carries only a message, so an empty string fills the dump type
						// slot of the written-dump text.
						String msg = MessageFormat.format(DUMPCREATED, "", DumpMessage); //$NON-NLS-1$
						TRACE.info(msg);
						DumpDialog.dumpWrittenDialog(msg);
					}
				} else if (tp.getID() == 7) {
					// Job for when agent 'Requested' message is received.
					String DumpMessage = tracePointParams[1].toString();
					String DumpType = tracePointParams[0].toString();
					// Requested dumps, ID 7 here and ID 9 below, are logged at info level without
					// any dialog.
					TRACE.info(MessageFormat.format(DUMPREQUESTED, DumpType, DumpMessage));
				} else if (tp.getID() == 9) {
					// Job for when JVM 'Requested' message is received
					String DumpMessage = tracePointParams[0].toString();
					if (!DumpMessage.equals(SILENT_DUMP)) {
						TRACE.info(MessageFormat.format(DUMPREQUESTED, "", DumpMessage)); //$NON-NLS-1$
					}
				}
			}
		}
	}
}
