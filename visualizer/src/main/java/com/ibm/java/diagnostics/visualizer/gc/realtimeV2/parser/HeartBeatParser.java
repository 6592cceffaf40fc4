/*
 * Parses one heartbeat element. Each 'summary' child with a readable quantumcount records that
 * count and adds it to the running quanta totals. The summary's nested elements then go to a
 * HeartBeatSummaryParser until that parser reports it is done. When start or end handling says the
 * heartbeat has ended, complete() adds the summary's pause time, positions the shared x axis at
 * the heartbeat time and emits a heartbeat GC event.
 */
package com.ibm.java.diagnostics.visualizer.gc.realtimeV2.parser;

import com.ibm.java.diagnostics.visualizer.data.TupleDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gc.realtime.util.Messages;
import com.ibm.java.diagnostics.visualizer.metadata.TupleMetaData;

import org.xml.sax.Attributes;

public class HeartBeatParser extends GCEventParser {
	private static final String QUANTUMCOUNT = "quantumcount"; //$NON-NLS-1$

	final HeartBeatSummaryParser summaryParser;
	/**
	 * Non-null only while a summary is open; it is set to summaryParser and cleared once that
	 * parser's endElement returns false.
	 */
	private HeartBeatSummaryParser currentParser;
	
	int cycleQuantaCount;
	int totalQuantaCount;
	long totalPauseTimeMicros;
	
	TupleDataBuilder quantaPerHeartbeat;

	/**
	 * Quanta-per-heartbeat points are stored here and completed in complete().
	 */
	StoredPoints points = new StoredPoints(1);
	
	HeartBeatParser(CommonData commonData, DataFactory factory, 
			AxisPair timePair, AxisPair discreteNumberPair, AxisPair discreteTimePair, AxisPair activityPair, boolean interpolateTimestamps) {
		super(commonData);
		this.summaryParser = new HeartBeatSummaryParser(commonData, factory, timePair, discreteNumberPair, discreteTimePair, activityPair, interpolateTimestamps);
		this.quantaPerHeartbeat = factory.createTupleData("RealtimeLabels.quanta.per.heartbeat", Messages.getString("RealtimeLabels.quanta.per.heartbeat"), discreteNumberPair); //$NON-NLS-1$ //$NON-NLS-2$
		TupleMetaData quantaPerHeartbeatMetaData = new TupleMetaData(TupleMetaData.TableType.ARITHMETIC, new TupleMetaData.TableField[] {TupleMetaData.TableField.MEAN,TupleMetaData.TableField.MIN,TupleMetaData.TableField.MAX});
		this.quantaPerHeartbeat.setTupleMetaData(quantaPerHeartbeatMetaData);
		
	}
	
	@Override
	boolean startElement(String uri, String localName, String name, Attributes atts, String comment) {
		boolean ret = true;
		if(currentParser != null) {
			ret = currentParser.startElement(uri, localName, name, atts, comment);
		} else if(name.equals("summary")) {
			long count = CommonData.convertPositiveInteger(atts.getValue(QUANTUMCOUNT));
			// A missing or invalid count leaves currentParser null, so the summary's children
			// reach super.startElement instead of the summary parser.
			if(count >= 0) {
				points.storePoint(quantaPerHeartbeat, count, comment);
				cycleQuantaCount += count;
				totalQuantaCount += count;
				currentParser = summaryParser;
				currentParser.quantumCount = count;
			}
		} else {
			ret = super.startElement(uri, localName, name, atts, comment);
		}
		if(ret) {
			return true;
		} 
		complete();
		return false;
	}
	

	@Override
	boolean endElement(String uri, String localName, String name, String comment) {
		if(currentParser != null) {
			if(currentParser.endElement(uri, localName, name, comment)) {
				return true;
			}
			// The summary parser has finished, and the same end tag is now offered to
			// super.endElement. That call returns false for "gc", which leads to complete().
			currentParser = null;
		}

		if(super.endElement(uri, localName, name, comment)) {
			return true;
		}
		complete();
		return false;
	}

	private void complete() {
		// Example: a mean pause of 500 µs over 4 quanta adds 2000 µs.
		if(summaryParser.quantumCount > 0) {
			totalPauseTimeMicros += (summaryParser.meanPauseMicros * summaryParser.quantumCount);
		}
		// Converts microseconds to milliseconds: 1,234,567 µs gives 1234.567. The axis and GC
		// number are set before this parser's points and the handler's points are completed.
		commonData.setXAxis(timeMicros/1000.0);
		points.complete();
		commonData.completeGCEvent(GCEventHandler.HEARTBEAT, GCEventHandler.HEARTBEAT_EVENT, id, initialComment);
	}
	
	@Override
	void init(long micros, String initialComment, long intervalMicros) {
		super.init(micros, initialComment, intervalMicros);
		summaryParser.init(micros, initialComment, intervalMicros);
	}
}
