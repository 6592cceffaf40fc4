/*
 * Turns matching lines from a dynamic source into points on a per-event time series. A subclass
 * supplies the label that selects its lines and reads each line's fields. parse builds a shared
 * axis pair once. Each line that starts with the label then has the label and its wrapping
 * characters stripped, is split on commas and is handed to addDataPoint. Series sit under one
 * events subsystem node in the parent data, one series per label, created the first time that
 * label is seen.
 */
package com.ibm.java.diagnostics.healthcenter.events.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

public abstract class EventParser implements LineParser {
	
	private static final String CLASSNAME = EventParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(EventParser.class);
	
	/**
	 * Built by the first parse call from that call's properties, and shared by every series this
	 * parser later creates.
	 */
	protected AxisPair numberAxisPair = null;
	
	static final String COMMA = ",";
	static final String QUOTE = "\"";
	static final String EMPTY_STRING = "";
	static final String COLON = ":";

		
	/**
	 * A batch with at least one matching line is reported as fully consumed, lines.length of
	 * lines.length; otherwise NOT_INTERESTED_PROGRESS is returned.
	 */
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines,  DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME,"parse");
		if (numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis yAxis = AxisUtil.prepareTimeAxis(props);
			numberAxisPair = DataFactory.getFactory().createAxisPair(xAxis, yAxis);
		}
		
		if (parseEventData(data, lines)){
			TRACE.exiting(CLASSNAME,"parse");
		return new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			TRACE.exiting(CLASSNAME,"parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	}
	

	private boolean parseEventData(DataBuilder data, String[] lines) {
		boolean foundEvent = false;
		for (String line: lines){
			if (line.startsWith(getEventLabel())){
				/* line starts with the label, followed by two separator characters,
				 * comma separated "key":value pairs and a closing character,
				 * so need to shave off label and the surrounding characters */
				String details = line.substring(getEventLabel().length() + 2 , line.length() - 1);
				// With a 4-character label and a 20-character line, details holds characters 6 to
				// 18. A matching line needs at least three characters past the label, or the
				// substring above throws.
				String[] parts = details.split(COMMA);
				DataBuilder eventData = getEventSubsystemData(data);
				createEventDataPoint(eventData, parts);
				foundEvent = true;
			}
		}
		return foundEvent;
		
		
	}
	
	/**
	 * Scans the pieces in order and returns the rest of the first one that starts with a quote
	 * plus the tag, or the empty string when none does.
	 */
	protected String getValue(String[] parts, String tag) {
		for (String part: parts){
			/* part is in the format "key":value 
			 * so need to shave off quote, key, quote and colon
			 */
			if (part.startsWith(QUOTE + tag)){
				// For tag time, the piece "time":42 loses its first 7 characters (quote, four
				// letters, quote and colon), leaving 42.
				return part.substring((tag.length() + 3));
			}
		}
		return EMPTY_STRING;
	}
	
	/**
	 * Trims the surrounding quotes, so "name":"abc" yields abc. The tag must be present, because
	 * the empty string from getValue is too short to trim.
	 */
	protected String getString(String[] parts, String tag) {
		String raw = getValue(parts, tag);
		return raw.substring(1, raw.length() -1);
	}

	protected double getDouble(String[] parts, String tag) {
		String raw = getValue(parts, tag);
		return Double.parseDouble(raw);
	}

	/**
	 * The series is found by event label and created with the shared axis pair only when absent,
	 * so every line with that label adds to one series.
	 */
	private void createEventDataPoint(DataBuilder eventData, String[] data) {
		String label = getEventLabel();
		DataBuilder genericEventData = eventData.getData(label);
		
		if (genericEventData == null){
			genericEventData = new TwoDimensionalDataImpl(label, numberAxisPair);
			eventData.addData(genericEventData);
		}
		
		addDataPoint(data, genericEventData);
		
	}

	public



	abstract void addDataPoint(String[] parts, DataBuilder dataBuilder);

	protected abstract String getEventLabel();


	protected abstract String[] getEventTags();
	
	/**
	 * Reuses the existing events node only when it is a SubsystemDataBuilder. Otherwise a new one
	 * is created and added to the parent, so later calls find it.
	 */
	protected SubsystemDataBuilder getEventSubsystemData(DataBuilder parentData) {
		DataBuilder existingData = parentData.getTopLevelData(EventLabels.DATA_LABEL);
		
		SubsystemDataBuilder eventsData;
		if (existingData instanceof SubsystemDataBuilder) {
			eventsData = (SubsystemDataBuilder) existingData;
		} else {
			eventsData = createEventSubsystemData();
			parentData.addData(eventsData);
		}
		return eventsData;
	}

	private SubsystemDataBuilder createEventSubsystemData() {
		SubsystemDataBuilder eventData = DataFactory
				.getFactory()
				.createSubsystemData(
						EventLabels.DATA_LABEL,
						"com.ibm.java.diagnostics.healthcenter.events.perspective.EventsPerspective");
		return eventData;
	}
	
}
