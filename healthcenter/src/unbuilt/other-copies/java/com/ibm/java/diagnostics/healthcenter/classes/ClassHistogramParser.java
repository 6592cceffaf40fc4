/*
 * Turns class histogram report text into chart data and a class histogram event. parse builds one
 * axis pair on its first call, with time on X and bytes on Y, then populateHistogramData scans
 * every line. A header line sets the report time, a heapused line carries a byte total, and each
 * eye-catcher line yields one class entry. Entries become per-class data points unless the
 * marshaller is in event-only mode, and all entries of one call go out together in a single event.
 * The report time lives in a field, so it carries over to calls that have no header.
 */
package com.ibm.java.diagnostics.healthcenter.classes;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.data.HistogramData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 *  Parse the ClassHistogram text and builds a list
 *  This list is then made available to other classes in 
 *  The Classes subsystem
 */
public class ClassHistogramParser implements LineParser {

	private static final String CLASSNAME = ClassHistogramParser.class.getName();
	private static final Logger TRACE = LogFactory.getTrace(ClassHistogramParser.class);
	
	private static final DataFactory factory = DataFactory.getFactory();

	/**
	 * Created on the first parse call and shared by every data set and data point made afterwards.
	 */
	private AxisPair numberAxisPair = null;
	 
	private static final String HEADER =  "classhistogramreport"; //$NON-NLS-1$
	private static final String CLASS_EYE_CATCHER = "@@chd@@"; //$NON-NLS-1$
	private static final String HEAPUSED =  "heapused"; //$NON-NLS-1$
	
	private static final String DELIMITER = ","; //$NON-NLS-1$
	/**
	 * This is the last header time seen. Entries read before any header in a batch are stamped
	 * with the previous batch's time.
	 */
	private double reportTimeMillis = 0;	

	private double currentReportTime=0;
	
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder builder, OutputProperties outputProperties) {

		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$

		// The axes come from the first call's output properties only; later calls reuse them.
		if (this.numberAxisPair == null) {
			XDataAxis xAxis = AxisUtil.prepareXAxis(outputProperties);
			YDataAxis yAxis = GCAxes.prepareBytesAxis(outputProperties);
			this.numberAxisPair = factory.createAxisPair(xAxis, yAxis);
		}

		
		ProgressIndicator progressReturn;

		// A batch with any histogram line reports all its lines consumed, e.g. 12 lines gives 12
		// of 12; otherwise the parser is not interested.
		if (populateHistogramData(builder, lines)) {
			progressReturn = new ProgressIndicatorImpl(lines.length, lines.length);
		} else {
			progressReturn = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	
		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$

		return progressReturn;
	}

	
	
	private boolean populateHistogramData(DataBuilder builder, String[] lines) {
		boolean isHistogram = false;		
		long numberOfBytes = 0;
		// This stamp is the previous call's report time; it is replaced below, before the event is
		// sent, by the time of the report its entries belong to.
		ClassHistogramInternalObject eventData = new ClassHistogramInternalObject((long) reportTimeMillis);
		ArrayList<HistogramData> histogramList = new ArrayList<HistogramData>();

		for (String line : lines) {

			if (line.startsWith(HEADER)) {
				isHistogram=true;
				String[] tokens = line.split(DELIMITER);
				// The time is set only if the header has exactly three fields, e.g.
				// "classhistogramreport,x,1500" gives 1500 ms.
				if (tokens.length == 3) {
					reportTimeMillis = new Double(tokens[2]);
					isHistogram = true;
				}
			} 

			
			if (line.startsWith(HEAPUSED)) {
				String[] tokens = line.split(DELIMITER);
				// Needs exactly two fields, e.g. "heapused,2048" gives 2048.
				if (tokens.length == 2) {
					numberOfBytes = new Long(tokens[1]);
					isHistogram = true;
				}
			} 
			if (line.startsWith(CLASS_EYE_CATCHER)) {
				String[] tokens = line.split(DELIMITER);
				// Needs exactly four fields, e.g. "@@chd@@,java/lang/String;,10,320" gives class
				// java/lang/String, number 10 and 320 bytes; a class name containing a comma adds
				// a field, so that line is skipped.
				if (tokens.length == 4) {
					String className = tokens[1];
					if (className.endsWith(";")) { //$NON-NLS-1$
						className = className.substring(0, className.length()-1) ;
					}
					
				
					long number = 0;
					long bytes = 0;
					// A parse failure is printed, and the entry is still kept with zero for any
					// value not yet parsed.
					try {
						number = new Long(tokens[2]);
						bytes = new Long(tokens[3]);
					} catch (NumberFormatException e) {
						System.out.println("number format exception "+e.toString()); //$NON-NLS-1$
					}
					HistogramData hdata = new HistogramData(className, bytes, number);
					histogramList.add(hdata);

					// In event-only mode no data point is made, but the entry still goes into the
					// event below.
					if (MarshallerImpl.getMarshaller().isEventOnlyMode() == false) {
						createHistogramDetailsDataPoint( getClassHistogramData(builder) , reportTimeMillis, className, number, bytes);
					} 
					isHistogram = true;
				}
			}
			

		}

		if (isHistogram) {

			HistogramData[] hdatas = (HistogramData[]) histogramList.toArray(new HistogramData[histogramList.size()]);
			// An event goes out only if the batch held a class entry; header or heapused lines
			// alone return true and send no event.
			if (hdatas.length > 0) {
				eventData.setEventTime((long) reportTimeMillis);
				eventData.setHistogram(hdatas);
				MarshallerImpl.getMarshaller().getClassHistogramEvent().triggerClassHistogram(eventData);
			} 
		}

	return isHistogram;

	}


	private void createHistogramDetailsDataPoint(DataBuilder builder, double reportTime, String className, long number, long bytes) {

		String headerName = ClassHistogramLabels.CLASS_LIST;
		DataBuilder data = builder.getData(headerName);		
		// The class list data set is made on first use and added to the builder, so later entries
		// append to it.
		if (data == null) {
			data = new TwoDimensionalDataImpl(headerName, this.numberAxisPair);
			builder.addData(data);
		}
		// Each point takes the report time that was current when its line was read.
		ClassHistogramDataPointImpl dataPoint = new ClassHistogramDataPointImpl(0, reportTime, className, number, bytes, this.numberAxisPair);
		((TwoDimensionalDataBuilder)data).addDataPointBuilder(dataPoint);
	}

	private SubsystemDataBuilder getClassHistogramData(DataBuilder builder) {
		return new ClassesTracePointHandler().getClassesData(builder);
	}

}
