/*
 * Controls a monitored JVM by finding configuration nodes in a Data tree from the marshaller and
 * either calling them directly or sending "set" commands through a GCDataCollection. The stored
 * tree is fetched at construction and replaced whenever a data-changed event carries a JVMData.
 * Dump triggers set three flags and then pass all of them to a JMX enablement source in a single
 * modify call. Subsystem enable and query methods resolve a subsystem label to its configuration
 * children. Call-stack collection runs on its own thread, which polls until stack control data
 * appears.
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
	 * Created once in the constructor; it sends every set command and answers the connection-width
	 * and stack queries.
	 */
	private GCDataCollection gCDC;
	/**
	 * Root of the monitored JVM's data tree, read by most methods and replaced in dataChanged;
	 * StackControlThread also reads it from its own thread.
	 */
	private Data jvmData;

	/**
	 * Each prefix is joined with one of the boolean flags below to form an argument such as
	 * "heapdump=true".
	 */
	private static final String HEAP = "heapdump=";
	private static final String JAVA = "javadump=";
	private static final String SYSTEM = "systemdump=";
	private static final String SET = "set";

	/**
	 * Each trigger method sets exactly one of these flags to true just before performDumpTrigger
	 * reads all three.
	 */
	private boolean heapDump = false;
	private boolean systemDump = false;
	private boolean javaDump = false;

	public VMControlImpl(MarshallerImpl marshallerInstance) {
		// Passes this instance, which is also a DataListener, when fetching the initial tree.
		this.jvmData = marshallerInstance.getData(this);
		this.gCDC = new GCDataCollection();
	}

	@Override
	public void dataChanged(DataChangedEvent event) {
		Data data = event.getData();
		// Events that carry any other kind of Data are ignored, so the previous tree stays in use.
		if (data instanceof JVMData) {
			this.jvmData  = (JVMData) data;
		}

	}

	@Override
	public void setObjectAllocationsEnabled(long lowThreshold, long highThreshold) {
		String highValue;
		// A high threshold of zero becomes an empty string, so setObjectAllocationsEnabled(1024)
		// builds a low Threshold from "1024" and a high one from "".
		if(highThreshold == 0) {
			highValue = "";
		} else {
			highValue = Long.toString(highThreshold);
		}

		Threshold low = new Threshold(Long.toString(lowThreshold), gCDC.is64bitconnection());
		Threshold high = new Threshold(highValue, gCDC.is64bitconnection());
		// The command is sent only if both thresholds are valid and high is at least low in bytes;
		// for example, low 2048 with high 1024 prints the message and sends nothing.
		if (low.isValid() && (high.isValid()) && (high.getBytes() >= low.getBytes())){
			gCDC.sendSetCommand(this.jvmData, "lowallocationthreshold=" + low.getValue(), "highallocationthreshold=" + high.getValue());
		}
		else {
			System.out.println("invalid options");
		}
	}

	@Override
	public void setObjectAllocationsEnabled(long lowValue) {
		// Passes 0, which the two-argument form turns into an empty high threshold value.
		setObjectAllocationsEnabled(lowValue, 0);
	}

	@Override
	public void setVerboseGCCollectionEnabled(boolean value) {
		if(value){
			gCDC.sendSetCommand(this.jvmData, "verbose.gc=on");
		}
		else {
			gCDC.sendSetCommand(this.jvmData, "verbose.gc=off");
		}

	}

	@Override
	public boolean triggerHeapDump() {
		this.heapDump = true;
		this.systemDump = false;
		this.javaDump = false;
		return performDumpTrigger();
	}

	private boolean performDumpTrigger() {
		// The configuration node's name is the environment label with the CONFIGURATION suffix
		// appended.
		final String configName =  JVMLabels.ENVIRONMENT + SubsystemDataBuilder.CONFIGURATION;
		Data sourceConfig = this.jvmData.getData(configName);
		if(sourceConfig != null){
			Data[] children = sourceConfig.getChildren();
			// Returns true at the first child whose source is a JMX enablement source, and false
			// when there is no configuration node or no such child; true means the command was
			// issued, not that a dump was written.
			for(int i = 0; i < children.length; i++){
				if(children[i] instanceof ControllableSingleConfigurableItemData){
					ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData)children[i];
					ConfigurableSource s = child.getSource();
					if (s instanceof JmxEnablementConfigurationSourceImpl){
						((JmxEnablementConfigurationSourceImpl)s).modify(SET, HEAP+this.heapDump, SYSTEM+this.systemDump, JAVA+this.javaDump);
						// For example, triggerJavaDump sends "set", "heapdump=false",
						// "systemdump=false", "javadump=true".
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean triggerJavaDump() {
		this.heapDump = false;
		this.systemDump = false;
		this.javaDump = true;
		return performDumpTrigger();
	}

	/**
	 * API method to trigger a system dump.
	 * @return boolean value. Returns if the dump was triggered properly or not.
	 */

	@Override
	public boolean triggerSystemDump(){
		this.heapDump = false;
		this.systemDump = true;
		this.javaDump = false;
		return performDumpTrigger();
	}
	/**
	 * API method to enable gc collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setGCDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.GARBAGE_COLLECTION);
	}
	/**
	 * API method to enable classes collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setClassesDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.CLASSES);

	}
	/**
	 * API method to enable io collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setIODataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.IO);

	}

	/**
	 * API method to enable locking collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setLockingDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.LOCKING);

	}
	/**
	 * API method to enable memory collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setNativeMemoryDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.MEMORY);

	}
	/**
	 * API method to enable profiling collection.
	 * @param value True or false depending on enable or disable.
	 */
	@Override
	public void setProfilingDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.PROFILING);

	}

	@Override
	public void setThreadDataCollectionEnabled(boolean value) {
		enableSubsystemCollection(value, JVMLabels.THREADS);
	}

	/**
	 * Matches the label case-insensitively against the tree's direct children, then enables or
	 * disables every ControlledData under the node named label plus CONFIGURATION. It stops after
	 * the first label that matches, and does nothing if no label matches.
	 */
	private void enableSubsystemCollection(boolean enable, String jvmLabel) {
		for (Data d : this.jvmData.getChildren()) {
			if (d.getLabel().equalsIgnoreCase(jvmLabel)) {
				final String configName =  d.getLabel() + SubsystemDataBuilder.CONFIGURATION;
				Data sourceConfig = this.jvmData.getData(configName);
				if (sourceConfig != null) {
					Data [] children = sourceConfig.getChildren();
					for (int i = 0; i < children.length ; i++) {
						if (children[i] instanceof ControlledData) {
							ControllableData controlledData = (ControllableData)children[i];
							if (enable) {
								controlledData.enable();
							} else {
								controlledData.disable();
							}
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * Polls getStackControl once a second until it returns data, then toggles the trigger and
	 * resends the current stack depth. An interrupt is only printed and polling continues, so the
	 * thread keeps running until the data appears.
	 */
	public class StackControlThread extends Thread
	{	private boolean value;
		public StackControlThread(boolean value) {
			this.value = value;
		}
		@Override
		public void run()
		{
			// Wait until the stack control data becomes available
			StackControlDataImpl triggerData = null;
			while (triggerData == null) {
				triggerData = gCDC.getStackControl(jvmData);
				if (triggerData == null) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			if (triggerData != null) {
				if (value) {
					triggerData.enableTrigger("j9mm.395");
				} else {
					triggerData.disableTrigger("j9mm.395");
				}
				// Sends the stack depth that gCDC currently reports, through the same
				// "stacktracedepth=" set command.
				setMaxStackDepth(gCDC.getCurrentStackDepth());
			}
		}
	}


	@Override
	public void setCallStackCollectionEnabled(boolean value) {
		// Returns at once; the trigger change happens later on the new thread.
		StackControlThread myStackControlThread = new StackControlThread(value);
		myStackControlThread.start();
	}

	@Override
	public void setMaxStackDepth(int depth) {
		Integer maxStackDepth = new Integer(depth);
		// For example, a depth of 10 sends "stacktracedepth=10".
		gCDC.sendSetCommand(this.jvmData, "stacktracedepth="+maxStackDepth.toString());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl#isGCDataCollectionEnabled()
	 */

	@Override
	public boolean isGCDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.GARBAGE_COLLECTION, "gc_subsystem");
	}

	@Override
	public boolean isIODataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.IO, "io_subsystem");
	}

	@Override
	public boolean isClassesDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.CLASSES, "classes_subsystem");
	}

	@Override
	public boolean isLockingDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.LOCKING, "locking_subsystem");
	}

	@Override
	public boolean isNativeMemoryDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.MEMORY, "memory_subsystem");
	}

	@Override
	public boolean isProfilingDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.PROFILING, "profiling_subsystem");
	}

	@Override
	public boolean isThreadsDataCollectionEnabled() {
		return isSubsystemCollectionEnabled(JVMLabels.THREADS, "threads_subsystem");
	}

	/**
	 * The result depends only on the configuration node's enabled flag: whether the subsystem's
	 * data exists changes no branch. It returns true only when that node is found and isEnabled is
	 * true, and false otherwise.
	 */
	private boolean isSubsystemCollectionEnabled(String subsystem, String subsystemID) {
		DataBuilder existingSubsystemData = jvmData.getTopLevelData(subsystem);
		boolean subsystemDataExists = existingSubsystemData != null;

		// Casts the stored tree to DataBuilder so the configuration lookup can be done by
		// capability id.
		ControlledData configurationData = getConfigurationData((DataBuilder) jvmData, subsystemID);
		if (configurationData != null) {
			if(configurationData.isEnabled()) {
				if (subsystemDataExists){
					return true;
				} else {
					return true;

				}
			}else {
				if (subsystemDataExists) {
					return false;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Finds the child with this id under the top-level CONFIGURATION node. It returns null when
	 * the id is null, when the parent is missing, or when the child is not ControlledData.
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
	public void setTracePointEnabled(String tracePointID, final boolean value) throws HealthCenterException {
		// Throws when the trace control node is not yet in the tree, instead of ignoring the
		// request.
		TraceControlDataImpl traceControl = getTraceControl();
		if(traceControl != null) {
			if(value) {
				traceControl.enable(tracePointID);
			} else {
				traceControl.disable(tracePointID);
			}
		} else {
			throw new HealthCenterException(Messages.getString("vmcontrol.traceControl.notready")); //$NON-NLS-1$
		}
	}

	/**
	 * Returns null when there is no tree, no top-level configuration node, or a node under the
	 * trace control label that is not a TraceControlDataImpl.
	 */
	private TraceControlDataImpl getTraceControl() {
		if (this.jvmData != null) {
				Data sourceConfig = this.jvmData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				Data traceControl = sourceConfig.getData(VmControlLabels.TRACECONTROL);
				if(traceControl instanceof TraceControlDataImpl) {
					return (TraceControlDataImpl) traceControl;
					}
				}
			}
		return null;
	}

	@Override
	public void collectClassHistogramData() throws HealthCenterNotSupportedException {
		// Reads from the static marshaller with a null listener rather than from the stored tree,
		// and does nothing when the result is not JVMData.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if(data instanceof JVMData) {
			// Throws HealthCenterNotSupportedException when the agent-level check fails, before
			// any collection is triggered.
			if (!ClassHistogramUtil.agentLevelGood(data)) {
				throw new HealthCenterNotSupportedException();
			}
			ClassHistogramUtil.triggerDataCollection(MarshallerImpl.getMarshaller());
		}
	}

	@Override
	public void setThreadStackDepth(int depth) {
		// Also uses the static marshaller's data; the local jvmData hides the field of the same
		// name.
		Data data = MarshallerImpl.getMarshaller().getData(null);
		if (data instanceof JVMData) {
			JVMData jvmData = (JVMData)data;

			final String configName =  JVMLabels.THREADS + SubsystemDataBuilder.CONFIGURATION;
			Data sourceConfig = jvmData.getData(configName);
			if(sourceConfig != null) {
				Data[] children = sourceConfig.getChildren();
				// Unlike performDumpTrigger, the loop does not stop at the first match: every
				// child with a JMX enablement source receives "setStack" with the depth.
				for (int i = 0; i < children.length; i++) {
					if(children[i] instanceof ControllableSingleConfigurableItemData) {
						ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData)children[i];
						ConfigurableSource s = child.getSource();
						if (s instanceof JmxEnablementConfigurationSourceImpl) {
							((JmxEnablementConfigurationSourceImpl) s).modify("setStack", Integer.toString(depth));
						}
					}
				}

			}
		}
	}

}
