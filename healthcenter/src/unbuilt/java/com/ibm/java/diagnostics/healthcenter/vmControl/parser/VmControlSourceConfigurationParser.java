/*
 * Reads saved or live configuration lines into the VM control part of the data tree. Nothing is
 * done until a comment line carrying the source tag and this parser's file tag is seen; that line
 * builds a Configuration node, a VM control node, and trace and stack trigger control nodes
 * beneath it. Later "key=value" lines are then routed by key to capability items, stack triggers,
 * the verbose GC control, or trace point updates. The header flag is kept in the instance, so
 * later calls on the same parser skip straight to property lines.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.parser;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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

public class VmControlSourceConfigurationParser implements LineParser {

	private static final String ON = "on";
	private static final String OFF="off";
	private static final String PROPERTY_ASSIGNMENT = "=";
	private static final String CONFIGURATION = SubsystemDataBuilder.CONFIGURATION;

	public static final String SOURCE_TAG =  "#Configuration saved by";

	private static final String HASH = "#";

	/**
	 * Stays true once set, so a second header line in any later call is treated like an ordinary
	 * comment line.
	 */
	private  boolean gotGoodData = false;
	private static final String EMPTY_STRING = "";

	/**
	 * Subclasses can override this to accept a different header, for example one saved by another
	 * kind of configuration.
	 */
	protected String getConfigurationFileTag() {
		return "TRACE";
	}

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines,
			DataBuilder data,OutputProperties props) {

		// May be null until a header is seen; when the header came in an earlier call, the node
		// built then is found here.
		DataBuilder configurationParent = data.getTopLevelData(CONFIGURATION);

		int byteCount=0;
		int lineCount=0;

		for (String line : lines) {

			// A header line must contain both markers, for example "#Configuration saved by ...
			// TRACE".
			if (!gotGoodData &&
					line.contains(VmControlSourceConfigurationParser.SOURCE_TAG) &&
					line.contains(getConfigurationFileTag())) {

				gotGoodData = true;
				if (configurationParent ==null){
					configurationParent = new StringDataImpl(CONFIGURATION);
					data.addData(configurationParent);
				}

				StringDataBuilder vmControlParent = new StringDataImpl(VmControlLabels.VMCONTROL);
				configurationParent.addData(vmControlParent);

				//Create the data items for the incoming control commands
				TraceControlDataImpl traceControlData = new TraceControlDataImpl((ConfigurableSource)source);
				vmControlParent.addData(traceControlData);
				vmControlParent.addData(new StackControlDataImpl((ConfigurableSource)source));
			}

			else if (gotGoodData && !line.startsWith(HASH) && line.contains(PROPERTY_ASSIGNMENT)) {
				// Only the first two parts are used, so "a=b=c" gives the value "b"; a line such
				// as "key=" gives an empty value.
				String[] keyValuePair = line.split(PROPERTY_ASSIGNMENT, -1);
				String key = keyValuePair[0];
				String value = keyValuePair[1];	
				// Only the exact value "on" counts as enabled; "ON", "off" or a file name all give
				// false.
				boolean isEnabled = ON.equals(keyValuePair[1]);

				// Keys ending in "subsystem" carry no control state and are skipped.
				if(!key.endsWith("subsystem")) {

					if(key.startsWith("capability.")) {
						//The agent sends the capabilities as part of the configuration. 
						//If the client receives this, then we need to add the capabilities
						//to the vm control tab
						handleCapability(configurationParent, key, value);
					}

					else if (key.endsWith("_stacktrace.trigger")) {
						// "abc_stacktrace.trigger" gives the trace point id "abc".
						String tracePointId = key.substring(0, key.lastIndexOf("_stacktrace.trigger"));

						Data stackTriggerControl = configurationParent.getData(VmControlLabels.STACKTRIGGERCONTROL);
						
						if(stackTriggerControl instanceof StackControlDataImpl) {
							((StackControlDataImpl)stackTriggerControl).updateTrigger(tracePointId, isEnabled);
						}
					}

					else if (key.equals("verbose.gc")) {

						DataBuilder vmControlParent = configurationParent.getData(VmControlLabels.VMCONTROL);

						if (vmControlParent != null) {

							// "off" removes the control; "on" means the file name must be asked of
							// the agent; any other value is taken to be the file name itself.
							if (OFF.equals(value)) {
								vmControlParent.removeData(VmControlLabels.VERBOSEGC_CONTROL);
							} else {
								StringDataImpl vgcControl = (StringDataImpl) vmControlParent.getTopLevelData(VmControlLabels.VERBOSEGC_CONTROL);
								String vgcFile;

								// Work out the name of the Verbose GC file. 
								// If the configuration reports that VGC is switched on, then VGC has been switched on
								// either via some other means, or another instance of Health Center. In either case
								// we need to check with the agent to find out the VGC file name.
								if(isEnabled) {
									vgcFile = checkVerboseGCSubscription(data);
								}
								else {
									vgcFile = value;
								}

								// The control is rebuilt only when none exists or the file name
								// changed, so repeated identical lines cause no repeated pop-up.
								if (vgcControl == null || !vgcFile.equals(vgcControl.getValue())) {
									// The pop-up is skipped when the agent gave no file name or
									// the connection is not a live one.
									if (!vgcFile.equals(EMPTY_STRING) && isConnectionLive(data)) {
										displayPopUp(vgcFile);
									}

									vmControlParent.addData(new StringDataImpl(VmControlLabels.VERBOSEGC_CONTROL,vgcFile));
								}
							} 
						}	
					}
					else {
						// Any key not matched above is treated as a trace point id.
						Data traceControl = configurationParent.getData(VmControlLabels.TRACECONTROL);
						if (traceControl instanceof TraceControlDataImpl) { 
							((TraceControlDataImpl)traceControl).update(key, isEnabled);
						}
					}			
				}
			}
			// Every line is counted, including the header and comments; byteCount stays zero.
			lineCount++;
		}
		ProgressIndicator indicator = null;
		if (gotGoodData){
			indicator = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		}else{
			// Without a header the lines are reported as not for this parser.
			indicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		return indicator;
	}


	/**
	 * Hook for subclasses to tell the user a verbose GC file is in use.
	 */
	public void displayPopUp(String vgcFile) {
		// Does nothing by default
	}

	private void handleCapability(DataBuilder configurationParent, String key, String value) {
		// "capability.verbose.gc.available" gives "verbose.gc.available"; only three names are
		// recognised and others are ignored.
		String capability = key.substring("capability.".length());

		DataBuilder vmControlParent = configurationParent.getData(VmControlLabels.VMCONTROL);
		if (vmControlParent != null) {
			// Add capability data items as required
			if(capability.equals("verbose.gc.available")) {
				// This capability is stored under a different name from the key, unlike the other
				// two.
				vmControlParent.addData(new StringDataImpl("verboseGC.control.available",value));
			}
			else if(capability.equals("allocation.sampling.available")){
				vmControlParent.addData(new StringDataImpl("allocation.sampling.available",value));
			}
			else if(capability.equals("allocation.threshold.available")){
				vmControlParent.addData(new StringDataImpl("allocation.threshold.available",value));
			}
		}	
	}

	/**
	 * Returns the empty string when there is no agent info or no file name, which later suppresses
	 * the pop-up.
	 */
	private String checkVerboseGCSubscription(DataBuilder data) {
		AgentInfo info = null;
		info = MarshallerUtil.getMarshallerUtil().getAgentInfo(data);
		if(info != null) {
			String vgcFile = info.getInfo("verbosegcfilename");
			if(vgcFile != null) {
				return vgcFile;
			}
		}

		return EMPTY_STRING;
	}

	private boolean isConnectionLive(DataBuilder data) {

		DataBuilder uncastConnectionData = data.getData(JVMLabels.CONNECTION);

		if (uncastConnectionData instanceof ConnectionData) {
			ConnectionData connectionData = (ConnectionData) uncastConnectionData;

			// Only JMX, MQTT and BLUEMIX connections count as live; any other type, or no
			// connection data, gives false.
			if(connectionData.getConnectionType() == ConnectionType.JMX || 
					connectionData.getConnectionType() == ConnectionType.MQTT ||
					connectionData.getConnectionType() == ConnectionType.BLUEMIX) {	
				return true;
			}
		}

		return false;
	}
}
