/*
 * Summarises recorded event series into the events subsystem. For each of four event tags, it
 * builds a table of average duration, maximum duration and event count, and adds matching
 * information messages to a shared recommendations node. Nothing runs in event-only mode or when
 * no events node exists. Tables with no rows are left out. The recommendations node is always
 * added, after the inherited setHighLevelMessage has been given it.
 */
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
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.PostProcessorBase;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class EventsSummarisingPostProcessor extends PostProcessorBase implements PostProcessor {
	private static final Logger TRACE = LogFactory.getTrace(EventsSummarisingPostProcessor.class);
	private static final String CLASS_NAME = EventsSummarisingPostProcessor.class.getName();
	
	private static final String EMPTY_STRING = "";
	private static final String SPACE = " ";

	@Override
	public void postprocess(DataBuilder data, OutputProperties properties) {
		TRACE.entering(CLASS_NAME,"postprocess");
		
		// Event-only mode skips summarising entirely, leaving any earlier summary in place.
		if (MarshallerImpl.getMarshaller().isEventOnlyMode()){			
			return;
		}
		
		SubsystemDataBuilder eventsTopLevel = (SubsystemDataBuilder) data.getTopLevelData(JVMLabels.EVENTS);
		if (eventsTopLevel != null) {
			// The old value and the previous Recommendations node are removed first, so running
			// the processor again replaces its output instead of duplicating it.
			eventsTopLevel.clearValue();
			eventsTopLevel.removeData("Recommendations");
			StructuredStringDataBuilder recommendations = new StructuredStringDataImpl("Recommendations");
			
			// Two columns with empty headings, holding a label and a value per row.
			TableDataBuilder http_summary = new TableDataImpl("HTTP Summary", new String[] { EMPTY_STRING, EMPTY_STRING });
			calculateEventProperties("http", data, http_summary, recommendations);
			if (http_summary.size() > 0){
				eventsTopLevel.addData(http_summary);
			}
			
			TableDataBuilder mqlight_summary = new TableDataImpl("MQLight Summary", new String[] { EMPTY_STRING, EMPTY_STRING });
			calculateEventProperties("mqlight", data, mqlight_summary, recommendations);
			if (mqlight_summary.size()> 0) {
				eventsTopLevel.addData(mqlight_summary);
			}
			
			TableDataBuilder mongo_summary = new TableDataImpl("MongoDB Summary", new String[] { EMPTY_STRING, EMPTY_STRING });
			calculateEventProperties("mongo", data, mongo_summary, recommendations);
			if (mongo_summary.size()> 0) {
				eventsTopLevel.addData(mongo_summary);
			}
			
			
			TableDataBuilder mysql_summary = new TableDataImpl("MySQL Summary", new String[] { EMPTY_STRING, EMPTY_STRING });
			calculateEventProperties("mysql", data, mysql_summary, recommendations);
			if (mysql_summary.size()> 0) {
				eventsTopLevel.addData(mysql_summary);
			}
			
			setHighLevelMessage(eventsTopLevel, recommendations);
			
			eventsTopLevel.addData(recommendations);
		}
		TRACE.exiting(CLASS_NAME,"postprocess");
	}

	/**
	 * Looks the tag up with data.getData and acts only on a non-empty TwoDimensionalDataBuilder.
	 * Otherwise summary and recommendations stay untouched, the table stays empty and postprocess
	 * leaves it out.
	 */
	private void calculateEventProperties(String tag, Data data, TableDataBuilder summary,
			StructuredStringDataBuilder recommendations) {
		Data eventData = data.getData(tag);
		if (eventData instanceof TwoDimensionalDataBuilder){
			TwoDimensionalDataBuilder eventDataBuilder = (TwoDimensionalDataBuilder) eventData;
			if(!eventDataBuilder.isEmpty()) {
				String eventUnit = eventDataBuilder.getYAxis().getUnits();
				// Max and mean come from the y values; each is formatted by
				// NumberFormatter.prettyString and then joined to the y-axis unit with a space.
				// For y values 10, 20 and 30 with unit ms, the mean is 20, the max is 30 and the
				// total is 3.
				String max = NumberFormatter.prettyString(eventDataBuilder.getMaxY().getY()) + SPACE + eventUnit;
				String average = NumberFormatter.prettyString(eventDataBuilder.getMeanY()) + SPACE + eventUnit;
				int total = eventDataBuilder.getDataPoints().length;
				
				summary.addRow(new Object[] {Messages.getString("EventSummarisingPostProcessor.average.duration"), average});
				summary.addRow(new Object[] {Messages.getString("EventSummarisingPostProcessor.maximum.duration"), max });
				summary.addRow(new Object[] {Messages.getString("EventSummarisingPostProcessor.number.of.events"), total });
				
				// Placeholders are filled in order: tag, average and max here, and total then tag
				// in the number message below.
				String averageComment = MessageFormat.format(Messages.getString("EventSummarisingPostProcessor.information.message"), 
						tag, average, max);
				
				String numberComment = MessageFormat.format(Messages.getString("EventSummarisingPostProcessor.number.message"), 
						total, tag);
				
				recommendations.addInformation(averageComment);
				recommendations.addInformation(numberComment);
				
			}
		}
		
	}
}
