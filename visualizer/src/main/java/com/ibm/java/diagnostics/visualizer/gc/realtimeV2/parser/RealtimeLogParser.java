/*
 * Reads a realtime verbose GC log as a SAX handler and builds tuple data for one source variant.
 * parse creates the handler, and the constructor links one shared x axis, the event handler, the
 * common data and the heartbeat parser. SAX then drives startElement and endElement. While
 * currentParser is set, it gets the first claim on each element, and control comes back here when
 * it declines one. Other "gc" elements become event points at once through CommonData. After a
 * parse succeeds, complete adds every tuple and the events to the source data.
 */
package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.parser.vgc.VGCDataManager;
import com.ibm.java.diagnostics.visualizer.parser.vgc.constants.VGCAxes;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.EventUnitConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926DateConverter;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a realtime (Metronome) verbose GC log: its "gc" elements, heartbeats with their summaries
 * and the GC cycle and trigger events, into the realtime tuples.
 */
public class RealtimeLogParser extends DefaultHandler {
	private static final Logger TRACE = LogFactory.getTrace(RealtimeLogParser.class);
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String TIMESTAMP = "timestamp"; //$NON-NLS-1$
	private static final String INTERVAL = "intervalms"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$
	private static final String VERBOSEGC = "verbosegc"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$

	private final DataFactory factory = DataFactory.getFactory(VGCDataManager.CATEGORY);
	private final SourceData sourceData;
	private final CommonData commonData;
	private final GCEventHandler handler;
	private final HeartBeatParser heartBeatParser;
	/**
	 * Set only to heartBeatParser, in startGC, and cleared when that parser returns false.
	 */
	private Parser currentParser;
	/**
	 * Holds the time of the last "gc" element whose timestamp could be read. A warning outside a
	 * "gc" element is dated from it, and it is 0 until the first such element.
	 */
	private long lastTimeMicros;

	/**
	 * Every axis pair shares one x axis built on gcNumberConverter, and CommonData gets that same
	 * converter.
	 */
	private RealtimeLogParser(Source source, OutputProperties properties, boolean interpolateTimestamps) {
		sourceData = SourceDataFactory.getFactory().createSourceData(source.getVariantIdentifier());
		GCNumberConverter gcNumberConverter = new GCNumberConverter();
		XDataAxis xAxis = VGCAxes.prepareXAxis(source, gcNumberConverter, properties);
		AxisPair heapPair = factory.createAxisPair(xAxis, VGCAxes.prepareHeapAxis(properties));
		AxisPair timePair = factory.createAxisPair(xAxis, VGCAxes.prepareTimeAxis(properties));
		AxisPair discreteNumberPair = factory.createAxisPair(xAxis, VGCAxes.prepareDiscreteNumberAxis(properties));
		AxisPair discreteTimePair = factory.createAxisPair(xAxis, VGCAxes.prepareDiscreteTimeAxis(properties));
		// the activity axis names its values with the converter that numbers the events
		EventUnitConverter eventConverter = new EventUnitConverter();
		YDataAxis activityAxis = factory.createYAxis(VGCAxes.EVENT_ID, VGCAxes.EVENT, VGCAxes.EVENTCODE, 2)
				.createDataAxis(false, properties);
		// If the converter cannot be added, the failure is only traced and the axis is used
		// without it.
		try {
			activityAxis.addUnitConverter(eventConverter);
		} catch (GCAndMemoryVisualizerException e) {
			TRACE.warning(e.toString());
		}
		AxisPair activityPair = factory.createAxisPair(xAxis, activityAxis);
		handler = new GCEventHandler(factory, eventConverter, activityPair, discreteNumberPair);
		commonData = new CommonData(xAxis, handler, gcNumberConverter, factory, heapPair, discreteNumberPair, discreteTimePair);
		heartBeatParser = new HeartBeatParser(commonData, factory, timePair, discreteNumberPair, discreteTimePair, activityPair,
				interpolateTimestamps);
	}

	/**
	 * @return the data read from the source, or null if it holds none
	 */
	public static SourceData parse(Source source, OutputProperties properties, boolean interpolateTimestamps)
			throws GCAndMemoryVisualizerException {
		// Each call makes a new handler, so no parse state carries over between sources.
		RealtimeLogParser parser = new RealtimeLogParser(source, properties, interpolateTimestamps);
		try (InputStream stream = source.getStream()) {
			SAXParserFactory.newInstance().newSAXParser().parse(stream, parser);
		} catch (SAXParseException e) {
			throw new GCAndMemoryVisualizerParsedDataCorruptedException(e.getMessage(), e.getLineNumber(), e.getColumnNumber(),
					source.getName());
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new GCAndMemoryVisualizerException(e);
		}
		return parser.complete();
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes atts) {
		// The element's text is built before dispatch and travels as the comment on any data point
		// the element produces.
		String comment = describe(name, atts);
		if (currentParser != null) {
			// True means the nested parser took the element. False hands control back, and this
			// same element is then handled below, for example a new "gc" element that follows a
			// heartbeat.
			if (currentParser.startElement(uri, localName, name, atts, comment)) {
				return;
			}
			currentParser = null;
		}
		if (VERBOSEGC.equals(name) && atts.getValue(VERSION) != null) {
			sourceData.addData(factory.createUnstructuredData("VGCLabels.version", Messages.getString("VGCLabels.version"), //$NON-NLS-1$ //$NON-NLS-2$
					atts.getValue(VERSION)), DataLevel.VARIANT);
		} else if (CommonData.WARNING.equals(name)) {
			// lastTimeMicros / 1000 gives the warning a time in milliseconds.
			commonData.handleWarning(atts, lastTimeMicros / 1000, comment);
		} else if (Parser.GC.equals(name)) {
			startGC(atts, comment);
		}
	}

	private void startGC(Attributes atts, String comment) {
		// If the timestamp is missing or unreadable, the whole element is skipped, with no GC
		// number and no initial time.
		long timeMicros = timeMicros(atts.getValue(TIMESTAMP));
		if (timeMicros < 0) {
			return;
		}
		lastTimeMicros = timeMicros;
		if (!commonData.hasInitialTime()) {
			commonData.setInitialTime(timeMicros);
		}
		long id = CommonData.convertPositiveInteger(atts.getValue(ID));
		double interval = CommonData.convertPositiveDouble(atts.getValue(INTERVAL));
		// A negative interval stays -1. Otherwise milliseconds become rounded microseconds, so
		// 1000.000 becomes 1000000.
		long intervalMicros = interval < 0 ? -1 : Math.round(interval * 1000);
		String type = atts.getValue(TYPE);
		// Counted for every timed "gc" element, including heartbeats and types that eventOf does
		// not know.
		commonData.currentGCNumber++;
		if (GCEventHandler.HEARTBEAT.equals(type)) {
			// init runs before id is set. The heartbeat parser then receives the nested summary
			// elements.
			heartBeatParser.init(timeMicros, comment, intervalMicros);
			heartBeatParser.id = id;
			currentParser = heartBeatParser;
			return;
		}
		int event = eventOf(type);
		// An unknown type still used up a GC number but adds no point and does not move the x
		// axis.
		if (event >= 0) {
			commonData.setXAxis(timeMicros / 1000.0);
			if (event == GCEventHandler.CYCLE_END_EVENT && interval >= 0) {
				// Only a cycle end records its interval. It is stored as read, in milliseconds, so
				// intervalms="2000.000" gives 2000 at the cycle end's x position.
				commonData.cycleIntervals.addDataPoint(interval, comment);
			}
			commonData.completeGCEvent(type, event, id, comment);
		}
	}

	/**
	 * Returns -1 for an unknown type. Heartbeats never reach this method, because startGC handles
	 * them first.
	 */
	private static int eventOf(String type) {
		if (GCEventHandler.SYNCHGC.equals(type)) {
			return GCEventHandler.SYNCH_GC_EVENT;
		} else if (GCEventHandler.TRIGGER_START.equals(type)) {
			return GCEventHandler.TRIGGER_START_EVENT;
		} else if (GCEventHandler.TRIGGER_END.equals(type)) {
			return GCEventHandler.TRIGGER_END_EVENT;
		} else if (GCEventHandler.CYCLE_START.equals(type)) {
			return GCEventHandler.CYCLE_START_EVENT;
		} else if (GCEventHandler.CYCLE_END.equals(type)) {
			return GCEventHandler.CYCLE_END_EVENT;
		} else if (GCEventHandler.SYSGC.equals(type)) {
			return GCEventHandler.SYSTEM_GARBAGE_COLLECT_EVENT;
		}
		return -1;
	}

	@Override
	public void endElement(String uri, String localName, String name) {
		// A false return means the nested parser's element has closed, so later elements are
		// handled here again.
		if (currentParser != null && !currentParser.endElement(uri, localName, name, null)) {
			currentParser = null;
		}
	}

	/** Microseconds since the epoch of a "2011-03-15T10:20:30.123" timestamp, or -1. */
	private static long timeMicros(String timestamp) {
		// Any string shorter than 11 characters is rejected before J926DateConverter sees it.
		if (timestamp == null || timestamp.length() < 11) {
			return -1;
		}
		// parseDate's milliseconds are scaled to microseconds and rounded. For example, 1.5 ms
		// becomes 1500.
		return Math.round(J926DateConverter.parseDate(timestamp) * 1000);
	}

	private static String describe(String name, Attributes atts) {
		// Builds the element's text, for example <gc type="heartbeat" id="1">, using qualified
		// names and raw attribute values.
		StringBuilder text = new StringBuilder("<").append(name); //$NON-NLS-1$
		for (int i = 0; i < atts.getLength(); i++) {
			text.append(' ').append(atts.getQName(i)).append("=\"").append(atts.getValue(i)).append('"'); //$NON-NLS-1$
		}
		return text.append('>').toString();
	}

	private SourceData complete() {
		// If no "gc" element had a usable timestamp, the source gives no data at all.
		if (!commonData.hasInitialTime()) {
			return null;
		}
		TupleDataBuilder[] tuples = { commonData.freeHeap, commonData.minFreeHeap, commonData.maxFreeHeap, commonData.meanFreeHeap,
				commonData.minFreeImmortal, commonData.maxFreeImmortal, commonData.meanFreeImmortal, commonData.minpriority,
				commonData.maxpriority, commonData.objectsQueuedForFinalization, commonData.softRefsCleared,
				commonData.weakRefsCleared, commonData.phantomRefsCleared, commonData.classesUnloaded,
				commonData.classloadersUnloaded, commonData.cycleIntervals, handler.gcActivity, handler.eventIds,
				heartBeatParser.quantaPerHeartbeat };
		for (TupleDataBuilder tuple : tuples) {
			sourceData.addData(tuple, DataLevel.VARIANT);
		}
		// The heartbeat summary tuples are added after the fixed set above.
		for (TupleDataBuilder tuple : heartBeatParser.summaryParser.getTuples()) {
			sourceData.addData(tuple, DataLevel.VARIANT);
		}
		sourceData.addData(handler.events, DataLevel.VARIANT);
		// Normalisation is updated last, once every tuple is in sourceData.
		if (commonData.xAxis.supportsNormalisation()) {
			commonData.xAxis.updateNormalisation(sourceData);
		}
		return sourceData;
	}
}
