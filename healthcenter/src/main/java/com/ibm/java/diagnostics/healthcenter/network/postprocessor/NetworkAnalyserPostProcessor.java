/*
 * Rebuilds the recommendation node under the network top-level data each time postprocess runs. It
 * first drops any earlier recommendation, then counts socket-open events and how many of them have
 * a linked close. For each child it also checks whether that child's most recent open is still
 * unclosed. These figures become information lines. It then asks the trace source configuration
 * whether the four listed trace points are all on or all off, reports that, and attaches the
 * result. Nothing happens in event-only mode or when there is no network node.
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

/**
 * Analyse the Data for the Network page, and add recommendations.
 */
public class NetworkAnalyserPostProcessor extends PostProcessorBase implements PostProcessor {

	private static final Logger TRACE = LogFactory.getTrace(NetworkAnalyserPostProcessor.class);

	private static final String CLASS_NAME = NetworkAnalyserPostProcessor.class.getName();

	/**
	 * Compared exactly with each source's name, and only the first configurable source that
	 * matches is consulted.
	 */
	private static final String SOURCE_NAME = "TRACESubscriberSourceConfiguration"; //$NON-NLS-1$

	/*
	 * Trace point IDs checked in the TRACESubscriberSourceConfiguration source
	 */
	private static final List<String> SEARCH_LIST = new ArrayList<String>(Arrays.asList("IO.120", "IO.119", "IO.34", "IO.23"));

	@Override
	public void postprocess(DataBuilder root, OutputProperties outputProperties) {
		TRACE.entering(CLASS_NAME, "postprocess"); //$NON-NLS-1$

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		// Returns before the tree is touched, so any recommendation from an earlier run is left in
		// place.
		if (marshaller.isEventOnlyMode()) {
			// Nothing to analyse in event-only mode
			return;
		}

		SubsystemDataBuilder networkTopLevel = (SubsystemDataBuilder) root.getTopLevelData(JVMLabels.NETWORK);
		if (networkTopLevel != null) {

			// Clearing the value and removing the old recommendation first makes repeated runs
			// replace the node instead of adding a duplicate.
			networkTopLevel.clearValue();

			networkTopLevel.removeData(NetworkLabels.RECOMMENDATION_LABEL);

			StructuredStringDataImpl recommendationData = new StructuredStringDataImpl(NetworkLabels.RECOMMENDATION_LABEL);

			/*
			 * Loop through every Socket and inspect all of the open/close events.
			 */
			DataBuilder[] threadChildren = networkTopLevel.getChildren();

			// These are doubles, so MessageFormat formats them as locale-aware numbers; in an
			// English locale 1234 opens show as 1,234.
			double socketOpenCount = 0;
			double socketCloseCount = 0;
			double socketsLeftOpen = 0;
			for (Data aData : threadChildren) {

				TwoDimensionalData socketOpenData = (TwoDimensionalData) aData.getData(NetworkLabels.SOCKET_OPEN);

				// Children that have no open series, or an empty one, add nothing to any of the
				// three counts.
				if (socketOpenData == null || socketOpenData.isEmpty()) {
					continue;
				}

				for (DataPointBuilder socketOpenBuilder : socketOpenData.getDataPoints()) {
					socketOpenCount = socketOpenCount + 1;
					NetworkDataPointImpl networkDataPointImpl = (NetworkDataPointImpl) socketOpenBuilder;
					// A close is counted only when it is linked to a recorded open, so a close
					// with no matching open is not counted.
					if (networkDataPointImpl.isClosed()) {
						socketCloseCount = socketCloseCount + 1;
					}
				}

				// Only the last open in each child is checked. For opens A closed, B open and C
				// closed, the open count rises by 3 and the close count by 2, but socketsLeftOpen
				// stays unchanged because C is closed.
				NetworkDataPointImpl lastOpenOperation = (NetworkDataPointImpl) socketOpenData.getLastDataPoint();
				if (!lastOpenOperation.isClosed()) {
					socketsLeftOpen = socketsLeftOpen + 1;
				}
			}

			String eventLabel = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSocketEvents"), socketOpenCount, socketCloseCount);
			String socketLabel = MessageFormat.format(Messages.getString("NetworkAnalyserPostProcessor.openedAndClosedSockets"), socketsLeftOpen);
			recommendationData.addInformation(eventLabel);
			recommendationData.addInformation(socketLabel);

			// Appends at most one information line and returns nothing.
			isNetworkDataCollectionEnabled(networkTopLevel, recommendationData);

			// Added every time, whatever the counts or trace settings are.
			recommendationData.addGoodThing(Messages.getString("Network.no.problem.detected")); //$NON-NLS-1$

			setHighLevelMessage(networkTopLevel, recommendationData);

			networkTopLevel.addData(recommendationData);
		}

		TRACE.exiting(CLASS_NAME, "postprocess"); //$NON-NLS-1$
	}

	private void isNetworkDataCollectionEnabled(SubsystemDataBuilder networkTopLevel, StructuredStringDataBuilder recommendationData) {

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		for (Source source : marshaller.getSources()) {
			if (SOURCE_NAME.equals(source.getName()) && source instanceof ConfigurableSource) {
				ConfigurableSource configurableSource = (ConfigurableSource) source;
				// Maps each listed trace point ID to whether it is enabled.
				Map<String, Boolean> map = configurableSource.isEnabled(SEARCH_LIST);
				HashSet<Boolean> results = new HashSet<Boolean>(map.values());
				// A set of the values has size 1 only when all the flags agree. For mixed flags
				// such as true, false, true, true, the set is {true, false} and no line is added,
				// and an empty map adds nothing either.
				if (results.size() == 1) {
					String message;
					if (results.contains(Boolean.TRUE)) {
						message = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.on");
					} else {
						message = Messages.getString("NetworkAnalyserPostProcessor.sendReceiveData.off");
					}
					recommendationData.addInformation(message);
				}
				// Stops at the first matching source, even when no message was added.
				break;
			}
		}

	}
}
