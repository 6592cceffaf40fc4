package com.ibm.java.diagnostics.healthcenter.vmControl.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentInfo;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerUtil;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.StackControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TraceControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

/**
 * Parses the configuration section sent by the agent and builds the VM control data under the
 * configuration node.
 */
public class VmControlSourceConfigurationParser implements LineParser {
	private static final String ON = "on";
	private static final String OFF = "off";
	private static final String PROPERTY_ASSIGNMENT = "=";

	private static final String CONFIGURATION = SubsystemDataBuilder.CONFIGURATION;

	public static final String SOURCE_TAG = "#Configuration saved by";
	private static final String HASH = "#";

	private boolean gotGoodData = false;

	private static final String EMPTY_STRING = "";

	/**
	 * Tag that identifies the configuration section handled by this parser.
	 * Subclasses may override it.
	 * 
	 * @return
	 */
	protected String getConfigurationFileTag() {
		return "TRACE";
	}

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) {

		// assume that the incoming data is most likely to already contain a
		// configuration section!

		DataBuilder configurationParent = data.getTopLevelData(CONFIGURATION);

		// How far through we are...
		int byteCount = 0;
		int lineCount = 0;

		for (String line : lines) {
			// parse the data!

			if (!gotGoodData && line.contains(SOURCE_TAG) && line.contains(getConfigurationFileTag())) {
				// then the data should contain some trace subsystem
				gotGoodData = true;

				// Reuses an existing configuration node when present so control data from one
				// source shares a parent.
				if (configurationParent == null) {
					configurationParent = new StringDataImpl(CONFIGURATION);
					data.addData(configurationParent);
				}

				// create the control UI data with their own parents
				StringDataBuilder vmControlParent = new StringDataImpl(VmControlLabels.VMCONTROL);
				// Trace and stack control nodes are created only here, so key lines before the
				// header are ignored.
				configurationParent.addData((DataBuilder) vmControlParent);

				TraceControlDataImpl traceControlData = new TraceControlDataImpl((ConfigurableSource) source);
				vmControlParent.addData(traceControlData);

				vmControlParent.addData(new StackControlDataImpl((ConfigurableSource) source));

			} else if (gotGoodData && !line.startsWith(HASH) && line.contains(PROPERTY_ASSIGNMENT)) {
				// then we are interested (maybe!)

				// A line such as "key=" gives an empty value.
				String[] keyValuePair = line.split(PROPERTY_ASSIGNMENT, -1);

				String key = keyValuePair[0];
				String value = keyValuePair[1];

				// was this property on or off?
				boolean isEnabled = ON.equals(keyValuePair[1]);

				// Keys ending in "subsystem" are skipped here.
				if (!key.endsWith("subsystem")) {
					// then this is ON/OFF style data
					
					if (key.startsWith("capability.")) {
						handleCapability(configurationParent, key, value);
					} else if (key.endsWith("_stacktrace.trigger")) {
						// get the stacktrace trigger id

						String tracePointId = key.substring(0, key.lastIndexOf("_stacktrace.trigger"));
						// Lookups here go through the configuration node, not the VM control node
						// the controls were added to.
						DataBuilder data1 = configurationParent.getData(VmControlLabels.STACKTRIGGERCONTROL);
						if (data1 instanceof StackControlDataImpl) {
							((StackControlDataImpl) data1).updateTrigger(tracePointId, isEnabled);
						}
					} else if (key.equals("verbose.gc")) {
						DataBuilder vmControlParent = configurationParent.getData(VmControlLabels.VMCONTROL);
						if (vmControlParent != null) {
							if (OFF.equals(value)) {
								vmControlParent.removeData(VmControlLabels.VERBOSEGC_CONTROL);
							} else {
								// The verbose gc data has changed so potentially we
								// need to fire the popup
								StringDataImpl vgcControl = (StringDataImpl) vmControlParent
										.getTopLevelData(VmControlLabels.VERBOSEGC_CONTROL);
								String vgcFile;
								if (isEnabled) {
									// A value of "on" means the agent chose the file name, so it
									// is read from the agent info; any other value is itself the
									// file name.
									vgcFile = checkVerboseGCSubscription(data);
								} else {
									vgcFile = value;
								}
								// Only a changed file name replaces the stored node and may
								// trigger the popup.
								if (vgcControl == null || !vgcFile.equals(vgcControl.getValue())) {
									//The verbose GC file has changed
									if(!vgcFile.equals(EMPTY_STRING)&&isConnectionLive(data)){
										displayPopUp(vgcFile);
									}
									vmControlParent.addData(new StringDataImpl(VmControlLabels.VERBOSEGC_CONTROL,vgcFile));
								}							
							}
						}

					} else {
						DataBuilder data1 = configurationParent.getData(VmControlLabels.TRACECONTROL);
						if (data1 instanceof TraceControlDataImpl) {
							((TraceControlDataImpl) data1).update(key, isEnabled);
						}
					}

				}
			}

			lineCount++;
		}

		ProgressIndicator progress;
		if (gotGoodData) {
			// The byte count is never advanced and stays zero.
			progress = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		} else {
			// Without the header the parser reports it is not interested in this input.
			progress = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}

		return progress;
	}
	
	/**
	 * Hook for telling the user where the verbose gc output is written; does
	 * nothing here.
	 * @param vgcFile
	 */
	public void displayPopUp(String vgcFile) {
	}

	/**
	 * Handle capabilities info being sent from the Agent
	 * 
	 * @param configurationParent
	 * @param key
	 * @param value
	 */
	private void handleCapability(DataBuilder configurationParent, String key, String value) {
		// Only three known capabilities are recorded; others are dropped silently.
		String capability = key.substring("capability.".length());
		DataBuilder vmControlParent = configurationParent.getData(VmControlLabels.VMCONTROL);
		if (vmControlParent == null) {
			return;
		} 
		
		if (capability.equals("verbose.gc.available")) {
			// The stored name differs from the capability key for verbose gc only.
			vmControlParent.addData(new StringDataImpl("verboseGC.control.available", value));
		} else if (capability.equals("allocation.sampling.available")) {
			vmControlParent.addData(new StringDataImpl("allocation.sampling.available", value));
		} else if (capability.equals("allocation.threshold.available")) {
			vmControlParent.addData(new StringDataImpl("allocation.threshold.available", value));
		}
	}

	/**
	 * Looks up the verbose gc file name from the agent info, if available.
	 * 
	 * @param data
	 *            - the data holding the agent info
	 * @return the verbose gc file name, or an empty string if none is known
	 */
	private String checkVerboseGCSubscription(DataBuilder data) {
		String vgcFile;
		AgentInfo info = null;
		info = MarshallerUtil.getMarshallerUtil().getAgentInfo(data);

		if (info != null) {
			vgcFile = info.getInfo("verbosegcfilename");

			if (vgcFile != null) {
				return vgcFile;
			}
		}
		// The empty string stands for no known file and suppresses the popup.
		return EMPTY_STRING;
	}
	
	/**
	 * Checks to see if the data represents a live connection or not
	 * @param data - the data to check
	 * @return true if connection data suggests this is a live run, false otherwise
	 */
	private boolean isConnectionLive(DataBuilder data){
	
		//The popup can show up when data is loaded and the configuration section
		//is parsed so we should check here that the data is actually being streamed
		
		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);
		if(uncastConnectionData instanceof ConnectionData){
			ConnectionData connectionData = (ConnectionData)uncastConnectionData;
			// Only JMX, MQTT and BLUEMIX connections count as live streaming.
			if(connectionData.getConnectionType() == ConnectionType.JMX || connectionData.getConnectionType() == ConnectionType.MQTT || connectionData.getConnectionType() == ConnectionType.BLUEMIX){
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
}
