/*
 * Exposes garbage-collection data from the shared JVM data model as arrays of public heap, pause
 * and allocation objects, and as summary figures read from the text of a summary table. Each
 * getter looks up the garbage-collection top-level data again on every call, so its result
 * includes anything added since the previous call. Live events reach user listeners through one
 * internal listener that the constructor registers with the marshaller's GC and allocation
 * handlers; the add and remove methods only edit that listener's lists. Notification is separate:
 * startNotifying runs a daemon Updater thread that re-reads the heap, used-heap and pause series
 * and sends a notification whenever a series' latest point time changes.
 */
package com.ibm.java.diagnostics.healthcenter.api.gc.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCEventListener;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCPreferences;
import com.ibm.java.diagnostics.healthcenter.api.gc.HeapData;
import com.ibm.java.diagnostics.healthcenter.api.gc.ObjectAllocationEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.ObjectAllocationEventListener;
import com.ibm.java.diagnostics.healthcenter.api.gc.OutOfLineAllocationEvent;
import com.ibm.java.diagnostics.healthcenter.api.gc.PauseData;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.AllocationThresholdDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.gc.parser.j9.OutOfLineAllocationDataPoint;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.Summariser;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationEventHandler;

import java.util.Date;

import javax.management.Notification;

/**
 * The public GC data API implementation.
 * 
 * This class handles the requests to read GC data, and
 * return the data to the user in the public-style format.
 */
public class GCDataImpl extends HealthCenterDataImpl implements GCData {
 
	private static final String EQUALS = "="; //$NON-NLS-1$
	public static final String SET_LOW_ALLOCATION_THRESHOLD = "lowallocationthreshold=";
	public static final String SET_HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold=";
	
	/**
	 * Joins a collection-group label to a statistic label to form a summary row key, e.g.
	 * GLOBAL_COLLECTIONS + " - " + MEAN_GC_PAUSE_TIME.
	 */
	private static final String DASH = " - "; //$NON-NLS-1$

	/**
	 * Built once in the constructor and handed out by getPreferences, so callers change this same
	 * instance.
	 */
	private GCPreferences prefs;
	/**
	 * Each holds the last notification of its kind sent by the Updater and is replaced on every
	 * send.
	 */
	private Notification heapSizeNotify;
	private Notification usedHeapNotify;
	private Notification pauseNotify;

	/**
	 * One listener per instance, registered with both the GC and allocation handlers; it owns the
	 * user listener lists that the add and remove methods edit.
	 */
	private GCInternalEventListener internalGC = new GCInternalEventListener();

	/**
	 * The internal listener is registered with the shared marshaller's GC and allocation handlers,
	 * whose threads are then started here if not yet alive, so live events flow as soon as any
	 * instance exists.
	 */
	public GCDataImpl(Data data) {
		super(data);
		// ensures that gc event handler is running.
		GCEventHandler gcEventHandler = MarshallerImpl.getMarshaller()
				.getGCEventHandler();
		ObjectAllocationEventHandler objectAllocationEventHandler = MarshallerImpl
				.getMarshaller().getObjectAllocationEventHandler();
		// The listener is registered before the threads start, so events queued while the data
		// was read reach it.
		gcEventHandler.addGCEventListener(internalGC);
		objectAllocationEventHandler
				.addObjectAllocationEventListener(internalGC);
		// The isAlive checks matter because the handlers are shared: another instance may already
		// have started them, and Thread.start throws IllegalThreadStateException on a thread that
		// was already started.
		if (!gcEventHandler.isAlive()) {
			gcEventHandler.start();
		}
		if (!objectAllocationEventHandler.isAlive()) {
			objectAllocationEventHandler.start();
		}

		// default preferences.
		prefs = new GCPreferences();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.java.diagnostics.healthcenter.api.gc.GCData#getHeapSizeData()
	 */
	public HeapData[] getHeapSizeData() {
		return getHeapData(GCLabels.FLAT_HEAP_SIZE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.java.diagnostics.healthcenter.api.gc.GCData#getUsedHeapData()
	 */
	public HeapData[] getUsedHeapData() {
		return getHeapData(GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.java.diagnostics.healthcenter.api.gc.GCData#getGCPauseTimeData()
	 */
	public PauseData[] getGCPauseTimeData() {
		return getPauseData(GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
	}
	
	public int getConcurrentCollectionCount() {
		// Starts at the inherited UNSET rather than 0, so a missing or non-integer row gives UNSET
		// here, while the count getters below give 0.
		int temp = UNSET;
		String gcSummaryData = getGCSummaryData(SummarisingPostProcessorLabels.CONCURRENT_COLLECTION_COUNT);
		if (gcSummaryData!=null) {
			try {
				// new Integer accepts only plain decimal integer text; text such as "12.0" or
				// "1,024" throws and leaves the default in place.
				temp = new Integer(gcSummaryData);
			} catch (NumberFormatException e) {
				// ignore exception
			}
		}
		return temp;
	}

	public Enum<GCmodes> getGCMode() {
		String gcMode =  getGCSummaryData(SummarisingPostProcessorLabels.GC_MODE);
		if (gcMode!=null){
			// The checks run in this order and the first substring found wins, so mode text
			// containing "gencon" maps to GENCON even if it also contains another name; null or
			// unmatched text gives UNKNOWN.
			if (gcMode.contains("gencon")){
				return GCmodes.GENCON;
			} else if (gcMode.contains("optavgpause")){
				return GCmodes.OPTAVGPAUSE;
			} else if (gcMode.contains("optthruput")){
				return GCmodes.OPTTHRUPUT;
			} else if (gcMode.contains("balanced")){
				return GCmodes.BALANCED;
			} else if (gcMode.contains("metronome")){
				return GCmodes.METRONOME;
			}
		}
		return GCmodes.UNKNOWN;
	}

	public double getGlobalAverageGCPauseTime() {
		// An absent row means null is handed to the converter.
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
	}

	public double getGlobalAverageCollectionInterval() {
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
	}

	public int getGlobalGCCount() {
		// Defaults to 0, so a missing row and zero collections look the same; getGCCount's
		// fallback adds this and the nursery count, so two missing rows sum to 0.
		int temp = 0;
		String gcSummaryData = getGCSummaryData(SummarisingPostProcessorLabels.GLOBAL_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
		if (gcSummaryData!=null) {
			try {
				temp = new Integer(gcSummaryData);
			} catch (NumberFormatException e) {
				// ignore exception
			}
		}
		return temp;
	}

	public long getLargestMemoryRequest() {
		return convertSummaryToLong(getGCSummaryData(SummarisingPostProcessorLabels.LARGEST_MEMORY_REQUEST));
	}

	public double getNurseryAverageGCPauseTime() {
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
	}

	public double getNurseryAverageCollectionInterval() {
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
	}

	public int getNurseryGCCount() {
		int temp = 0;
		String gcSummaryData = getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
		if (gcSummaryData!=null) {
			try {
				temp = new Integer(gcSummaryData);
			} catch (NumberFormatException e) {
				// ignore exception
			}
		}
		return temp;
	}

	public long getNurseryTotalAmountFlipped() {
		return convertSummaryToLong(getGCSummaryData(SummarisingPostProcessorLabels.MINOR_COLLECTIONS + DASH
				+ SummarisingPostProcessorLabels.AMOUNT_FLIPPED));
	}

	public int getGMPCycleCount() {
		return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.GMP_CYCLE_COUNT));
	}

	public int getAverageGMPCollections() {
		return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.GMP_MEAN_COLLECTIONS));
	}

	public int getQuantumCollectionCount() {
		return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.TOTAL_NUMBER_OF_QUANTUM_COLLECTIONS));
	}

	public int getSynchGCCount() {
		// Unlike the neighbouring getters, this row label comes from Summariser rather than
		// SummarisingPostProcessorLabels.
		return convertSummaryToInt(getGCSummaryData(Summariser.TOTAL_NUMBER_OF_SYNCHGC_COLLECTIONS));
	}

	public int getNumberOfAllocationFailures() {
		return convertSummaryToInt(getGCSummaryData(SummarisingPostProcessorLabels.ALLOCATION_FAILURE_COUNT));
	}

	public double getProportionTimeSpentInGCPause() {
		return stripPercentSymbol(getGCSummaryData(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_IN_GARBAGE_COLLECTION_PAUSES));
	}

	public double getProportionTimeSpentUnpaused() {
		return stripPercentSymbol(getGCSummaryData(SummarisingPostProcessorLabels.PROPORTION_OF_TIME_SPENT_UNPAUSED));
	}

	public double getRateOfGarbageCollection() {
		return extractRate(getGCSummaryData(SummarisingPostProcessorLabels.RATE_OF_GARBAGE_COLLECTION));
	}

	public int getNumberSystemGC() {
		int temp = 0;
		String gcSummaryData = getGCSummaryData(SummarisingPostProcessorLabels.FORCED_COLLECTION_COUNT);
		if (gcSummaryData!=null) {
			try {
				temp = new Integer(gcSummaryData);
			} catch (NumberFormatException e) {
				// ignore exception
			}
		}
		return temp;
	}

	private HeapData[] getHeapData(String dataType) {
		// Starts as an empty array so the caller gets a non-null result when there is no GC data
		// or no such series.
		HeapData[] hD = new HeapData[0];
		DataPointBuilder[] dataPoints = null;

		Data gcData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		if (gcData != null) {
			// A null result from getEventData leaves the empty array in place.
			dataPoints = getEventData(gcData, dataType);
			if (dataPoints != null) {
				hD = new HeapData[dataPoints.length];
				int count = 0;
				for (DataPointBuilder dPD : dataPoints) {
					// One HeapDataImpl per data point, in series order, built from the point's raw
					// x and y.
					hD[count] = new HeapDataImpl(dPD.getRawX(),
							dPD.getRawY());
					count++;
				}
				return hD;
			}
		}
		return hD;
	}

	private PauseData[] getPauseData(String dataType) {
		PauseData[] pD = new PauseData[0];
		Data gcData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		DataPointBuilder[] dataPoints = null;
		if (gcData != null) {
			dataPoints = getEventData(gcData, dataType);
			if (dataPoints != null) {
				pD = new PauseData[dataPoints.length];
				int count = 0;
				for (DataPointBuilder dPD : dataPoints) {
					// The raw x is cast to long, dropping any fraction (1500.7 becomes 1500),
					// while y is passed on unchanged.
					pD[count] = new PauseDataImpl((long) dPD.getRawX(),
							dPD.getRawY());
					count++;
				}
				return pD;
			}
		}
		return pD;
	}

	/**
	 * Reads column 1 of the summary table row named by label and returns it as text. Returns null
	 * when there is no GC data, no summary table or no such row.
	 */
	private String getGCSummaryData(String label) {
		Data gcData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		// The cast requires the SUMMARY entry to be a TableData; any other Data type there throws
		// ClassCastException.
		TableData summaryDataParent = gcData == null ? null : (TableData) gcData
				.getData(SummarisingPostProcessorLabels.SUMMARY);
		if (summaryDataParent==null) {
			// there was no summary data
			return null;
		}
		if (summaryDataParent.get(label) != null) {
			// Column 1 of the row holds the value, and it is turned into text with toString
			// whatever type it was stored as.
			return summaryDataParent.get(label).get(1).toString();
		} else {
			return null;
		}
	}

	/**
	 * These two overrides give the inherited code the recommendation row label and the top-level
	 * data label for this subsystem.
	 */
	@Override
	protected String getRecommendationLabel() {
		return SummarisingPostProcessorLabels.TUNING_RECOMMENDATION;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.GARBAGE_COLLECTION;
	}

	/**
	 * Returns the same object each time, so changes made by one caller are seen by all.
	 */
	public GCPreferences getPreferences() {
		return prefs;
	}

	public ObjectAllocationEvent[] getObjectAllocationEvents() {
		ObjectAllocationEvent[] oAE = new ObjectAllocationEvent[0];
		Data gcData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		TwoDimensionalData twoddata = gcData == null ? null : (TwoDimensionalData) gcData.getData(GCLabels.OBJECT_ALLOCATION_THRESHOLD);
		if (twoddata != null) {
			DataPointBuilder[] dataPoints = twoddata.getDataPoints();
			int numPoints = dataPoints.length;
			oAE = new ObjectAllocationEvent[numPoints];
			for (int i=0; i<numPoints; i++) {
				// Every point in this series must be an AllocationThresholdDataPointImpl, or the
				// cast throws ClassCastException; the raw y is truncated to long for the event.
				AllocationThresholdDataPointImpl temp = (AllocationThresholdDataPointImpl) dataPoints[i];
				oAE[i] = new ObjectAllocationEventImpl(
						temp.getStackTop(), temp.getRawX(), temp.getFullStack(), (long)temp.getRawY());
			}
			return oAE;
		}
		return oAE;
	}

	public OutOfLineAllocationEvent[] getOutOfLineAllocationEvents() {
		OutOfLineAllocationEvent[] oAE = new OutOfLineAllocationEvent[0];
		Data gcData = getJvmData().getTopLevelData(JVMLabels.GARBAGE_COLLECTION);
		TwoDimensionalData twoddata = gcData == null ? null : (TwoDimensionalData) gcData.getData(GCLabels.OUT_OF_LINE_OBJECT_ALLOCATION);
		if (twoddata != null) {
			DataPointBuilder[] dataPoints = twoddata.getDataPoints();
			int numPoints = dataPoints.length;
			oAE = new OutOfLineAllocationEvent[numPoints];
			for (int i=0; i<numPoints; i++) {
				// The same rule holds for OutOfLineAllocationDataPoint; its class name and class
				// address are passed straight into the event.
				OutOfLineAllocationDataPoint temp = (OutOfLineAllocationDataPoint) dataPoints[i];
				oAE[i] = new OutOfLineAllocationEventImpl(temp.getRawX(), temp.getFullStack(), 
						(long)temp.getRawY(), temp.getClassName(), temp.getClassAddress());
			}
			return oAE;
		}
		return oAE;
	}

	public double getAverageCollectionInterval() {
		// With no group prefix this reads the overall row, not the global or nursery one.
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MEAN_INTERVAL_COLLECTIONS));
	}

	public double getAverageGCPauseTime() {
		return convertSummaryToDouble(getGCSummaryData(SummarisingPostProcessorLabels.MEAN_GC_PAUSE_TIME));
	}

	/**
	 * Prefers the overall NUMBER_OF_COLLECTIONS row. Only when that row is absent, not an integer
	 * or UNSET is the count rebuilt as global plus nursery. For example, 12 global and 30 nursery
	 * collections give 42.
	 */
	public int getGCCount() {
		int temp = UNSET;
		String gcSummaryData = getGCSummaryData(SummarisingPostProcessorLabels.NUMBER_OF_COLLECTIONS);
		if (gcSummaryData!=null) {
			try {
				temp = new Integer(gcSummaryData);
			} catch (NumberFormatException e) {
				// ignore exception
			}
		}
		if (temp==UNSET) {
			temp = getGlobalGCCount()+getNurseryGCCount();
		}
		return temp;
	}

	private class Updater extends Thread {

		/**
		 * For each series, these hold the latest point time already notified; run seeds them with
		 * the thread's start time.
		 */
		Date heapTime;
		Date usedHeapTime;
		Date pauseTime;
		/**
		 * One counter shared by all three kinds gives each Notification a sequence number that
		 * rises across kinds.
		 */
		long count = 0;
		long delay;

		public Updater(long d) {
			this.delay = DEFAULT_NOTIFICATION;
			if (d>=DEFAULT_NOTIFICATION) {
				this.delay = d;
			}
		}

		public void run() {
			// Seeding with the current time means any series whose newest point time is not
			// exactly now fires once on the first pass.
			heapTime = new Date();
			usedHeapTime = new Date();
			pauseTime = new Date();
			while (true) {
				try {
					// A notification is sent only when the series is non-empty and its latest
					// point's time differs from the one last notified.
					if (getHeapSizeData() != null && getHeapSizeData().length>0 && getHeapSizeData()[getHeapSizeData().length-1].getTime() != heapTime.getTime()) {
						// This notification has a null type, unlike the other two, so listeners
						// can tell it apart only by its source and user data.
						heapSizeNotify = new Notification(null, GCDataImpl.this, count++);
						heapSizeNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.gc.HeapSizeData");
						sendNotification(heapSizeNotify);
						// Recording the latest point time means later passes send nothing for this
						// series until a point with a different time appears.
						heapTime = new Date(getHeapSizeData()[getHeapSizeData().length-1].getTime());
					}
					if (getUsedHeapData() != null && getUsedHeapData().length>0 && getUsedHeapData()[getUsedHeapData().length-1].getTime() != usedHeapTime.getTime()) {
						usedHeapNotify = new Notification(null, GCDataImpl.this, count++,"UsedHeapData");
						usedHeapNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.gc.UsedHeapData");
						sendNotification(usedHeapNotify);
						usedHeapTime = new Date(getUsedHeapData()[getUsedHeapData().length-1].getTime());
					}
					if (getGCPauseTimeData() != null && getGCPauseTimeData().length>0 && getGCPauseTimeData()[getGCPauseTimeData().length-1].getTime() != pauseTime.getTime()) {
						pauseNotify = new Notification(null, GCDataImpl.this, count++,"PauseData");
						pauseNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.gc.PauseTimeData");
						sendNotification(pauseNotify);
						pauseTime = new Date(getGCPauseTimeData()[getGCPauseTimeData().length-1].getTime());
					}
					// An interrupt from startNotifying normally arrives during this sleep and ends
					// the loop through the catch.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Unless a later startNotifying replaced this thread, the interrupt is reported
					// first.
					if (updater == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler()
								.uncaughtException(thread, e);
					}
					return;
				}
			}
		}
	}

	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	/**
	 * The currently active Updater; it is replaced under the lock in startNotifying, and the old
	 * thread reads it to tell a replacement apart from any other interrupt.
	 */
	private Updater updater;

	/**
	 * Each call starts a new Updater thread and interrupts the previous one, which then ends.
	 * Delays below DEFAULT_NOTIFICATION are raised to it.
	 */
	public synchronized void startNotifying(long delay) {
		Updater previous = updater;
		// The new thread is stored before the old one is interrupted, so the old thread finds
		// updater no longer equal to itself and returns without reporting.
		updater = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		// Made a daemon so that the polling loop alone does not keep the JVM running.
		updater.setDaemon(true);
		updater.start();
	}

	@Override
	public long getMaxHeapSize() {
		// The inherited maximum is truncated to long (5242880.9 becomes 5242880), and the min
		// getters do the same; the mean getters keep the double.
		return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
	}

	@Override
	public double getMeanHeapSize() {
		return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
	}

	@Override
	public long getMinHeapSize() {
		return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.FLAT_HEAP_SIZE);
	}

	@Override
	public long getMaxUsedHeap() {
		return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
	}

	@Override
	public double getMeanUsedHeap() {
		return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
	}

	@Override
	public long getMinUsedHeap() {
		return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.LIVE_FLAT_HEAP_AFTER_GC);
	}

	@Override
	public long getMaxPauseTime() {
		return (long) getMaxData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
	}

	@Override
	public double getMeanPauseTime() {
		return getMeanData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
	}

	@Override
	public long getMinPauseTime() {
		return (long) getMinData(JVMLabels.GARBAGE_COLLECTION, GCLabels.PAUSE_TIMES_WITHOUT_EXCLUSIVE_ACCESS);
	}

	public void addGCListener(GCEventListener listener) {
		// Locks the list object itself, so adds and removes are serialized with each other and
		// with any other code that synchronizes on the same list.
		synchronized(internalGC.getListeners()) {
			internalGC.getListeners().add(listener);
		}
	}

	public void removeGCListener(GCEventListener listener) {
		synchronized(internalGC.getListeners()) {
			internalGC.getListeners().remove(listener);
		}
	}

	public void addObjectAllocationListener(ObjectAllocationEventListener listener) {
		// Allocation listeners are kept in a separate list under its own lock, so GC and
		// allocation listener changes do not block each other.
		synchronized(internalGC.getObjectAllocationListeners()) {
			internalGC.getObjectAllocationListeners().add(listener);
		}
	}

	public void removeObjectAllocationListener(ObjectAllocationEventListener listener) {
		synchronized(internalGC.getObjectAllocationListeners()) {
			internalGC.getObjectAllocationListeners().remove(listener);
		}
	}


}
