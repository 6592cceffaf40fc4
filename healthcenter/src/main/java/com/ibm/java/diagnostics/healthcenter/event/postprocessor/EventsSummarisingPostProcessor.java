package com.ibm.java.diagnostics.healthcenter.event.postprocessor;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StructuredStringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.event.Messages;
import com.ibm.java.diagnostics.healthcenter.events.parser.MQLightEventParser;
import com.ibm.java.diagnostics.healthcenter.events.parser.MongoEventParser;
import com.ibm.java.diagnostics.healthcenter.events.parser.MySQLEventParser;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * A post processor that will summarise the captured events of {@link JVMLabels#EVENTS} type.
 *
 */
public class EventsSummarisingPostProcessor extends PostProcessorBase implements PostProcessor {

	/*
	 *  Trace Points
	 */
	private static final Logger TRACE = LogFactory.getTrace(EventsSummarisingPostProcessor.class);

	/*
	 *  Trace class names
	 */
	private static final String CLASS_NAME = EventsSummarisingPostProcessor.class.getName();

	/*
	 * Strings for the table.
	 */
	private static final String EMPTY_STRING = "";
	private static final String SPACE = " ";
	
	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {

		final String methodName = "postprocess";
		TRACE.entering(CLASS_NAME, methodName);
		
		/* If we are in event only mode there is no point carrying on. */
		if(MarshallerImpl.getMarshaller().isEventOnlyMode()){
			return;
		}

		/* get the top level JVM Level Events Data */
		SubsystemDataBuilder eventsTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.EVENTS);
		// The rest of the run depends on the top-level Events entry being present; with no Events
		// subsystem nothing is reset or added and the method just traces its exit.
		if(eventsTopLevel != null){
			
			/* Reset the post processor. */
			eventsTopLevel.clearValue();
			// Clearing and removing the old recommendations before rebuilding keeps repeated runs
			// from stacking duplicate Recommendations entries onto the same subsystem.
			eventsTopLevel.removeData("Recommendations");
			
			/* Add in a new recommendation structure. */
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl("Recommendations");

			/* Summarise any HTTP events. */
			TableDataBuilder http_summary = new TableDataImpl("HTTP Summary", new String[] {EMPTY_STRING, EMPTY_STRING});
			// All four event types share one recommendations structure, so their information lines
			// appear in this fixed order: HTTP, MQLight, MongoDB, MySQL.
			calculateEventProperties("http", data, http_summary, recommendations);
			// An event type with no captured points leaves its table with zero rows, and the empty
			// table is left out of the Events section.
			if(http_summary.size() > 0){
				eventsTopLevel.addData(http_summary);	
			}

			/* Summarise any MQLight events. */
			TableDataBuilder mqlight_summary = new TableDataImpl("MQLight Summary", new String[] {EMPTY_STRING, EMPTY_STRING});
			calculateEventProperties(MQLightEventParser.TAG, data, mqlight_summary, recommendations);
			if(mqlight_summary.size() > 0){
				eventsTopLevel.addData(mqlight_summary);
			}

			/* Summarise any MongoDB events. */
			TableDataBuilder mongo_summary = new TableDataImpl("MongoDB Summary", new String[] {EMPTY_STRING, EMPTY_STRING});
			calculateEventProperties(MongoEventParser.TAG, data, mongo_summary, recommendations);
			if(mongo_summary.size() > 0){
				eventsTopLevel.addData(mongo_summary);
			}
			
			/* Summarise any MySQL events */
			TableDataBuilder mysql_summary = new TableDataImpl("MySQL Summary", new String[] {EMPTY_STRING, EMPTY_STRING});
			calculateEventProperties(MySQLEventParser.TAG, data, mysql_summary, recommendations);
			if(mysql_summary.size() > 0){
				eventsTopLevel.addData(mysql_summary);
			}
						
			/* Set the overall message. */
			setHighLevelMessage(eventsTopLevel, recommendations);
			
			/* Update the recommendations table in the Events section */
			eventsTopLevel.addData(recommendations);

		}		
		// The event-only early return skips this exit trace, so in that mode only the entering
		// trace is logged.
		TRACE.exiting(CLASS_NAME, methodName);
	}

	/**
	 * Adds three rows (average, maximum, count) and two information lines for the given tag, but
	 * only when the tag's data is non-empty two-dimensional data; otherwise summary and
	 * recommendations are left unchanged.
	 */
	private void calculateEventProperties(String tag, Data data, TableDataBuilder summary, StructuredStringDataBuilder recommendations) {
		
		/* Firstly get the data we are working on */
		Data eventData = data.getData(tag);
		
		/* Give us some data. */
		if(eventData instanceof TwoDimensionalDataBuilder){
			TwoDimensionalDataBuilder eventDataBuilder = (TwoDimensionalDataBuilder) eventData;

			/* Only continue provided we have data to work with. */
			if(!eventDataBuilder.isEmpty()){

				/* Get the units for this type of data e.g., ms. */
				String eventUnit = eventDataBuilder.getYAxis().getUnits();
				
				/* Get the statistics for the event call. */
				String max = new StringBuilder(String.valueOf(NumberFormatter.prettyString(eventDataBuilder.getMaxY().getY()))).append(SPACE).append(eventUnit).toString();
				// Mean and maximum take the y-axis unit as a suffix, so a mean of 12.5 on an axis
				// in ms reads "12.5 ms" after pretty formatting.
				String average = new StringBuilder(String.valueOf(NumberFormatter.prettyString(eventDataBuilder.getMeanY()))).append(SPACE).append(eventUnit).toString();
				// The event count is the number of stored data points, one for each event added by
				// a parser.
				int total = eventDataBuilder.getDataPoints().length;
				
				/* Add the summary to the table. */
				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.average.duration"), average });  //$NON-NLS-1$
				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.maximum.duration"), max });  //$NON-NLS-1$
				// The count goes in as an Integer, not a String, so the table keeps it as a
				// number.
				summary.addRow(new Object[] { Messages.getString("EventSummarisingPostProcessor.number.of.events"), total });  //$NON-NLS-1$
				
				/* Add recommendations based on the event information. */
				String averageComment = MessageFormat.format(Messages.getString("EventSummarisingPostProcessor.information.message"), tag, average, max); //$NON-NLS-1$
				// The message pattern receives the count as argument 0 and the tag as argument 1,
				// while the information message above receives tag, average and max as 0, 1 and 2.
				String numberComment = MessageFormat.format(Messages.getString("EventSummarisingPostProcessor.number.message"), total, tag); //$NON-NLS-1$
				recommendations.addInformation(averageComment);
				recommendations.addInformation(numberComment);
				
			}
		}
	}
}
