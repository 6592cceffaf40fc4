/*
 * Rebuilds the network subsystem's recommendation entry from the collected socket data. It walks
 * every socket child, counts open events, close events and sockets still open, and reports those
 * counts as information lines. It then looks up the trace subscriber source and adds a note on
 * whether the send and receive trace points are on or off. Finally it sets the subsystem's
 * high-level message and attaches the recommendations.
 */
package com.ibm.java.diagnostics.healthcenter.network.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.network.Messages;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.sources.Source;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class NetworkAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {
	
	private static final Logger TRACE = LogFactory.getTrace(NetworkAnalyserPostProcessor.class);
	private static final String CLASS_NAME = NetworkAnalyserPostProcessor.class.getName();
		
	/**
	 * Name matched against each marshaller source. Only the first match that is a
	 * ConfigurableSource is queried.
	 */
	private static final String SOURCE_NAME = "TRACESubscriberSourceConfiguration"; //$NON-NLS-1$
	/**
	 * Trace point ids queried together. A message is produced only when all of them report the
	 * same enabled state.
	 */
	private static final List<String> SEARCH_LIST = new ArrayList<String>(Arrays.asList("IO.120", "IO.119", "IO.34", "IO.23")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$
		
		// In event-only mode the method returns before changing any data.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		
		SubsystemDataBuilder networkTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.NETWORK);
		if (networkTopLevel != null) {
			
			// Clearing the value and removing the old recommendation entry first means a rerun
			// replaces the recommendations instead of adding a second set.
			networkTopLevel.clearValue();
			networkTopLevel.removeData(NetworkLabels.RECOMMENDATION_LABEL);
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(NetworkLabels.RECOMMENDATION_LABEL);
			
			
			// The counters are doubles, and they are passed to MessageFormat in that form.
			double openEvents = 0;
			double closeEvents = 0;
			double openSockets = 0;
			
			//For each socket id
			for (Data socket : networkTopLevel.getChildren()) {
				
				// A socket child with no SOCKET_OPEN data, or only empty data, adds nothing to any
				// counter.
				TwoDimensionalData opens = (TwoDimensionalData) socket.getData(NetworkLabels.SOCKET_OPEN);
				
				if (opens != null && !opens.isEmpty() ) {
					//We have open data, if the last point is closed then the socket was opened then closed.
					//Otherwise it remains open.
					for (DataPointBuilder socketOpenDataPoint : opens.getDataPoints()) {
						// Every data point counts as one open event, and a point flagged closed
						// also counts as one close event. For example, points [closed, open] give
						// openEvents 2, closeEvents 1 and openSockets 1.
						openEvents++;
						if(((NetworkDataPointImpl)socketOpenDataPoint).isClosed()) {
							closeEvents++;
						}
					}
					// Only the last point decides whether the socket is still open, because
					// earlier points may have been closed and reopened.
					NetworkDataPointImpl lastOpenPoint = (NetworkDataPointImpl)opens.getLastDataPoint();
					if (!lastOpenPoint.isClosed()) {
						openSockets++;
					}
				}	
			}
				
			String eventMsg = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSocketEvents"), openEvents, closeEvents); //$NON-NLS-1$
			String socketsMsg = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSockets"), openSockets); //$NON-NLS-1$
			recommendations.addInformation(eventMsg);
			recommendations.addInformation(socketsMsg);
			
			// May add one information line about send/receive tracing, depending on the source's
			// trace point states.
			isNetworkDataCollectionEnabled(networkTopLevel, recommendations);
			// This good-thing message is added on every run, whatever the counts are.
			recommendations.addGoodThing(Messages.getString("Network.no.problem.detected")); //$NON-NLS-1$
			
			// Called after all messages are added, so the high-level message can take every
			// recommendation into account.
			setHighLevelMessage(networkTopLevel, recommendations);
			networkTopLevel.addData(recommendations);
			
		}
		
		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}
	
	private void isNetworkDataCollectionEnabled(SubsystemDataBuilder data, StructuredStringDataBuilder recommendations) {
		
		Marshaller marshall = MarshallerImpl.getMarshaller();
		
		for (Source s : marshall.getSources()) {
			if (SOURCE_NAME.equals(s.getName())) {
				if(s instanceof ConfigurableSource) {
					
					ConfigurableSource cs = (ConfigurableSource)s;
										
					//Check the receive data point states
					Map<String, Boolean> results = cs.isEnabled(SEARCH_LIST);
					// Putting the states into a set shows whether they agree. Size 1 means all
					// true or all false. Size 2 means mixed states, and an empty map gives size 0;
					// neither case adds a message.
					HashSet<Boolean> resultsSet = new HashSet<Boolean>(results.values());
					
					if (resultsSet.size() == 1) { //Either all true, or all false
						String msg;
						if (resultsSet.contains(Boolean.TRUE)) {
							msg = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.on"); //$NON-NLS-1$
						} else {
							msg = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.off"); //$NON-NLS-1$
						}
						recommendations.addInformation(msg);
					} 
					
					//Only read the first trace data configuration
					break;
				}
			}
		}
	}

}
