/*
 * Presents a monitored JVM's data through the HealthCenter interface by reading the root data tree
 * held by a MarshallerImpl. Each area getter checks that a top-level entry exists under its
 * JVMLabels label (profiling skips this check), then wraps the whole root tree in an area-specific
 * object and caches it for later calls. The time-threshold methods work on the x axis of the
 * earliest data point, setting its bounds as offsets from that earliest time. The connection
 * queries find and keep the CONNECTION entry, and resetData queues post-processing and purging
 * jobs on the marshaller.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisPairImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.XDataAxisImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterPreferences;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesData;
import com.ibm.java.diagnostics.healthcenter.api.classes.impl.ClassesDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.cpu.CpuData;
import com.ibm.java.diagnostics.healthcenter.api.cpu.impl.CpuDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.api.environment.impl.EnvironmentDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.gc.impl.GCDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.io.IOData;
import com.ibm.java.diagnostics.healthcenter.api.io.impl.IODataImpl;
import com.ibm.java.diagnostics.healthcenter.api.locking.LockingData;
import com.ibm.java.diagnostics.healthcenter.api.locking.impl.LockingDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceData;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.impl.MethodTraceDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.impl.NativeMemoryDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.ProfilingData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.impl.ProfilingDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.threads.ThreadsData;
import com.ibm.java.diagnostics.healthcenter.api.threads.impl.ThreadsDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.impl.VMControlImpl;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataPurgingJob;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.PostProcessingJob;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class HealthCenterImpl implements HealthCenter {

	/**
	 * Area wrappers filled in on first successful lookup and never cleared here; a null result is
	 * not stored, so a later call retries once the area's data has arrived.
	 */
	private NativeMemoryData cachedMemoryData = null;
	private GCData cachedGCData = null;
	private CpuData cachedCpuData = null;
	private EnvironmentData cachedEnvData = null;
	private VMControl cachedVMControl = null;
	private IOData cachedIOData = null;
	private ClassesData cachedClassesData = null;
	private ProfilingData cachedProfilingData = null;
	private ThreadsData cachedThreadData = null;
	private LockingData cachedLockingData = null;
	private MethodTraceData cachedMethodTraceData = null;
	
	/**
	 * Milliseconds in a minute; setTimeThresholds multiplies minutes by this in int arithmetic
	 * before adding to the double earliest time.
	 */
	private static int MS_PER_MINUTE = 60 * 1000;
	private static int MS_PER_SECONDS = 1000;
	
	protected MarshallerImpl marshaller;
	private HealthCenterPreferences prefs;
	/**
	 * CONNECTION entry of the root data, looked up once by the connection queries and then reused.
	 */
	private Data connectionData = null;

	@Override
	public IOData getIOData() {
		// The wrapper gets the entire root tree, not the IO subtree; returns null while no IO
		// entry exists.
		if (cachedIOData == null && doesDataExist(JVMLabels.IO)) {
			cachedIOData = new IODataImpl(marshaller.getData(null));
		}
		return cachedIOData;
	}

	/**
	 * Creates a health center instance backed by the given marshaller.
	 * 
	 * @param marshaller
	 *            the marshaller to obtain data from
	 * @param prefs
	 *            preferences for the connection
	 */
	public HealthCenterImpl(MarshallerImpl marshaller,
			HealthCenterPreferences prefs) {
		this.marshaller = marshaller;
		this.prefs = prefs;
	}

	@Override
	public LockingData getLockingData() {
		if (cachedLockingData == null && doesDataExist(JVMLabels.LOCKING)) {
			cachedLockingData = new LockingDataImpl(marshaller.getData(null));
		}
		return cachedLockingData;
	}

	@Override
	public CpuData getCpuData() {
		if (cachedCpuData == null && doesDataExist(JVMLabels.CPU) ) {
			cachedCpuData = new CpuDataImpl(marshaller.getData(null));
		}
		return cachedCpuData;
	}

	@Override
	public ClassesData getClassesData() {
		if (cachedClassesData == null && doesDataExist(JVMLabels.CLASSES) ) {
			cachedClassesData = new ClassesDataImpl(marshaller.getData(null));
		}
		return cachedClassesData;
	}

	@Override
	public GCData getGCData() {
		if (cachedGCData == null && doesDataExist(JVMLabels.GARBAGE_COLLECTION)) {
			cachedGCData = new GCDataImpl(marshaller.getData(null));
		}
		return cachedGCData;
	}

	@Override
	public NativeMemoryData getNativeMemoryData() {
		if (cachedMemoryData == null && doesDataExist(JVMLabels.MEMORY)) {
			cachedMemoryData = new NativeMemoryDataImpl(marshaller.getData(null));
		}
		return cachedMemoryData;
	}

	@Override
	public EnvironmentData getEnvironmentData() {
		if (cachedEnvData == null && doesDataExist(JVMLabels.ENVIRONMENT)) {
			cachedEnvData = new EnvironmentDataImpl(marshaller.getData(null));
		}
		return cachedEnvData;
	}

	@Override
	public ThreadsData getThreadsData() {
		if (cachedThreadData == null && doesDataExist(JVMLabels.THREADS)) {
			cachedThreadData = new ThreadsDataImpl(marshaller.getData(null));
		}
		return cachedThreadData;
	}

	@Override
	public VMControl getVMControl() {
		// Gated on the ENVIRONMENT entry rather than a control-specific one, and built from the
		// marshaller itself instead of its data.
		if (cachedVMControl == null && doesDataExist(JVMLabels.ENVIRONMENT)) {
			cachedVMControl = new VMControlImpl(marshaller);
		}
		return cachedVMControl;
	}

	@Override
	public ProfilingData getProfilingData() {
		// No existence check, so after the first call this always returns a non-null wrapper even
		// if no profiling data is present.
		if (cachedProfilingData == null) {
			cachedProfilingData = new ProfilingDataImpl(
					marshaller.getData(null));
		}
		return cachedProfilingData;
	}

	/**
	 * True only when the marshaller has root data and that root has a top-level child under the
	 * given label; a null root yields false.
	 */
	private boolean doesDataExist(String label) {
		boolean doesDataExist = false;
		Data data = null;
		data = this.marshaller.getData(null);
		
		if (data != null) {
			data = data.getTopLevelData(label);
			if (data != null) {
				doesDataExist = true;
			}
		}
		return doesDataExist;
	}
	
	@Override
	public void setTimeThreshold(int minutes) {
		// A maximum of 0 leaves any existing maximum bound untouched, so only the lower bound is
		// applied.
		setTimeThresholds(minutes, 0);
	}
	
	@Override
	public void setTimeThresholds(int minimumMinutes, int maximumMinutes) {
		// Assumes the root data is a DataBuilder; any other type throws ClassCastException. With
		// no data points yet, nothing is changed.
		DataBuilder data = (DataBuilder) this.marshaller.getData(null);
		DataPointBuilder earliestDataPoint = data.getEarliestOverallXAxisValue();
		if (earliestDataPoint != null) {
			double earliest = earliestDataPoint.getRawX();
			XDataAxis xAxis = earliestDataPoint.getXAxis();
			// The bound points share the earliest point's axes so they compare on the same x
			// scale.
			AxisPairImpl axisPair = new AxisPairImpl(earliestDataPoint.getXAxis(), earliestDataPoint.getYAxis());
			// Non-positive values skip that bound, leaving whatever bound the axis already had.
			if (minimumMinutes > 0) {
				// The raw x value is milliseconds; for example, earliest 1,000,000 and
				// minimumMinutes 5 gives a minimum bound at 1,300,000.
				DataPointImpl minimumDataPoint = new DataPointImpl(0, earliest + (minimumMinutes * MS_PER_MINUTE), 0, axisPair);
				xAxis.setMinimumBound(minimumDataPoint);
			}
			if (maximumMinutes > 0) {
				DataPointImpl maximumDataPoint = new DataPointImpl(0, earliest + (maximumMinutes * MS_PER_MINUTE), 0, axisPair);
				xAxis.setMaximumBound(maximumDataPoint);
			}
		}
	}

	@Override
	public void setFineGrainTimeThresholds(int minimumOffset, int maximumOffset) {
		// Same as setTimeThresholds but offsets are raw x units added directly, e.g. earliest
		// 1,000,000 and minimumOffset 1500 gives 1,001,500.
		DataBuilder data = (DataBuilder) this.marshaller.getData(null);
		DataPointBuilder earliestDataPoint = data.getEarliestOverallXAxisValue();
		if (earliestDataPoint != null) {
			double earliest = earliestDataPoint.getRawX();
			XDataAxis xAxis = earliestDataPoint.getXAxis();
			AxisPairImpl axisPair = new AxisPairImpl(earliestDataPoint.getXAxis(), earliestDataPoint.getYAxis());
			if (minimumOffset > 0) {
				DataPointImpl minimumDataPoint = new DataPointImpl(0, earliest + (minimumOffset), 0, axisPair);
				xAxis.setMinimumBound(minimumDataPoint);
			}
			if (maximumOffset > 0) {
				DataPointImpl maximumDataPoint = new DataPointImpl(0, earliest + (maximumOffset), 0, axisPair);
				xAxis.setMaximumBound(maximumDataPoint);
			}
		}
	}
	
	@Override
	public void clearTimeThresholds() {
		DataBuilder data = (DataBuilder) this.marshaller.getData(null);
		DataPointBuilder earliestDataPoint = data.getEarliestOverallXAxisValue();
		if (earliestDataPoint != null) {
			// Cast to the implementation class because clearing bounds is only reached through
			// XDataAxisImpl; both bounds are removed together.
			XDataAxisImpl xAxis = (XDataAxisImpl) earliestDataPoint.getXAxis();
			xAxis.clearMinimumBound();
			xAxis.clearMaximumBound();
		}
	}

	@Override
	public HealthCenterPreferences getPreferences() {
		return prefs;
	}

	@Override
	public void saveData(File file) throws IOException {
		if (file.isDirectory()) {
			// A directory target gets a file named healthcenter inside it; any other path is used
			// as the file name as given.
			String name = file.getCanonicalPath()+File.separator+"healthcenter"; //$NON-NLS-1$
			marshaller.saveBackingHCD(name);
		} else {
			marshaller.saveBackingHCD(file.getCanonicalPath());
		}
	}

	@Override
	public MethodTraceData getMethodTraceData() {
		if (cachedMethodTraceData == null && doesDataExist(JVMLabels.METHODTRACE)) {
			cachedMethodTraceData = new MethodTraceDataImpl(marshaller.getData(null));
		}
		return cachedMethodTraceData;
	}
	
	@Override
	public long getAmountOfDataReceived() {
		// Lazy lookup of the CONNECTION entry, repeated in the next two methods; once found it is
		// kept for the life of this object.
		if (connectionData == null) {
			Data rootData = marshaller.getData(null);
			if (rootData != null) {
				connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		// The instanceof test also rejects null, so absent or foreign connection data reports zero
		// bytes.
		if (connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).getAmountOfDataReceived();
		}
		return 0;
	}
	
	@Override
	public Date getLastUpdated() {
		if (connectionData == null) {
			Data rootData = marshaller.getData(null);
			if (rootData != null) {
				connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		// Returns null when no connection data has been found.
		if (connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).getLastUpdated();
		}
		return null;
	}
	
	@Override
	public boolean isConnectionAlive() {
		if (connectionData == null) {
			Data rootData = marshaller.getData(null);
			if (rootData != null) {
				connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		// Without connection data the connection is reported as not alive.
		if (connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).isConnectionAlive();
		}
		return false;
	}
	
	@Override
	public void endMonitoring() {
		// Static call on MarshallerImpl, not on this instance's marshaller field.
		MarshallerImpl.destroyMarshaller(false);
	}

	@Override
	public void resetData() {
		// Hides and then removes everything up to the latest data point, so only data arriving
		// afterwards remains; does nothing unless the root is a DataBuilder with at least one
		// point.
		Data data = marshaller.getData(null);
		if (data instanceof DataBuilder) {
			DataBuilder builder = (DataBuilder)data;
			OutputProperties outputProperties = marshaller.getOutputProperties(null);
			DataPointBuilder dataPoint = builder.getLargestOverallXAxisValue();
			if (dataPoint != null) {
				// Moving the axis minimum to the latest point hides all existing data immediately,
				// before the queued jobs run.
				dataPoint.getXAxis().setMinimumBound(dataPoint);
				if (builder instanceof RootDataImpl) {
					// The post-processing job is queued before the purge job, so it is added to
					// the marshaller's queue first.
					PostProcessingJob postJob = new PostProcessingJob((RootDataImpl) builder, outputProperties, marshaller);
					marshaller.addJobToQueue(postJob);
				}
				// Cutoff is one millisecond past the latest point so that point itself is purged
				// too; latest at 5000 ms gives a cutoff of 5001.
				DataPurgingJob job = new DataPurgingJob(builder, dataPoint.getX(UnitLabels.MILLISECONDS) + 1, UnitLabels.MILLISECONDS);
				marshaller.addJobToQueue(job);
			}
		}
	}

	@Override
	public Date getEarliestMonitoredDataTime() {
		Data data = marshaller.getData(null);
		if (data instanceof DataBuilder) {
			DataBuilder builder = (DataBuilder)data;
			// The raw x value is treated as epoch milliseconds; null when no data points exist or
			// the root is not a DataBuilder.
			if (null != builder.getEarliestOverallXAxisValue())
				return new Date((long) builder.getEarliestOverallXAxisValue().getRawX());
			return null;
		}
		return null;
	}

	@Override
	public Date getLatestMonitoredDataTime() {
		Data data = marshaller.getData(null);
		if (data instanceof DataBuilder) {
			DataBuilder builder = (DataBuilder)data;
			// Mirrors getEarliestMonitoredDataTime using the largest x value; null when there are
			// no points.
			if (null != builder && null != builder.getLargestOverallXAxisValue())
				return new Date((long) builder.getLargestOverallXAxisValue().getRawX());
			return null;
		}
		return null;
	}
}
