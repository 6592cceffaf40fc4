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
import org.eclipse.ui.ISources;

/**
 * This class is the source provider for variables used to control some of the widgets on the GUI
 * consisting of variables needed to control the enablement of some of the widgets on the GUI
 * 
 */
@SuppressWarnings("rawtypes")
public class HealthCenterSourceProvider extends AbstractSourceProvider implements DataListener {

	// the name of the main connection type of this data
	public final static String CONNECTION_TYPE = "com.ibm.java.diagnostics.healthcenter.gui.connection.type"; //$NON-NLS-1$
	// is the data currently being delivered from the current connection alive
	public final static String IS_LIVE_CONNECTION = "com.ibm.java.diagnostics.healthcenter.gui.isLiveConnection"; //$NON-NLS-1$
	// are class histograms being produced by the data stream
	public final static String IS_CLASS_HISTOGRAM_AVAILABLE = "com.ibm.java.diagnostics.healthcenter.gui.classHistogramAvailable"; //$NON-NLS-1$
	// is it possible to directly control the collection of class histograms
	public final static String CAN_DO_CLASS_HISTOGRAM = "com.ibm.java.diagnostics.healthcenter.gui.canDoClassHistogram"; //$NON-NLS-1$

	// this array has to be kept in sync with the contents of the IDs above
	private final static String[] SOURCE_NAMES = { CONNECTION_TYPE, IS_LIVE_CONNECTION, IS_CLASS_HISTOGRAM_AVAILABLE, CAN_DO_CLASS_HISTOGRAM };

	// default value if there is no connection
	private final static String NO_CONNECTION = "NONE"; //$NON-NLS-1$

	// the type of the connection
	private String connectionType;
	// is this connection currently alive
	private boolean isLiveConnection;
	// are histograms being produced by the data stream
	private boolean isClassHistogramAvailable;
	// can we directly control the generation of histograms via the GUI
	private boolean canDoClassHistogram;

	/**
	 * Registers this provider as a data listener and derives the initial state from the current
	 * data.
	 */
	public HealthCenterSourceProvider() {
		super();
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(this);
		updateConnectionVariables(data);
	}

	@Override
	public void dispose() {
		// Unregisters the listener added in the constructor so no updates arrive after disposal.
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		marshaller.removeDataListener(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	@Override
	public String[] getProvidedSourceNames() {
		// A copy is returned, so callers cannot change the shared array.
		return SOURCE_NAMES.clone();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	@Override
	public Map getCurrentState() {
		// The initial capacity of 1 is only a hint; the map grows to hold all four entries.
		Map map = new HashMap(1);
		map.put(CONNECTION_TYPE, connectionType);
		map.put(IS_LIVE_CONNECTION, isLiveConnection);
		map.put(IS_CLASS_HISTOGRAM_AVAILABLE, isClassHistogramAvailable);
		map.put(CAN_DO_CLASS_HISTOGRAM, canDoClassHistogram);
		return map;
	}

	@Override
	public void dataChanged(DataChangedEvent event) {
		Data data = event.getData();
		updateConnectionVariables(data);
	}

	/**
	 * Figure out if we are attached to a connection and if so examine the external connection data in the data stream to extract the connection type. Also figure out whether class histograms
	 * are available and whether they can be controlled over the current connection
	 * 
	 * @param data
	 */
	private void updateConnectionVariables(Data data) {
		// establish the defaults
		String newConnectionType = NO_CONNECTION;
		boolean newIsLiveConnection = false;
		boolean newIsClassHistogramAvailable = false;
		boolean newCanDoClassHistogram = false;

		// we may have been invoked when the root data is not set, it should be
		// |JVMData|
		if (data instanceof JVMData) {
			// now see if there is a connection
			Data cData = data.getTopLevelData(JVMLabels.CONNECTION);
			if (cData instanceof ConnectionData) {
				ConnectionData acData = (ConnectionData) cData;
				ConnectionType connectionType = acData.getConnectionType();
				// The enum constant name is stored; the JMX, MQTT and BLUEMIX tests further down
				// compare against it.
				newConnectionType = connectionType.name();
				newIsLiveConnection = acData.isConnectionAlive();
			}
			// retrieve the configuration information from the remote JVM
			Data sourceConfig = data.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				// retrieve the configuration of the class histogram source
				Data subsystem = sourceConfig.getData("ClassHistogramSource configuration");
				if (subsystem != null) {
					// prefer the class histogram capability entry
					// otherwise fall back to the class histogram source configuration entry
					Data classesConfig = null;
					if (subsystem != null) {
						classesConfig = subsystem.getData("capability.class.histogram");
						if (classesConfig == null) {
							classesConfig = subsystem.getData("ClassHistogramSource configuration");
						}
					}
					if (classesConfig != null) {
						newIsClassHistogramAvailable = classesConfig.isEnabled();
					}
				}
			}
		}
		
		// Only values that differ from the stored state are added, so listeners get just the
		// changes.
		Map<String, Object> changedStateMap = new HashMap<String, Object>(SOURCE_NAMES.length);
		
		if (newIsLiveConnection != isLiveConnection) {
			isLiveConnection = newIsLiveConnection;
			changedStateMap.put(IS_LIVE_CONNECTION, newIsLiveConnection);
		}

		// record a change of connection type
		if (!newConnectionType.equals(connectionType)) {
			connectionType = newConnectionType;
			changedStateMap.put(CONNECTION_TYPE, newConnectionType);
		}
		
		// record a change of class histogram availability
		if (newIsClassHistogramAvailable!=isClassHistogramAvailable) {
			isClassHistogramAvailable = newIsClassHistogramAvailable;
			changedStateMap.put(IS_CLASS_HISTOGRAM_AVAILABLE, newIsClassHistogramAvailable);
		}
		
		// Computed from the fields already updated above; class histograms can only be controlled
		// over a live JMX, MQTT or BLUEMIX connection, with the type matched ignoring case.
		newCanDoClassHistogram = isClassHistogramAvailable&&isLiveConnection&&(connectionType.equalsIgnoreCase("JMX")||connectionType.equalsIgnoreCase("MQTT")||connectionType.equalsIgnoreCase("BLUEMIX"));
		if (newCanDoClassHistogram!=canDoClassHistogram) {
			canDoClassHistogram = newCanDoClassHistogram;
			changedStateMap.put(CAN_DO_CLASS_HISTOGRAM, newCanDoClassHistogram);
		}

		// No event is fired when nothing has changed.
		if (changedStateMap.size() > 0) {
			fireSourceChanged(ISources.WORKBENCH, changedStateMap);
		}
	}

}
