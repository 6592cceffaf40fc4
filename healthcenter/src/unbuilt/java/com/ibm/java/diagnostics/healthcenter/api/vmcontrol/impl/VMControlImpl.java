/*
 * Turns control requests for a monitored JVM into changes on its data model and commands to its
 * agent. The root data node comes from the marshaller at construction and is replaced whenever a
 * JVMData change event arrives. Threshold, verbose GC and stack depth settings go out as
 * "key=value" set commands through a GCDataCollection. Dumps and thread stack depth go to a JMX
 * enablement source found under a configuration node. Subsystem collection is switched through the
 * configuration node's controlled children. Call stack collection runs on a background thread that
 * waits for stack control to appear.
 */
package com.ibm.java.diagnostics.healthcenter.api.vmcontrol.impl;

import com.ibm.java.diagnostics.common.datamodel.data.ControllableData;
import com.ibm.java.diagnostics.common.datamodel.data.ControlledData;
import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterException;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterNotSupportedException;
import com.ibm.java.diagnostics.healthcenter.api.impl.Messages;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramUtil;
import com.ibm.java.diagnostics.healthcenter.gc.GCDataCollection;
import com.ibm.java.diagnostics.healthcenter.gc.Threshold;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.StackControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TraceControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

public class VMControlImpl implements VMControl, DataListener {

	/**
	 * Created per instance; checks whether the connection is 64-bit when building thresholds,
	 * sends set commands and supplies stack control and the current stack depth.
	 */
	private GCDataCollection gCDC;
	/**
	 * Root of the monitored JVM's data tree; every lookup and set command starts here, and
	 * dataChanged replaces it.
	 */
	private Data jvmData;
	private static final String HEAP = "heapdump="; //$NON-NLS-1$
	private static final String JAVA = "javadump="; //$NON-NLS-1$
	private static final String SYSTEM = "systemdump="; //$NON-NLS-1$
	/**
	 * Dump selection flags, written by the trigger methods just before performDumpTrigger reads
	 * them; each trigger sets exactly one to true.
	 */
	private boolean heapDump = false;
	private boolean systemDump = false;
	private boolean javaDump = false;
	private static final String SET = "set"; //$NON-NLS-1$

	public VMControlImpl(MarshallerImpl marshallerInstance) {
		// Passes this instance to the marshaller when asking for the current data.
		jvmData = marshallerInstance.getData(this);
		gCDC = new GCDataCollection();
	}

	public void dataChanged(DataChangedEvent event) {
		Data data = event.getData();
		// Only JVMData events replace the root; any other data is ignored.
		if (data instanceof JVMData) {
			jvmData = (JVMData) data;
		}

	}

	public void setObjectAllocationsEnabled(long lowThreshold,
			long highThreshold) {
		String highValue;
		// A zero high threshold gives Threshold an empty string instead of "0".
		if (highThreshold == 0) {
			highValue = ""; //$NON-NLS-1$
		} else {
			highValue = Long.toString(highThreshold);
		}
		Threshold low = new Threshold(Long.toString(lowThreshold),
				gCDC.is64bitconnection());
		Threshold high = new Threshold(highValue, gCDC.is64bitconnection());
		// Both thresholds must be valid and high must not be below low; for example low 2048 and
		// high 1024 are rejected.
		if (low.isValid() && high.isValid()
				&& high.getBytes() >= low.getBytes()) {
			// Both thresholds travel in one set command, each in the form Threshold gives back.
			gCDC.sendSetCommand(jvmData,
					new String[] {"lowallocationthreshold=" + low.getValue(),"highallocationthreshold=" + high.getValue()}); //$NON-NLS-1$  //$NON-NLS-2$
		} else {
			// Invalid input is only printed; callers get no exception or return value.
			System.out.println("invalid options"); //$NON-NLS-1$
		}
	}

	public void setObjectAllocationsEnabled(long lowValue) {
		// Passes 0 as the high threshold, which the two-argument method turns into an empty value.
		setObjectAllocationsEnabled(lowValue, 0);
	}

	public void setVerboseGCCollectionEnabled(boolean value) {
		if (value) {
			gCDC.sendSetCommand(jvmData,
					new String[] {"verbose.gc=on"}); //$NON-NLS-1$
		} else {
			gCDC.sendSetCommand(jvmData,
					new String[] {"verbose.gc=off"}); //$NON-NLS-1$
		}
	}

	public boolean triggerHeapDump() {
		heapDump = true;
		systemDump = false;
		javaDump = false;
		return performDumpTrigger();
	}

	/**
	 * Looks up the environment configuration node and sends "set" to the first child whose source
	 * is a JmxEnablementConfigurationSourceImpl. A heap dump request sends "heapdump=true",
	 * "systemdump=false" and "javadump=false". Returns true once the command is passed on, not
	 * when the dump completes. Returns false if the node is absent or no child has such a source.
	 */
	private boolean performDumpTrigger() {
		// iterate through children and find JmxEnablementConfigurationSource
		String configName = JVMLabels.ENVIRONMENT + SubsystemDataBuilder.CONFIGURATION;
		Data sourceConfig = jvmData.getData(configName);
		if (sourceConfig != null) {
			Data[] children = sourceConfig.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof ControllableSingleConfigurableItemData) {
					ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData) children[i];
					ConfigurableSource s = child.getSource();
					if ((Object) s instanceof JmxEnablementConfigurationSourceImpl) {
						((JmxEnablementConfigurationSourceImpl) (Object) s).modify(
								SET,
								new String[] { HEAP + heapDump,
									SYSTEM + systemDump,
									JAVA + javaDump });
						return true;
					}

				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Clears the other two flags so the Java dump is the only kind requested.
	 */
	public boolean triggerJavaDump() {
		heapDump = false;
		systemDump = false;
		javaDump = true;
		return performDumpTrigger();
	}

	/**
	 * Clears the other two flags so the system dump is the only kind requested.
	 */
	public boolean triggerSystemDump() {
		heapDump = false;
		systemDump = true;
		javaDump = false;
		return performDumpTrigger();
	}

	public void setGCDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.GARBAGE_COLLECTION);
	}

	public void setClassesDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.CLASSES);
	}

	public void setIODataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.IO);
	}

	public void setLockingDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.LOCKING);
	}

	public void setNativeMemoryDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.MEMORY);
	}

	public void setProfilingDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.PROFILING);
	}

	public void setThreadDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.THREADS);
	}

	/**
	 * Finds the first top-level child whose label matches ignoring case, then uses that child's
	 * own label plus the configuration suffix to find its configuration node. Each ControlledData
	 * child of that node is enabled or disabled. If no label matches, nothing happens.
	 */
	private void enableSubsystemCollection(boolean enable, String jvmLabel) {
		Data[] children = jvmData.getChildren();
		for (Data d : children) {
			if (d.getLabel().equalsIgnoreCase(jvmLabel)) {
				String configName = d.getLabel() + SubsystemDataBuilder.CONFIGURATION;
				Data sourceConfig = jvmData.getData(configName);
				if (sourceConfig != null) {
					Data[] configChildren = sourceConfig.getChildren();
					for (int i = 0; i < configChildren.length; i++) {
						if (configChildren[i] instanceof ControlledData) {
							ControllableData controlledData = (ControllableData) configChildren[i];
							if (enable) {
								controlledData.enable();
							} else {
								controlledData.disable();
							}
						}

					}
					// After one configuration node has been handled, no other child is examined.
					return;
				}
				// A matching subsystem without a configuration node also ends the search.
				break;
			}
		}
	}

	@Override
	public void setTracePointEnabled(String tracePointID, boolean value)
			throws HealthCenterException {
		// Trace control only exists once the agent has published it, so calls made before then
		// fail.
		TraceControlDataImpl traceControl = getTraceControl();
		if (traceControl != null) {
			if (value) {
				traceControl.enable(tracePointID);
			} else {
				traceControl.disable(tracePointID);
			}
		} else {
			// Failing loudly here tells callers that the trace point was not changed.
			throw new HealthCenterException(Messages.getString("vmcontrol.traceControl.notready")); //$NON-NLS-1$
		}
	}

	/**
	 * Follows the top-level configuration node to its trace control child; returns null if
	 * jvmData, the node or a child of the right type is missing.
	 */
	private TraceControlDataImpl getTraceControl() {
		if (jvmData != null) {
			Data sourceConfig = jvmData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				Data traceControl = sourceConfig.getData(VmControlLabels.TRACECONTROL);
				if (traceControl instanceof TraceControlDataImpl) {
					return (TraceControlDataImpl) traceControl;
				}
			}
		}
		return null;
	}

	/**
	 * Polls once a second until stack control is available, then switches trigger "j9mm.395" and
	 * sends the current stack depth again.
	 */
	public class StackControlThread extends Thread {

		private boolean value;

		public StackControlThread(boolean value) {
			this.value = value;
		}

		public void run() {
			StackControlDataImpl triggerData = null;
			while (triggerData == null) {
				triggerData = gCDC.getStackControl(jvmData);
				if (triggerData == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// Interruption is only printed; polling goes on.
						e.printStackTrace();
					}
				}
			}

			if (triggerData != null) {
				if (value) {
					triggerData.enableTrigger("j9mm.395"); //$NON-NLS-1$
				} else {
					triggerData.disableTrigger("j9mm.395"); //$NON-NLS-1$
				}
				// Runs on this background thread, so the depth command comes after the trigger
				// change.
				setMaxStackDepth(gCDC.getCurrentStackDepth());
			}

		}

	};

	/**
	 * Returns at once; the change is applied later by the thread, once stack control exists.
	 */
	public void setCallStackCollectionEnabled(boolean value) {
		VMControlImpl.StackControlThread myStackControlThread = new VMControlImpl.StackControlThread(
				value);
		myStackControlThread.start();
	}

	public void setMaxStackDepth(int depth) {
		// For depth 10 the command is "stacktracedepth=10".
		Integer maxStackDepth = new Integer(depth);
		gCDC.sendSetCommand(jvmData,
				new String[] {"stacktracedepth="
						+ maxStackDepth.toString()});

	}

	@Override
	public boolean isGCDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.GARBAGE_COLLECTION, "gc_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isIODataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.IO, "io_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isClassesDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.CLASSES, "classes_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isLockingDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.LOCKING, "locking_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isNativeMemoryDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.MEMORY, "memory_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isProfilingDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.PROFILING, "profiling_subsystem"); //$NON-NLS-1$
	}

	@Override
	public boolean isThreadsDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.THREADS, "thread_subsystem"); //$NON-NLS-1$
	}

	/**
	 * The result follows only isEnabled of the configuration node for the capability id. For
	 * "gc_subsystem" switched on it returns true, even before any GC data arrives. Returns false
	 * when that node is missing.
	 */
	private boolean isSubsystemCollectionEnabled(String subsystem, String subsystemID) {
		String subsystemLabel = subsystem;
		DataBuilder existingSubsystemData = (DataBuilder) jvmData.getTopLevelData(subsystemLabel);
		boolean subsystemDataExists = existingSubsystemData != null;
		ControlledData configurationData = getConfigurationData((DataBuilder)jvmData,
				subsystemID);
		if (configurationData != null) {
			if (configurationData.isEnabled()) {
				if (subsystemDataExists) {
					return true;
				}
				return true;
			} else {
				if (subsystemDataExists) {
					return false;
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Searches the top-level configuration node by capability id, whereas the setters use label
	 * plus suffix. Returns null for a null id, a missing parent, or a child that is not
	 * ControlledData.
	 */
	private ControlledData getConfigurationData(DataBuilder data, String capabilityId) {

		if (capabilityId != null) {
			DataBuilder configurationParent = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (configurationParent != null) {
				DataBuilder configurationData = configurationParent.getData(capabilityId);
				if (configurationData instanceof ControlledData) {
					return (ControlledData) configurationData;
				}
			}
		}
		return null;
	}

	@Override
	public void collectClassHistogramData() throws HealthCenterNotSupportedException {
		// Reads the data from the shared marshaller with no listener instead of using the jvmData
		// field; if that data is not JVMData the call does nothing.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if (data instanceof JVMData) {
			// check if HeapHisto recording is supported at this version of the agent
			if (ClassHistogramUtil.agentLevelGood(data)) {
				ClassHistogramUtil.triggerDataCollection(MarshallerImpl.getMarshaller());
			} else {
				// throw exception if not supported
				throw new HealthCenterNotSupportedException();
			}
		}
	}

	/**
	 * Sets the stack depth for thread sampling
	 * @param depth
	 */
	@Override
	public void setThreadStackDepth(int depth) {
		// Also reads from the shared marshaller; the local jvmData hides the field.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if (data instanceof JVMData) {
			JVMData jvmData = (JVMData) data;
			// iterate through children and find JmxEnablementConfigurationSource
			String configName = JVMLabels.THREADS + SubsystemDataBuilder.CONFIGURATION;
			// Unlike performDumpTrigger, the loop does not stop at the first match, so "setStack"
			// with the depth as text goes to every matching source under the threads
			// configuration.
			Data sourceConfig = jvmData.getData(configName);
			if (sourceConfig != null) {
				Data[] children = sourceConfig.getChildren();
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof ControllableSingleConfigurableItemData) {
						ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData) children[i];
						ConfigurableSource s = child.getSource();
						if ((Object) s instanceof JmxEnablementConfigurationSourceImpl) {
							((JmxEnablementConfigurationSourceImpl) (Object) s).modify("setStack", //$NON-NLS-1$
									new String[] { Integer.toString(depth) });
						}
					}
				}
			}
		}
	}
}
