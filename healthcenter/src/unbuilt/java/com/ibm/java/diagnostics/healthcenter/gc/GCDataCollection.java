/*
 * Holds the GC-related view of the current Health Center connection and sends GC configuration
 * commands to the monitored JVM. Most queries start from the marshaller's root data, found with
 * getData(null), and walk down to the connection item or to the stack-trigger control under the
 * configuration subtree. Set commands travel through the GC configuration items to the JMX or MQTT
 * enablement sources. checkEnvironment stores two flags, oaDataAvailable and is64bitconnection,
 * from environment data, and their getters return whatever the last call left.
 */
package com.ibm.java.diagnostics.healthcenter.gc;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.MQTTEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.StackControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

import java.text.MessageFormat;
import java.util.logging.Logger;

public class GCDataCollection {
	
	private static final Logger TRACE = LogFactory.getTrace(GCDataCollection.class);
	
    private static final String EQUALS = "="; //$NON-NLS-1$

    /**
     * starts gc tracing
     */
    public static final String VERBOSEGC_ON =  "verbose.gc=on"; //$NON-NLS-1$

    /**
     * stops gc tracing
     */
    public static final String VERBOSEGC_OFF = "verbose.gc=off"; //$NON-NLS-1$
    
    /**
     * Each prefix ends with EQUALS, and callers append the value:
     * sendSetCommand(SET_STACK_TRACE_DEPTH + 5) sends "stacktracedepth=5".
     */
    public static final String SET_STACK_TRACE_DEPTH = "stacktracedepth" + EQUALS;    //$NON-NLS-1$
    public static final String SET_LOW_ALLOCATION_THRESHOLD = "lowallocationthreshold" + EQUALS; //$NON-NLS-1$
    public static final String SET_HIGH_ALLOCATION_THRESHOLD = "highallocationthreshold" + EQUALS; //$NON-NLS-1$

    /**
     * getCurrentStackDepth returns this constant whatever the connection holds.
     */
    private static final int DEFAULT_MAX_STACK_DEPTH = 5;

    /**
     * checkEnvironment resets this to true on every call, then clears it if any check fails.
     */
    private boolean oaDataAvailable = true;
    /**
     * Only checkEnvironment writes this, and it only ever sets it to true, so a later call with
     * 32-bit properties leaves an earlier true in place.
     */
    private boolean is64bitconnection = false;
    
    private static final String COM_IBM_VM_BITMODE = "com.ibm.vm.bitmode"; //$NON-NLS-1$
    private static final String BITMODE_64 = "64"; //$NON-NLS-1$
    
    /**
     * MessageFormat pattern whose single argument is the full agent jar version string that could
     * not be parsed.
     */
    private static final String INCORRECT_AGENT_VERSION = Messages.getString("agent.version.incorrect"); //$NON-NLS-1$
    
    /**
     * Oldest agent jar build date accepted as providing OA data.
     */
    private static final int goodAgentDate = 20100701;
    

    /**
     * Get the connection data for this source.
     *
     * @return connectionData or null if not present/ valid
     */
    public ConnectionData getConnectionData() {
    	// Null means the marshaller has no root data yet, and the method then returns null.
    	Data data = MarshallerImpl.getMarshaller().getData(null);
        if (data != null) {
        	Data connectionData = data.getTopLevelData(JVMLabels.CONNECTION);
        	// The instanceof test covers both a missing connection label (null) and an item of
        	// another type.
        	if (connectionData instanceof ConnectionData) {
        		return (ConnectionData) connectionData;
        	}
        }
        return null;
    }

    
    /**
     * @return true if we have a live connection
     */
    public boolean isLiveConnection() {
        boolean toReturn = false;
        ConnectionData connectionData = getConnectionData();
        // The connection must be alive and of type JMX or MQTT; any other connection type counts
        // as not live, even when alive.
        if(connectionData != null &&
        		connectionData.isConnectionAlive() && 
        		    (connectionData.getConnectionType().equals(ConnectionType.JMX) || 
        			connectionData.getConnectionType().equals(ConnectionType.MQTT)
        		    )
        		) {
            toReturn = true;
        }
        return toReturn;
	}

    public int getCurrentStackDepth() {
        //TODO get the amount from the data, not return MAX always
        return DEFAULT_MAX_STACK_DEPTH;
    }


	/**
     * @return true if OA is currently enabled
     */
    public boolean isOAEnabled() {
        StackControlDataImpl stackControl = getStackControl();
        // Only the presence of the child item is tested; its value is not read.
        if (stackControl != null && stackControl.getData("j9mm.234") != null) { //$NON-NLS-1$
            return true;
        }
        return false;
    }


    public StackControlDataImpl getStackControl(Data data) {
        if (data != null) {
        	// Walks root, then the configuration subtree, then the stack-trigger control; a null
        	// at any level gives null.
        	Data configurationData = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
        	if (configurationData != null) {
        		Data stackData = configurationData.getData(VmControlLabels.STACKTRIGGERCONTROL);
        		if (stackData instanceof StackControlDataImpl) {
        			return (StackControlDataImpl) stackData;
        		}
        	}            
        }
        return null;
    }
    


    public StackControlDataImpl getStackControl() {
    	return getStackControl(MarshallerImpl.getMarshaller().getData(null));
    }


    /**
     * @return true if Sampling is currently enabled.
     */
    public boolean isSamplingEnabled() {
        StackControlDataImpl stackControl = getStackControl();

        // As with isOAEnabled, this tests only that the item exists under the stack control.
        if (stackControl != null && stackControl.getData("j9mm.395") != null) { //$NON-NLS-1$
            return true;
        }
        return false;
    }


    /**
     * Does nothing unless data is a JVMData root; the options are passed on unchanged to each
     * source, so a caller can send several "key=value" strings in one call.
     */
    public void sendSetCommand(Data data, String ... options) {
        // Do nothing if the data is not valid
        if (!(data instanceof JVMData)) {
            return;
        }
        // Send the command down the configuration pathway.
        Data configurationData = ((JVMData) data).getData(JVMLabels.GARBAGE_COLLECTION + SubsystemDataBuilder.CONFIGURATION);
        if (configurationData != null) {
            Data[] configurableDatas = configurationData.getChildren();
            // Every controllable child whose source is a JMX or MQTT enablement source gets the
            // command, so one call can reach several sources; children of other types are skipped.
            for (int i=0; i < configurableDatas.length; i++) {
                if (configurableDatas[i] instanceof ControllableSingleConfigurableItemData) {
                    ConfigurableSource configurableSource = ((ControllableSingleConfigurableItemData) configurableDatas[i]).getSource();
                    if (configurableSource instanceof JmxEnablementConfigurationSourceImpl) {
                        ((JmxEnablementConfigurationSourceImpl) configurableSource).modify("set", options); //$NON-NLS-1$
                    } else if (configurableSource instanceof MQTTEnablementConfigurationSourceImpl) {
						((MQTTEnablementConfigurationSourceImpl) configurableSource).modify("set", options); //$NON-NLS-1$
					}
                }
            }
        }
    }

    public void sendSetCommand(String ... options) {
    	// Uses the marshaller's current root data; when that is null the overload above returns at
    	// once.
    	sendSetCommand(MarshallerImpl.getMarshaller().getData(null), options);
    }
    
    /**
     * Expects data to be non-null, because findRootData and getVMLevelChecker are called on it
     * before any check; the root found is cast to JVMDataImpl.
     */
    public void checkEnvironment(EnvironmentData data) {    	
    	oaDataAvailable = true;

    	JVMDataImpl jvmData = (JVMDataImpl) data.findRootData();
    	VMLevelChecker vmLevelChecker = data.getVMLevelChecker();
    	// With no VM level checker the realtime, VM-date and agent checks are all skipped, so
    	// oaDataAvailable stays true.
    	if (vmLevelChecker != null) {
    	
	    	// A realtime or soft-realtime VM, reported either by the checker or by the root JVM
	    	// data, disables OA data.
	    	if(vmLevelChecker.isVMRealtime() ||
	    		vmLevelChecker.isVMSoftRealtime() ||
	    		(jvmData != null && jvmData.isRealtimeVM()) ||
	    		(jvmData != null && jvmData.isSoftRealtimeVM())) {
	    		oaDataAvailable = false;
	    	}
	    	// Java 5 builds older than 20090430 and Java 6 builds older than 20090330 fail here;
	    	// the agent check runs only when this VM-date test passes.
	    	if( (vmLevelChecker.getJavaVersion() == 5 && vmLevelChecker.isVMOlderThan(20090430)) ||
	    		(vmLevelChecker.getJavaVersion() == 6 && vmLevelChecker.isVMOlderThan(20090330))) {
	    		oaDataAvailable = false;
	    	} else if (!agentLevelGood(data)) {
	    		oaDataAvailable = false;
	    	}
    	}
    	TableData sysprops = data.getSystemProperties();
        if (sysprops != null) {
        	TableDataRow row = sysprops.get(COM_IBM_VM_BITMODE);
            // The row must hold exactly two cells, with the value in cell 1; a row of any other
            // length is ignored.
            if (row != null && row.getRowData().length == 2) {
            	if (BITMODE_64.equals(row.getRowData()[1])) {
            		is64bitconnection = true;
            	}
            }
        }
        
    }
    
    
    
    /**
     * Result of the last environment check for whether Optimization Advice
     * data can be provided.
     * 
     * @return false if the VM is realtime, the VM is too old, or the agent level
     *         is insufficient.
     */
    
	public boolean oaDataAvailable() {
		return oaDataAvailable;
	}
	
	
	/**
	 * @return true if the JVM is 64bit
	 */
	public boolean is64bitconnection() {
		return is64bitconnection;
	}
	
	/**
	 * Takes the text after the last '.' of the agent jar version as a yyyymmdd build date. For
	 * "a.b.20100815" that is 20100815, which is at least 20100701, so the result is true. With no
	 * '.', lastIndexOf returns -1 and the whole string is parsed. A null argument or a missing
	 * version item gives false.
	 */
	public boolean agentLevelGood(EnvironmentData data) {
		if (data != null) {
	    	Data jarVersionData = data.getData(EnvironmentLabels.AGENT_JAR_VERSION);
	    	if (jarVersionData != null) {
	    		// Assumes the version item is a StringData.
	    		StringData stringValue = (StringData) jarVersionData;
	    		String agentJarVersionDataString = stringValue.getValue();
	    		String dateFromJAR = agentJarVersionDataString.substring(agentJarVersionDataString.lastIndexOf(".") + 1); //$NON-NLS-1$
	    		
	    		try {
	    			int intValue = Integer.parseInt(dateFromJAR);
		    		if (intValue >= goodAgentDate) {
		    			return true;
		    		}
	    		} catch (NumberFormatException e) {
	    			TRACE.warning(MessageFormat.format(INCORRECT_AGENT_VERSION, agentJarVersionDataString));
	    		}
	    	}
		}
		
		return false;		
	}

}
