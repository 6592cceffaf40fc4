/*
 * Answers questions about the VM behind the current connection, each time fetching the root data
 * from the shared marshaller and walking down to the node it needs. It reports whether the
 * connection is live and whether given entries exist in the stack trigger control. It also pushes
 * "set" settings to the configuration sources under the garbage collection configuration node.
 * checkEnvironment records two flags from the environment data: whether the data guarded by
 * oaDataAvailable can be used, and whether the VM is 64-bit. The matching getters return those
 * flags, so checkEnvironment must run before they are read.
 */
package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataRow;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.environment.labels.EnvironmentLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.LocalNativeEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.MQTTEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.StackControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Provides access to the GC data collected by a connection to a VM.
 */
public class GCDataCollection {

	private static final Logger TRACE = LogFactory.getTrace(GCDataCollection.class);
	private static final String EQUALS = "=";

	/**
	 * 
	 * This param causes GC data to be written to the console when run.
	 */
	
	public static final String VERBOSEGC_ON           = "verbose.gc" + EQUALS + "on";
	/**
	 * Setting strings have key=value form; the prefixes below take the value appended, so
	 * SET_STACK_TRACE_DEPTH + 10 gives stacktracedepth=10.
	 */
	public static final String VERBOSEGC_OFF          = "verbose.gc" + EQUALS + "off";
	

	public static final String SET_STACK_TRACE_DEPTH = "stacktracedepth" + EQUALS;	
	public static final String SET_LOW_ALLOCATION_THRESHOLD  = "lowallocationthreshold" + EQUALS;
	public static final String SET_HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold" + EQUALS;
	
	
	private static final int DEFAULT_MAX_STACK_DEPTH = 5;
	/**
	 * Starts true and is reset to true at the start of each checkEnvironment call, before its
	 * checks can clear it.
	 */
	private boolean oaDataAvailable = true;
	/**
	 * Set to true by checkEnvironment when the bit mode property reads 64; nothing in this class
	 * sets it back to false.
	 */
	private boolean is64bitconnection = false;
	private static final String COM_IBM_VM_BITMODE = "com.ibm.vm.bitmode"; //$NON-NLS-1$
	private static final String BITMODE_64 = "64";  //$NON-NLS-1$
	
	private static final String INCORRECT_AGENT_VERSION = Messages.getString("agent.version.incorrect"); //$NON-NLS-1$
	private static final int goodAgentDate = 20100701;
	
	
	/**
	 * Get the ConnectionData of the current connection
	 */
	public ConnectionData getConnectionData(){
		// Root data comes from the marshaller with a null argument. Null is returned when there is
		// no root or when the connection node is not a ConnectionData.
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);
		if (rootData != null){
			Data connectionData = rootData.getTopLevelData(JVMLabels.CONNECTION);
			if (connectionData instanceof ConnectionData){
				return (ConnectionData) connectionData;
			}
		}
		return null;
	}
	
	/**
	 * True only for an alive connection whose type is one of the three listed; any other type, or
	 * no connection data, gives false.
	 */
	public boolean isLiveConnection(){
		boolean connected = false;
		ConnectionData connectionData = getConnectionData();
		if (connectionData != null){
			if (connectionData.isConnectionAlive()){
				if (connectionData.getConnectionType().equals(ConnectionType.JMX) || connectionData.getConnectionType().equals(ConnectionType.MQTT) || connectionData.getConnectionType().equals(ConnectionType.BLUEMIX)){
					connected = true;
				}
			}
		}
		return connected;
	}
	
	/**
	 * Get the number of levels currently requested in the trace
	 */
	public int getCurrentStackDepth() {
		// Always the fixed default of 5; the VM is not asked.
		return DEFAULT_MAX_STACK_DEPTH;
	}

	/**
	 * True when the stack control exists and holds a child under this key; a missing control
	 * counts as disabled.
	 */
	public boolean isOAEnabled() {
		StackControlDataImpl triggerData = getStackControl();
		if (triggerData != null) {
			DataBuilder trigger = triggerData.getData("j9mm.234");
			if (trigger != null) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * Find the stack trigger control in the given root data
	 * @param rootData 
	 */
	public StackControlDataImpl getStackControl(Data rootData) {
		// Walks from the root to the top-level configuration node, then to its stack trigger
		// control child. Null at any step, or a child of another type, gives null.
		if (rootData != null){
			Data sourceConfig = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null){
				Data controlData = sourceConfig.getData(VmControlLabels.STACKTRIGGERCONTROL);
				if (controlData instanceof StackControlDataImpl){
					return (StackControlDataImpl) controlData;
				}
			}
		}
		return null;
	}	
	
	
	
	/**
	 * Find the stack trigger control of the current connection
	 */
	public StackControlDataImpl getStackControl() {
		 Marshaller marshaller = MarshallerImpl.getMarshaller();
		 Data rootData = marshaller.getData(null);
		 return getStackControl(rootData);
	}

	public boolean isSamplingEnabled() {
		StackControlDataImpl triggerData = getStackControl();
		if (triggerData != null) {
			DataBuilder trigger = triggerData.getData("j9mm.395");
			if (trigger != null) {
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Anything that is not JVMData is ignored without error. The configuration node's name is the
	 * garbage collection label joined directly to the configuration label. Each child that is a
	 * ControllableSingleConfigurableItemData with one of the three listed source kinds receives
	 * modify("set", settings); children with other sources are skipped.
	 */
	public void sendSetCommand(Data data, String... settings){
		if ((data instanceof JVMData) == false){
			return;
		}
		JVMData jvmData = (JVMData) data;
		
		String configName = (JVMLabels.GARBAGE_COLLECTION + SubsystemDataBuilder.CONFIGURATION);
		Data sourceConfig = jvmData.getData(configName);
		if (sourceConfig != null){
			
			Data[] children = sourceConfig.getChildren();
			for (int i = 0; i < children.length; i++){
				if (children[i] instanceof ControllableSingleConfigurableItemData){
					ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData) children[i];
					ConfigurableSource s = child.getSource();
					if (s instanceof JmxEnablementConfigurationSourceImpl){
						JmxEnablementConfigurationSourceImpl js = (JmxEnablementConfigurationSourceImpl) s;
						js.modify("set", settings);
					} else if (s instanceof MQTTEnablementConfigurationSourceImpl){
						MQTTEnablementConfigurationSourceImpl js = (MQTTEnablementConfigurationSourceImpl) s;
						js.modify("set", settings);
					} else if (s instanceof LocalNativeEnablementConfigurationSourceImpl){
						LocalNativeEnablementConfigurationSourceImpl js = (LocalNativeEnablementConfigurationSourceImpl) s;
						js.modify("set", settings);
					}
				}
			}
		}
	}
	
	/**
	 * Send the set command to the current connection 
	 * @param settings
	 */
	public void sendSetCommand(String... settings){
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);
		sendSetCommand(data, settings);
	}

	/**
	 * The root is cast to JVMDataImpl. A missing root, or one that is not a Java VM, clears the
	 * flag, as does a realtime or soft realtime VM.
	 */
	public void checkEnvironment(EnvironmentData environment){
		oaDataAvailable = true;		
		
		// A missing root, or a root that is not a Java VM, marks the data unavailable.
		JVMDataImpl rootData = (JVMDataImpl) environment.findRootData();
		if (rootData == null || !rootData.isJavaVM()){
			oaDataAvailable = false;
		}
		
		VMLevelChecker checker = environment.getVMLevelChecker();
		// Without a level checker, none of the realtime, version or agent checks run. Within this
		// block, the agent level is checked only when neither the old Java 5 nor the old Java 6
		// condition applies, because the three tests form one else-if chain.
		if (checker != null){
			// don't allow realtime vms
			if (checker.isVMRealtime()
					|| checker.isVMSoftRealtime()
					|| (rootData != null && rootData.isRealtimeVM())
					|| (rootData != null && rootData.isSoftRealtimeVM())){
				oaDataAvailable = false;
			}
			// don't allow older java 5 and 6 VMs
			if ((checker.getJavaVersion() == 5) && checker.isVMOlderThan(VMLevelChecker.JAVA5_SR10VM)){
				oaDataAvailable = false;
			} else if((checker.getJavaVersion() == 6) && checker.isVMOlderThan(VMLevelChecker.JAVA6_SR5VM)){
				oaDataAvailable = false;
			}
			else if (agentLevelGood(environment) == false){
				oaDataAvailable = false;
			}
		}
		
		// detect 64-bit VMs from the system properties
		TableData systemProperties = environment.getSystemProperties();
		if (systemProperties != null){
			TableDataRow bitmodeProperty = systemProperties.get(COM_IBM_VM_BITMODE);
			// The property row must have exactly two cells; the second holds the value compared
			// with 64.
			if (bitmodeProperty != null && (bitmodeProperty.getRowData().length==2)){
				String bitmode = (String) bitmodeProperty.getRowData()[1];
				if (BITMODE_64.equals(bitmode)){
					is64bitconnection = true;
				}
			}
		}	
			
	}

	public boolean oaDataAvailable() {
		return oaDataAvailable;
	}
	
	public boolean is64bitconnection() {
		return is64bitconnection;
	}

	/**
	 * Takes the text after the last dot of the agent jar version, or the whole string if there is
	 * no dot. It keeps at most the first 8 characters and compares them as an integer with
	 * goodAgentDate. Example: x.y.123456789012 gives 12345678, which is below goodAgentDate, so
	 * the result is false. Non-numeric text logs a warning and returns false; a null environment
	 * or a missing version also gives false.
	 */
	public boolean agentLevelGood(EnvironmentData environmentData) {
		int dateInt = 0;
		if (environmentData != null){
			StringData agentVersion = (StringData) environmentData.getData(EnvironmentLabels.AGENT_JAR_VERSION);
			if (agentVersion != null) {
				String Version = agentVersion.getValue();
				String date = Version.substring(Version.lastIndexOf(".") + 1);

				if (8 < date.length()) {
					date = date.substring(0, 8);
				}
				try {
					dateInt = Integer.parseInt(date);
				} catch (NumberFormatException e) {
					TRACE.warning(MessageFormat.format(INCORRECT_AGENT_VERSION, Version));
					return false;
				}
				if (dateInt >= goodAgentDate) {
					return true;
				}
			}
		}
		return false;
	}

	
}
