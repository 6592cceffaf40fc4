/*
 * Gives API access to the monitoring data held by one marshaller. Each area getter builds its view
 * over the marshaller's shared data on the first call and then returns that same object, so a view
 * is never rebuilt when new data arrives. The time-threshold methods set bounds on the x axis of
 * the earliest overall data point, offset from that point's raw x value. resetData moves the
 * minimum bound up to the latest point and queues jobs that purge older data. Connection
 * statistics come from a top-level connection entry that is looked up once and then kept.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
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
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class HealthCenterImpl implements HealthCenter {
	/**
	 * Each cached field is filled by its matching getter and never cleared, so later calls share
	 * one view.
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
	private static int MS_PER_MINUTE = 60000;
	private static int MS_PER_SECONDS = 1000;
	protected MarshallerImpl marshaller;
	private HealthCenterPreferences prefs;
	/**
	 * Top-level connection entry, kept after the first successful lookup; it stays null while the
	 * marshaller has no data, so the lookup is retried on each call.
	 */
	private Data connectionData = null;

	@Override
	public IOData getIOData() {
		if (cachedIOData == null && doesDataExist()) {
			cachedIOData = new IODataImpl(marshaller.getData(null));
		} 
		return cachedIOData;
	}

	public HealthCenterImpl(MarshallerImpl marshallerInstance,
			HealthCenterPreferences hcp) {
		marshaller = marshallerInstance;
		prefs = hcp;
	}

	@Override
	public LockingData getLockingData() {

		if (cachedLockingData == null && doesDataExist()) {
			cachedLockingData = new LockingDataImpl(marshaller.getData(null));
		}
		return cachedLockingData;

	}

	@Override
	public CpuData getCpuData() {
		if (cachedCpuData == null && doesDataExist()) {
			cachedCpuData = new CpuDataImpl(marshaller.getData(null));
		}
		return cachedCpuData;
	}
	
	@Override
	public ClassesData getClassesData() {

		if (cachedClassesData == null && doesDataExist()) {
			cachedClassesData = new ClassesDataImpl(marshaller.getData(null));
		}
		return cachedClassesData;
	}

	@Override
	public GCData getGCData() {
		if (cachedGCData == null && doesDataExist()) {
			cachedGCData = new GCDataImpl(marshaller.getData(null));
		}
		return cachedGCData;
	}

	@Override
	public NativeMemoryData getNativeMemoryData() {
		if (cachedMemoryData == null && doesDataExist()) {
			cachedMemoryData = new NativeMemoryDataImpl(
					marshaller.getData(null));
		}
		return cachedMemoryData;
	}

	@Override
	public EnvironmentData getEnvironmentData() {
		if (cachedEnvData == null && doesDataExist()) {
			cachedEnvData = new EnvironmentDataImpl(marshaller.getData(null));
		}
		return cachedEnvData;
	}

	@Override
	public ThreadsData getThreadsData() {
		if (cachedThreadData == null && doesDataExist()) {
			cachedThreadData = new ThreadsDataImpl(marshaller.getData(null));
		}
		return cachedThreadData;
	}

	@Override
	public VMControl getVMControl() {
		if (cachedVMControl == null && doesDataExist()) {
			// Unlike the data views, the control object gets the marshaller itself rather than its
			// data.
			cachedVMControl = new VMControlImpl(marshaller);
		}
		return cachedVMControl;
	}

	@Override
	public ProfilingData getProfilingData() {
		// This getter builds its view without the doesDataExist check used by the other getters.
		if (cachedProfilingData == null) {
			cachedProfilingData = new ProfilingDataImpl(
					marshaller.getData(null));
		}
		return cachedProfilingData;
	}

	private boolean doesDataExist() {
		Data data = null;
		data = marshaller.getData(null);
		if (data != null) {
			return true;
		} else {
			System.out.println("data does not exist, return true anyway");
			return true;	// data is always reported as available, even when none exists yet
		}
	}

	@Override
	public void setTimeThreshold(int lowerThresholdInMinutes) {
		// An upper threshold of 0 skips the maximum-bound branch, so any maximum bound already on
		// the axis stays in place.
		setTimeThresholds(lowerThresholdInMinutes, 0);
	}

	@Override
	public void setTimeThresholds(int lowerThresholdInMinutes,
			int upperThresholdInMinutes) {

		// The cast requires the marshaller's data to be a DataBuilder; otherwise a
		// ClassCastException is thrown before any bound changes.
		DataBuilder data = (DataBuilder) marshaller.getData(null);
		DataPointBuilder small = data.getEarliestOverallXAxisValue();
		// With no data points there is no reference time, and both bounds are left unchanged.
		if (small != null) {
			double smallX = small.getRawX();
			XDataAxis xAxis = small.getXAxis();
			// The bound point is built on the earliest point's own axis pair, so it shares the
			// real points' axes.
			AxisPair axis = new AxisPairImpl(small.getXAxis(), small.getYAxis());
			// A zero or negative threshold leaves that bound as it is.
			if (lowerThresholdInMinutes > 0) {
				// Minutes are offsets from the earliest point: an earliest raw x of 1,000,000 and
				// 5 minutes give 1,000,000 + 300,000 = 1,300,000. The product is int arithmetic,
				// so it wraps above 35,791 minutes.
				double lowerX = smallX + (lowerThresholdInMinutes * MS_PER_MINUTE);
				DataPoint value = new DataPointImpl(0, lowerX, 0, axis);
				xAxis.setMinimumBound(value);
			}
			if (upperThresholdInMinutes > 0) {
				// Uses the same offset rule as the lower bound: 10 minutes after an earliest raw x
				// of 1,000,000 gives 1,600,000.
				double upperX = smallX + (upperThresholdInMinutes * MS_PER_MINUTE);
				DataPoint value = new DataPointImpl(0, upperX, 0, axis);
				xAxis.setMaximumBound(value);
			}
		}

	}

	@Override
	public void setFineGrainTimeThresholds(int lowerThreshold, int upperThreshold) {
		DataBuilder data = (DataBuilder) marshaller.getData(null);
		DataPointBuilder small = data.getEarliestOverallXAxisValue();
		if (small != null) {
			double smallX = small.getRawX();
			XDataAxis xAxis = small.getXAxis();
			AxisPair axis = new AxisPairImpl(small.getXAxis(), small.getYAxis());
			if (lowerThreshold > 0) {
				double lowerX = smallX + lowerThreshold;
				DataPoint value = new DataPointImpl(0, lowerX, 0, axis);
				xAxis.setMinimumBound(value);
			}
			if (upperThreshold > 0) {
				double upperX = smallX + upperThreshold;
				DataPoint value = new DataPointImpl(0, upperX, 0, axis);
				xAxis.setMaximumBound(value);
			}
		}
		
	}
	@Override
	public void clearTimeThresholds() {
		DataBuilder data = (DataBuilder) marshaller.getData(null);
		DataPointBuilder small = data.getEarliestOverallXAxisValue();
		if(small != null) {
			// The bounds live on the x axis shared with the earliest point, so clearing here
			// removes limits set by either threshold method; the clear methods need the concrete
			// axis class.
			XDataAxisImpl xAxis =(XDataAxisImpl) small.getXAxis();
			xAxis.clearMinimumBound();
			xAxis.clearMaximumBound();
		}
	}

	@Override
	public HealthCenterPreferences getPreferences() {
		return prefs;
	}

	@Override
	public void saveData(File fileName) throws IOException {
		// A directory target gets a file named healthcenter inside it; any other path, existing or
		// not, is used as the file name itself.
		if(fileName.isDirectory())
		{
			marshaller.saveBackingHCD(fileName.getCanonicalPath()+File.separator+"healthcenter");
		}
		else
		{
			marshaller.saveBackingHCD(fileName.getCanonicalPath());
		}
	} 

	@Override
	public MethodTraceData getMethodTraceData() {
		if (cachedMethodTraceData == null && doesDataExist()) {
			cachedMethodTraceData = new MethodTraceDataImpl(
					marshaller.getData(null));
		}
		return cachedMethodTraceData;
	}

	@Override
	public long getAmountOfDataReceived() {
		// The lookup runs only while nothing is cached; the instanceof test below also covers a
		// missing entry and then returns 0.
		if(connectionData == null) {
			Data data = marshaller.getData(null);
			if(data != null) {
				connectionData = data.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		if(connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).getAmountOfDataReceived();
		}
		return 0;
	}

	@Override
	public Date getLastUpdated() {
		// Uses the same lazy lookup as getAmountOfDataReceived; null is returned when the entry is
		// absent or of another type.
		if(connectionData == null) {
			Data data = marshaller.getData(null);
			if(data != null) {
				connectionData = data.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		if(connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).getLastUpdated();
		}
		return null;
	}

	@Override
	public boolean isConnectionAlive() {
		// Shares the cached connection entry; without one, the connection is reported as not
		// alive.
		if(connectionData == null) {
			Data data = marshaller.getData(null);
			if(data != null) {
				connectionData = data.getTopLevelData(JVMLabels.CONNECTION);
			}
		}
		if(connectionData != null && connectionData instanceof ConnectionData) {
			return ((ConnectionData)connectionData).isConnectionAlive();
		}
		return false;
	}

	@Override
	public void endMonitoring() {
		MarshallerImpl.destroyMarshaller(false);
	}
	
	@Override
	public void resetData()  {
		
		Data uncastData = marshaller.getData(null);
		
		if(uncastData instanceof DataBuilder)
		{
			DataBuilder data = (DataBuilder) uncastData;
			OutputProperties outputProperties = marshaller.getOutputProperties(null);
			DataPointBuilder point = data.getLargestOverallXAxisValue();
			
			if (point != null) {
				XDataAxis dataAxis = point.getXAxis();
				dataAxis.setMinimumBound(point);
				
				if(data instanceof RootDataImpl) {
					// Post-processing is queued only for root data, and ahead of the purge job.
					PostProcessingJob ppj = new PostProcessingJob((RootDataImpl)data, outputProperties, marshaller);
					marshaller.addJobToQueue(ppj);
				}

				// The purge limit is the latest point's time in milliseconds plus one, so a latest
				// point at 120,000 ms gives 120,001.
				HealthCenterJob dcj = new DataPurgingJob(data, point.getX(UnitLabels.MILLISECONDS) + 1, UnitLabels.MILLISECONDS);
				marshaller.addJobToQueue(dcj);
			}
			
		}
	}

	@Override
	public Date getEarliestMonitoredDataTime() {
		Data uncastData = marshaller.getData(null);
		
		if(uncastData instanceof DataBuilder)
		{
			DataBuilder data = (DataBuilder) uncastData;
			DataPointBuilder earliest = data.getEarliestOverallXAxisValue();
			if(earliest != null) {
				// The raw x is truncated to long and used as milliseconds since the epoch, as
				// Date(long) takes.
				return new Date((long)earliest.getRawX());
			}
		}
		return null;
	}

	@Override
	public Date getLatestMonitoredDataTime() {
		Data uncastData = marshaller.getData(null);
		
		if(uncastData instanceof DataBuilder)
		{
			DataBuilder data = (DataBuilder) uncastData;
			// The largest point is looked up twice; null data already fails the instanceof test
			// above, so only a model with no points reaches the else branch.
			if(data != null && data.getLargestOverallXAxisValue() != null) {
				return new Date((long)data.getLargestOverallXAxisValue().getRawX());
			} else {
				return null;
			}
		}
		return null;
	}

	@Override
	public void setEventOnlyMode(boolean value) {
		// This needs getVMControl to return a control; profiling collection is switched off
		// whichever value is passed.
		VMControl vmControl = getVMControl();
		vmControl.setProfilingDataCollectionEnabled(false);
		// Data is reset before the marshaller changes mode, and backing storage is then turned off
		// in the preferences.
		resetData();
		marshaller.setEventOnlyMode(value);

		getPreferences().useBackingStorage(false);
	}
}
