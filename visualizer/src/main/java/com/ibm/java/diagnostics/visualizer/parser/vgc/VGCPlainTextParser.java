package com.ibm.java.diagnostics.visualizer.parser.vgc;

import com.ibm.java.diagnostics.visualizer.data.DataLevel;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.axes.AxisPair;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.data.axes.YDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages;
import com.ibm.java.diagnostics.visualizer.parser.vgc.converters.GCNumberConverter;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

/**
 * Template used by classes that parse IBM VGC data.
 * 
 * This helps simplify generating properties labels and categories
 * for IBM JVMs heap, pause and property views.
 */
public abstract class VGCPlainTextParser implements InstanceVGCParser {
	/**
	 * Set this event if proper data found.
	 * Source data is only written out when this is set.
	 */
	protected boolean isGoodData = false;
	
	protected static final	String	PARSE_METHOD	= "parse";
	protected static final SourceDataFactory	SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
	/**
	 * Used to round timestamps to the millisecond.
	 */
	protected static final double MILLISECONDS_PER_SECOND = 1000;
	protected GCNumberConverter gcNumberConverter;
	/**
	 * To avoid having to get hold of these each time, pick up statically. 
	 */
	protected static final VGCParserPreferenceHelper PLUGIN_PREFERENCES = new VGCParserPreferenceHelper();
	protected boolean filterSystemGCs;
	
	/**
	 * A flag used to determine if a GC is a system GC, or not. Its data points are
	 * dropped when system GCs are filtered.
	 */
	protected boolean isSys = true;

	/*
	 * Marks a value that has not been set.
	 */
	protected static final int	UNSET	= -1;

	/**
	 * Message pattern whose {0} is filled with the restart count in writeOutSourceData.
	 */
	private static final String	VM_RESTART_WARNING_CONTENTS = Messages.getString("StrictJ950VGCParser.vm.restart.warning");	

	// General constants =======================================================
	/**
	 * Used as a value for the current comment when there is none
	 */
	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	/**
	 * The running GC number
	 */
	protected int currentGCNumber = 0;
	
	/**
	 * The current comment, for example, header or footer
	 */
	protected String currentComment = EMPTY_STRING;
	/**
	 * Information to record is stored here.
	 */
	protected SourceData sourceData = null;
	/**
	 * When printing out the class name, avoid the need to continuously look it up  
	 */
	protected final String className = this.getClass().getName();
	
	/**
	 * Was a timestamp seen on the current GC? 
	 */
	private boolean	goodTimestamp = false;
	
	/**
	 * The previous GC timestamp, or UNSET if there is none.
	 */
	protected double	previousTimestamp = UNSET;
	
	
	/**
	 * Offset added to relative timestamps, taken at the last restart.
	 */

	protected double	runningTimestamp = 0;

	protected VGCDataManager dataManager;

	
	// Properties ==============================================================	
	protected final void addDataPoint( String fieldName , double y) {
		addDataPoint(fieldName, y, currentComment);
	}
	
	/**
	 * A point is dropped only when the current GC is a system GC and system GCs are being
	 * filtered. isSys starts true, so a parser must clear it for a GC that is not a system GC.
	 */
	protected final void addDataPoint( String fieldName, double y , String comment) {
		if (!isSys || !filterSystemGCs) {
			dataManager.addPoint(fieldName, y, comment);
		}
	}

	/**
	 * Was there a timestamp parsed?
	 * @return true if yes, false otherwise.
	 */
	protected boolean haveTimestamp() {
		return goodTimestamp;
	}
	/**
	 * Use this to invalidate the current timestamp, for example, when you have not seen one for the last GC.
	 * Note that this is not to be used to invalidate the current GC.
	 */
	protected final void voidTimestamp() {
		goodTimestamp = false;
	}
	/**
	 * Time stamps may be relative to the start of a JVM instance, not of a file. 
	 * These are adjusted by the running timestamp so that a file with many instances works.
	 * @return true if they may need adjusting, or false if they have a proper timestamp. 
	 */
	protected abstract boolean isTimeStampRelative();
	/**
	 * Provide an absolute time on the wall for the data sample. 
	 * @param time
	 */
	protected final void setCurrentTimestamp(double time) {
		// Marks the source as worth writing out, even when time is UNSET.
		isGoodData = true;
		double adjustedTime = time;
		// Relative times are shifted by where the current JVM instance started, so 3 s after a
		// restart at 500 s becomes 503 s. The result is then rounded to the millisecond, so
		// 12.34567 becomes 12.346.
		adjustedTime += (isTimeStampRelative() ? runningTimestamp : 0);
		
		// The graphs do not really care about any time value after the millisecond
		adjustedTime = Math.round(adjustedTime * MILLISECONDS_PER_SECOND)
					/ MILLISECONDS_PER_SECOND;

		goodTimestamp = true;
		// previousTimestamp keeps the unadjusted value and is never overwritten with UNSET.
		if (time != UNSET) {
			previousTimestamp = time;
		}
		dataManager.setX(adjustedTime);
		// The GC number advances once per call, so each timestamp counts as one GC.
		currentGCNumber++;
	}
	/**
	 * Adds the data at the variant level. 
	 * @param data
	 */
	protected final void addData(UnstructuredData data){
		sourceData.addData(data, DataLevel.VARIANT);
	}
	/**
	 * Adds the data at the variant level. 
	 * @param data
	 */
	protected final void addData(TupleData data){
		sourceData.addData(data, DataLevel.VARIANT);
	}
	/**
	 * Adds the data at the variant level. 
	 * @param data
	 */
	protected final void addData(StructuredData data){
		sourceData.addData(data, DataLevel.VARIANT);
	}
	/**
	 * Resets the parse state.
	 */
	protected void initialiseAndClean(){
		// Must run before prepareTupleData, because the tuple set is only created here. Running it
		// again discards previously recorded tuples.
		currentGCNumber = 0;
		currentComment = "";
		tuples = new HashSet();
	}
	/**
	 * Creates a tuple and records it in the set of prepared tuples.
	 */
	protected TupleData prepareTupleData(DataFactory factory, String label, String displayName, XDataAxis xAxis,
			YDataAxis yAxis) {
		return prepareTupleData(factory, label, displayName, factory.createAxisPair(xAxis, yAxis));
		
	}
	/**
	 * Creates a tuple and records it in the set of prepared tuples.
	 */
	protected TupleData prepareTupleData(DataFactory factory, String label, String displayName, AxisPair axisPair) {
		TupleData newTuple = factory.createTupleData(label, displayName, axisPair);
		tuples.add(newTuple);
		return newTuple;
		
	}	private Set tuples;



	/**
	 * Nothing is written unless setCurrentTimestamp has been called. The count starts at UNSET, so
	 * the warning appears only from the third logRestart call on, when the count reaches 2.
	 */
	protected void writeOutSourceData() {
		if (isGoodData) {
			if (restartCount > 1) {
				String message = MessageFormat.format(VM_RESTART_WARNING_CONTENTS,
						new Object[]{Integer.valueOf(restartCount)});
				
				UnstructuredData restarts = factory.createUnstructuredData("VGCLabels.restart.warning", Messages.getString("VGCLabels.restart.warning"), message);
				
				sourceData.addData(restarts, DataLevel.VARIANT);

			}
			
			addVersion();
			addSourceName();
		}
		
	}
	
	/**
	 * Hook for subclasses; does nothing here.
	 */
	protected void addVersion() {
	}	

	/**
	 * Get the name of the data source
	 * @return
	 */
	protected abstract String getSourceName();

	protected void addSourceName() {
		UnstructuredData sourceNameData = factory.createUnstructuredData("VGCLabels.source.name",
				Messages.getString("VGCLabels.source.name"),getSourceName());
		
		addData(sourceNameData);
	}

	// Restarts ================================================================
	/**
	 * Number of times the VM was restarted
	 */
	private int	restartCount	= UNSET;
	
	/**
	 * Save the running time then log the restart.
	 */
	protected void logRestart() {
		// The next instance's relative timestamps start from the last plotted x, so successive
		// instances follow one another on the time axis.
		runningTimestamp = dataManager.getCurrentX();
		restartCount++; // Count of restarts
		// The first call takes the count from UNSET to 0 and still plots a point. The point goes
		// through the system GC filter like any other.
		if (restartCount >= 0) {	// The first start of the VM is plotted too
			addDataPoint("VGCLabels.jvm.restarts", 1, EMPTY_STRING);
		}

	}
	/**
	 * return the restart count 
	 */
	protected int getRestartCount() {
		return restartCount;
	}

}
