package com.ibm.java.diagnostics.healthcenter.gui.sourceprovider;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.AbstractSourceProvider;

/**
 * Source provider to associate Health Center connection property with various
 * commands in the Health Center Views.
 */
public class HealthCenterSourceProvider extends AbstractSourceProvider implements DataListener {

	/**
	 * Connection Type
	 * 
	 * Actual values returned by this source provider are from the {@link ConnectionType} enumeration
	 */
	public static final String CONNECTION_TYPE = "com.ibm.java.diagnostics.healthcenter.gui.connection.type"; //$NON-NLS-1$
	
	/**
	 * Health center connection is alive
	 */
	public static final String IS_LIVE_CONNECTION = "com.ibm.java.diagnostics.healthcenter.gui.isLiveConnection"; //$NON-NLS-1$
	
	/**
	 * Identifies that the Class Histogram feature is available for the connected JVM
	 */
	public static final String IS_CLASS_HISTOGRAM_AVAILABLE = "com.ibm.java.diagnostics.healthcenter.gui.classHistogramAvailable"; //$NON-NLS-1$	
	
	/**
	 * True only when the histogram is available, the connection is live and the connection type is
	 * JMX, MQTT or BLUEMIX.
	 */
	public static final String CAN_DO_CLASS_HISTOGRAM = "com.ibm.java.diagnostics.healthcenter.gui.canDoClassHistogram"; //$NON-NLS-1$
	
	/**
	 * The source states managed
	 */
	private final static String[] SOURCE_NAMES = new String[] {CONNECTION_TYPE, IS_LIVE_CONNECTION, IS_CLASS_HISTOGRAM_AVAILABLE, CAN_DO_CLASS_HISTOGRAM};
	
	private static final String NO_CONNECTION = "NONE"; //$NON-NLS-1$
	
	/**
	 * Constructor, registers with the Marshaller to ensure notification of 
	 * connection changes
	 */
	public HealthCenterSourceProvider(){
		//Register with the Marshaller to determine when events happen
		Marshaller marshaller =  MarshallerImpl.getMarshaller();
		// Registers this provider as a listener and returns the current data, so the state is set
		// up before any change event arrives.
		Data data = marshaller.getData(this);
		updateConnectionVariables(data);
	}
	
	//String representing our connection Type
	private String connectionType;
	
	//Is our connection alive
	private boolean isLiveConnection;
	
	private boolean isClassHistogramAvailable;
	
	//Can we do Class Histogram operations on this connection?
	private boolean canDoClassHistogram;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 */
	@Override
	public void dispose() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		marshaller.removeDataListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	@Override
	public String[] getProvidedSourceNames() {
		// Returns a copy so callers cannot alter the shared array.
		return SOURCE_NAMES.clone();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	@Override
	public Map getCurrentState() {
		@SuppressWarnings("unchecked")
		Map map = new HashMap(1);
		map.put(CONNECTION_TYPE, connectionType);
		map.put(IS_LIVE_CONNECTION, isLiveConnection);
		map.put(IS_CLASS_HISTOGRAM_AVAILABLE, isClassHistogramAvailable);
		map.put(CAN_DO_CLASS_HISTOGRAM, canDoClassHistogram);
		return map;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.common.datamodel.data.DataListener#dataChanged(com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent)
	 */
	@Override
	public void dataChanged(DataChangedEvent event) {
		Data data = event.getData();
		updateConnectionVariables(data);
	}

	/**
	 * Recomputes the connection state from the given data and fires a
	 * source change for every state that differs.
	 * 
	 * @param data the current JVM data
	 */
	private void updateConnectionVariables(Data data) {
		// Default connection type
		String newConnectionType = NO_CONNECTION;
		// Is our connection alive
		boolean newIsLiveConnection = false;
		boolean newIsClassHistogramAvailable = false;
		boolean newCanDoClassHistogram = false;
		if (data instanceof JVMData){
			Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
			//Get Connection related data
			if (cData instanceof ConnectionData){
				ConnectionData acData = (ConnectionData)cData;
				ConnectionType connectionType = acData.getConnectionType();
				// Connection type is held by enum name so it can be compared as a string below.
				newConnectionType = connectionType.name();
				newIsLiveConnection = acData.isConnectionAlive();
			}
            // Histogram availability comes from the configuration data, independent of whether
            // connection data was found.
            Data sourceConfig = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
            if (sourceConfig != null) {
                Data subsystem = sourceConfig.getData("ClassHistogramSource configuration"); //$NON-NLS-1$
                if (subsystem != null) {
                    Data classesConfig = null;
                    // The capability entry is preferred; the subsystem's own configuration entry
                    // is the fallback.
                    classesConfig = subsystem.getData("capability.class.histogram"); //$NON-NLS-1$
                    if (classesConfig == null) {
                        classesConfig = subsystem.getData("ClassHistogramSource configuration"); //$NON-NLS-1$
                    }
                    if (classesConfig != null) {
                        newIsClassHistogramAvailable = classesConfig.isEnabled();
                    }
                }
            }
		}

		// Only states that actually changed are put in the map and fired, so listeners see no
		// repeated values.
		Map<String, Object> changedStateMap = new HashMap<String, Object>(SOURCE_NAMES.length);
		
		if (newIsLiveConnection != isLiveConnection){
			isLiveConnection = newIsLiveConnection;
			//Add to map
			changedStateMap.put(IS_LIVE_CONNECTION, newIsLiveConnection);
		}
		
		if (!newConnectionType.equals(connectionType)){
			connectionType = newConnectionType;
			//Add to map 
			changedStateMap.put(CONNECTION_TYPE, newConnectionType);
		}
		
        if (newIsClassHistogramAvailable != isClassHistogramAvailable) {
            isClassHistogramAvailable = newIsClassHistogramAvailable;
            changedStateMap.put(IS_CLASS_HISTOGRAM_AVAILABLE, newIsClassHistogramAvailable);
        }
		
		// Computed from the fields just updated, so it reflects the new connection type and
		// liveness.
		newCanDoClassHistogram = (isClassHistogramAvailable && isLiveConnection && ((connectionType
				.equalsIgnoreCase("JMX")) || (connectionType.equalsIgnoreCase("MQTT")) || (connectionType.equalsIgnoreCase("BLUEMIX")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if (newCanDoClassHistogram != canDoClassHistogram){
			canDoClassHistogram = newCanDoClassHistogram;
			changedStateMap.put(CAN_DO_CLASS_HISTOGRAM, newCanDoClassHistogram);
		}
		// No event is fired when nothing changed.
		if (changedStateMap.size() > 0){
			//Inform anyone interested about the change
			fireSourceChanged(0, changedStateMap);
		}
	}
}
