/*
 * Summarises recorded socket activity for the network subsystem and attaches it as a
 * recommendations entry. postprocess walks each socket's open data points to count open events,
 * events already closed, and sockets whose latest open has no close. It then adds those counts as
 * information, a note on whether send and receive collection is on, a good-thing message and a
 * high-level message. The collection check looks up the marshaller's source by a fixed name and
 * asks it about four entries.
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
	
    private static final String SOURCE_NAME = "TRACESubscriberSourceConfiguration";
    /**
     * Entries whose enabled state is asked of the source; the note on send and receive collection
     * appears only when all of them agree.
     */
    private static final List<String> SEARCH_LIST = new ArrayList<String>(Arrays.asList(
            new String[]{"IO.120","IO.119","IO.34","IO.23"}));
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME, "postprocess");

		// Nothing to do in event-only mode
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
			return;
		}
		
		SubsystemDataBuilder networkTopLevel = (SubsystemDataBuilder)data.getTopLevelData(JVMLabels.NETWORK);

		if (networkTopLevel != null) {
			// Clearing the value and removing the previous recommendations first keeps repeated
			// runs from stacking entries under the same label.
			networkTopLevel.clearValue();
			networkTopLevel.removeData(NetworkLabels.RECOMMENDATION_LABEL);

			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl(NetworkLabels.RECOMMENDATION_LABEL);

			double openEvents = 0;
			double closeEvents = 0;
			double openSockets = 0;

			for (Data socket : ((DataBuilder) networkTopLevel).getChildren()) {
				TwoDimensionalData opens = (TwoDimensionalData) socket
						.getData(NetworkLabels.SOCKET_OPEN);

				// Sockets without open points add nothing to any count.
				if (opens == null || opens.isEmpty()) {
					continue;
				}

				for (DataPointBuilder socketOpenDataPoint : opens.getDataPoints()) {
					openEvents++;
					if (((NetworkDataPointImpl) socketOpenDataPoint).isClosed()) {
						closeEvents++;
					}
				}

				// Only the latest open decides whether the socket is still open. A socket with
				// three opens, of which the first two are closed, counts three open events, two
				// close events and one open socket.
				NetworkDataPointImpl lastOpenPoint = (NetworkDataPointImpl) opens.getLastDataPoint();

				if (lastOpenPoint.isClosed()) {
					// We've already found the close for this open
					continue;
				} else {
					// We have an open with no close
					openSockets++;
				}
			}

			// The counts are doubles, so MessageFormat formats them as numbers.
			String eventMsg = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSocketEvents"),
					openEvents, closeEvents);
			String socketsMsg = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSockets"), openSockets);
			recommendations.addInformation(eventMsg);
			recommendations.addInformation(socketsMsg);
			// Adds at most one message and changes nothing else.
			isNetworkDataCollectionEnabled(networkTopLevel, recommendations);
			
			recommendations.addGoodThing(Messages.getString("Network.no.problem.detected"));
			setHighLevelMessage(networkTopLevel, recommendations);

			networkTopLevel.addData(recommendations);
		}

		TRACE.exiting(CLASS_NAME, "postprocess");
	}
	/*
	 * Check if the data regarding the sending receiving of packets has been configured to send data
	 */
    private void isNetworkDataCollectionEnabled(SubsystemDataBuilder data, StructuredStringDataBuilder recommendations) {
        Marshaller marshall = MarshallerImpl.getMarshaller();
    	    for (Source s : marshall.getSources()) {
    	        if (SOURCE_NAME.equals(s.getName())) {
    	            if (s instanceof ConfigurableSource){
    	            	    ConfigurableSource cs = (ConfigurableSource) s;
    	            	    
    	                // The map's values are collapsed to a set, so one value means all entries
    	                // agree. An empty map or mixed values leave a set size other than one, and
    	                // no message is added.
    	                Map<String, Boolean> results = cs.isEnabled(SEARCH_LIST);
    	                HashSet<Boolean> resultsSet = new HashSet<Boolean>(results.values());

    	                if (resultsSet.size() == 1) {  // If size() > 1, mixed state or there was a partial failure.
    	                        	String msg;
    	                    if (resultsSet.contains(true)) {
    	                    		msg = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.on");
    	                    } else {
    	                		msg = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.off");
    	                    }

    	                    recommendations.addInformation(msg);
    	                }
    	                // The loop stops only at a matching source that is configurable. A
    	                // same-named source of another type is passed over and the search
    	                // continues.
    	                break;  // no point continuing to look for our source
    	            // If it is not ConfigurableSource, we can't detect sends and receives.
	            } // if is ConfigurableSource case
            } // If subscriber for this run source
    	    } // For loop
    } // isNetworkDataCollectionEnabled
}
