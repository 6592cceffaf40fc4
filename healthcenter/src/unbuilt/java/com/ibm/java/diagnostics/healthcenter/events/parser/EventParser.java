/*
 * Provides shared line parsing for event records. parse builds one axis pair on first use, then
 * scans every line for those starting with the subclass's event label. Each match loses the label,
 * the next two characters and its last character, and is split on commas. The parts go to the
 * subclass's addDataPoint together with that label's two-dimensional series, which is created
 * under the events subsystem the first time the label is seen. getValue, getString and getDouble
 * let subclasses pull one field out of those parts.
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

/**
 * Base class for parsing event data lines
 */
public abstract class EventParser implements LineParser {

	private final static String CLASSNAME = EventParser.class.getName();

	private final static Logger TRACE = LogFactory.getTrace(EventParser.class);

	/**
	 * Built once and then reused for every series this parser creates, so all of its series share
	 * the same axes.
	 */
	protected AxisPair numberAxisPair = null;
	
	static final String EMPTY_STRING = ""; //$NON-NLS-1$
	static final String COMMA = ","; //$NON-NLS-1$
	static final String QUOTE = "\""; //$NON-NLS-1$
	static final String COLON = ":"; //$NON-NLS-1$

	protected abstract String getEventLabel();
	protected abstract String[] getEventTags();
	public abstract void addDataPoint(String[] data, DataBuilder tuple);

	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {

		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$

		if (numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			YDataAxis yAxis = AxisUtil.prepareTimeAxis(props);
			numberAxisPair = DataFactory.getFactory().createAxisPair(xAxis, yAxis);
		}
		
		if(parseEventData(data, lines)) {
			TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
			// Reports every line as consumed once at least one event line was found; otherwise it
			// reports that it is not interested.
			return new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	
	}

	private boolean parseEventData(DataBuilder data, String[] lines) {
		boolean foundEvent = false;
		for (String line : lines) {
			if(line.startsWith(getEventLabel())) {
				// A matching line shorter than the label length plus three characters makes
				// substring throw.
				String details = line.substring(getEventLabel().length()+2, line.length() - 1);
				// Field values must not contain commas, because each comma starts a new part.
				String[] parts = details.split(COMMA);
				DataBuilder eventData = getEventSubsystemData(data);
				createEventDataPoint(eventData, parts);
				
				foundEvent = true;
			}			
		}		
		return foundEvent;
	}

	protected String getValue(String[] parts, String tag) {
		for (String part : parts) {
			// Example: tag "time" matches the part "time":12.5, and substring(7) strips the quote,
			// the tag, the closing quote and the colon, leaving 12.5. Matching is by prefix, and
			// the first matching part wins.
			if(part.startsWith(QUOTE+tag)) {
				return part.substring(tag.length()+3);
			}
		}
		// An absent field gives the empty string, so getString then throws from substring and
		// getDouble throws NumberFormatException.
		return EMPTY_STRING;
	}
	
	protected String getString(String[] parts, String tag) {
		String raw = getValue(parts, tag);
		// Strips one leading and one trailing character, so "GET" in quotes becomes GET.
		return raw.substring(1, raw.length() - 1);
	}
	
	protected double getDouble(String[] parts, String tag) {
		String raw = getValue(parts, tag);
		return Double.parseDouble(raw);
	}

	private void createEventDataPoint(DataBuilder eventData, String[] data) {

		String label = getEventLabel();

		// Reuses the existing series for this label, so events from later parse calls add to the
		// same series.
		DataBuilder genericEventData = (DataBuilder) eventData.getData(label);
		
		if (genericEventData == null) {
			genericEventData = new TwoDimensionalDataImpl(label,
					numberAxisPair);
			eventData.addData(genericEventData);
		}
		addDataPoint(data, genericEventData);
	}

	protected SubsystemDataBuilder getEventSubsystemData(DataBuilder parentData) {
		
		// An existing top-level entry is used only if it is a SubsystemDataBuilder; otherwise a
		// new subsystem is created and attached.
		DataBuilder existingData = parentData.getTopLevelData(EventLabels.DATA_LABEL);
		SubsystemDataBuilder eventsData;
		
		if(existingData instanceof SubsystemDataBuilder) {
			eventsData = (SubsystemDataBuilder) existingData;
		} else  {
			eventsData = createEventSubsystemData();
			parentData.addData(eventsData);
		}
		return eventsData;
	}

	private SubsystemDataBuilder createEventSubsystemData() {
		// The second argument is the perspective id attached to the events subsystem.
		SubsystemDataBuilder eventData = DataFactory.getFactory().createSubsystemData(
						EventLabels.DATA_LABEL,
						"com.ibm.java.diagnostics.healthcenter.events.perspective.EventsPerspective"); //$NON-NLS-1$
		return eventData;
	}
}
