/*
 * Watches JVM trace points from the dump component and reports dump activity, but only while
 * connected to a live JMX, MQTT or BLUEMIX connection. On the first trace point it receives,
 * handleTracePoint checks the connection and caches the result in two fields shared by all later
 * calls. It then reacts by trace point ID. IDs 4 and 10 log a "dump written" message and show a
 * dialog through DumpDialog. IDs 7 and 9 only log a "dump requested" message. For IDs 10 and 9, a
 * message equal to SILENT_DUMP is skipped.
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
	static final String DUMPCREATED = Messages.getString("dump.written");
	static final String DUMPREQUESTED = Messages.getString("dump.requested");
	/**
	 * A trace parameter equal to this string marks a dump whose message is not reported.
	 */
	static final String SILENT_DUMP = "-";
	private boolean isLiveConnection = false; 
	/**
	 * Set after the first lookup, so the connection state is read once per handler instance and
	 * not rechecked later.
	 */
	private boolean liveConnectionLookupMade = false; 
	
	/**
	 * Trace start needs no action for dump reporting.
	 */
	@Override
	public void handleTraceStart(DynamicSource source, TraceMetaData meta, DataBuilder data, OutputProperties props) {

	}

	/**
	 * Gaps in the trace data are ignored.
	 */
	@Override
	public void handleMissingData(DynamicSource source, TraceMetaData meta,
			TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {
		
	}
	
	/**
	 * Returns true only when data is ParsedData, its CONNECTION child is ConnectionData, the type
	 * is JMX, MQTT or BLUEMIX, and the connection reports itself alive.
	 */
	private boolean isLiveJMXConnection(DataBuilder data) {
		
		boolean connected = false; 

		if (data != null && data instanceof ParsedData) {
			DataBuilder data1 = data.getData(JVMLabels.CONNECTION);
			if (data1 != null && data1 instanceof ConnectionData) {
				ConnectionData acData = (ConnectionData)data1;
				ConnectionType connectionType = acData.getConnectionType();
				if ((connectionType.equals(ConnectionType.JMX) || connectionType.equals(ConnectionType.MQTT) || connectionType.equals(ConnectionType.BLUEMIX)) && acData.isConnectionAlive())  {
					connected = true ; 
				}
			}
		}
		
		return connected; 
	}

	@Override
	public void handleTracePoint(DynamicSource source, TraceMetaData meta,
			TracePoint tp, DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTracePoint");
		
		
		if (! liveConnectionLookupMade) {
			// The data passed with the first trace point decides liveness for every later trace
			// point.
			isLiveConnection = isLiveJMXConnection(data);
			liveConnectionLookupMade = true;
		}
	
		
		// dump messages are only handled for a live connection
		if (isLiveConnection) {
			String component = tp.getComponent();
			if ("j9dmp".equals(component)) {
				Object [] tracePointParams = tp.getParameters();
				
				if(tracePointParams == null)
					return;
				
		        // For ID 4, parameter 0 holds the dump type and parameter 1 the message; both go
		        // into DUMPCREATED, and the dialog is built from the whole trace point.
		        if (tp.getID() == 4) {
		        	String DumpMessage = tracePointParams[1].toString();
		        	String DumpType = tracePointParams[0].toString();
		        	TRACE.info(MessageFormat.format(DUMPCREATED, DumpType, DumpMessage));
		        	DumpDialog.dumpWrittenDialog(tp);
		        }
		        else if (tp.getID() == 10) {
		        	// For ID 10, only a message is present, so the type slot of DUMPCREATED is
		        	// filled with an empty string and the formatted text becomes the dialog text.
		        	String DumpMessage = tracePointParams[0].toString();
		        	if (!DumpMessage.equals(SILENT_DUMP)) {
		        		String msg = MessageFormat.format(DUMPCREATED, "", DumpMessage); //$NON-NLS-1$
			        	TRACE.info(msg);
			        	DumpDialog.dumpWrittenDialog(msg);
		        	}
		        }
		        else if (tp.getID() == 7) {
		        	// For ID 7, the type and message are logged as a request only, with no dialog.
		        	String DumpMessage = tracePointParams[1].toString();
		        	String DumpType = tracePointParams[0].toString();
		        	TRACE.info(MessageFormat.format(DUMPREQUESTED, DumpType, DumpMessage));
		        }
				else if (tp.getID() == 9) {
					// For ID 9, the message is logged as a request with no type, unless it is the
					// silent marker.
					String DumpMessage = tracePointParams[0].toString();
		        	if (!DumpMessage.equals(SILENT_DUMP))
		        		TRACE.info(MessageFormat.format(DUMPREQUESTED, "", DumpMessage));
				}
			}

		}
		
		// Logged for every trace point that gets past the null-parameter check, whatever its
		// component or ID.
		TRACE.exiting(CLASSNAME, "handleTracePoint");
	}

}
