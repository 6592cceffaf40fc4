package com.ibm.java.diagnostics.visualizer.coredisplayers;

import com.ibm.java.diagnostics.visualizer.display.DisplayerRegistry;
import com.ibm.java.diagnostics.visualizer.displayer.html.HTMLReportPreferencesHelper;
import com.ibm.java.diagnostics.visualizer.displayer.plot.LinePlotPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.displayer.tabbed.TabbedDataPreferenceHelper;
import com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.ExtensionEnablementPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;

/**
 * Class which initialises the core displayers for the extensions.
 * This is an extension of the GCAndMemoryVisualizerPreferenceInitializer which just redefines the nodeName. 
 *
 */
public class CoreDisplayersPreferenceInitalizer extends GCAndMemoryVisualizerPreferenceInitializer {

	/**
	 * Single instance of this class. 
	 */
	private static CoreDisplayersPreferenceInitalizer instance = null;

	/**
	 * Node name specific to this preference initializer. 
	 */
	private static final String NODE_NAME = "com/ibm/java/diagnostics/visualizer/prefs/coredisplayers"; //$NON-NLS-1$

	/**
	 * Properties representing the displayer extensions enablement (present/absent & enabled/disabled)
	 */
	private ExtensionEnablementPropertiesImpl displayerEnablementProperties;
	
	/**
	 * Created here only if the constructor has not already built it from the default preferences.
	 */
	public ExtensionEnablementProperties getDisplayerEnablementProperties() {
		if (displayerEnablementProperties == null) {
			displayerEnablementProperties = new ExtensionEnablementPropertiesImpl(DisplayerRegistry.getInstance());
		}
		return displayerEnablementProperties;
	}
	
	/**
	 * Constructor defined as being private as class will only ever be initialised here.
	 * Initialises the defaults of these preferences.  
	 */
	private CoreDisplayersPreferenceInitalizer() {
		super();
		// Defaults are written during construction, so getInstance never hands out an instance
		// whose defaults are unset.
		initializeDefaultPreferences();
	}

	/**
	 * Initialises the defaults for all sets of preferences for the extensions.
	 */
	private void initializeDefaultPreferences() {
		SmartPreferences prefs = this.getDefaultPreferences();
		displayerEnablementProperties = new ExtensionEnablementPropertiesImpl(DisplayerRegistry.getInstance(), prefs);
		// The line plot thickness key acts as a marker: -1 means no defaults were written yet, so
		// every helper's defaults are written together; otherwise existing values are kept.
		if (prefs.getInt("LinePlotPreferenceHelperLineThickness") == -1) {
			HTMLReportPreferencesHelper.initializeDefaults(prefs);		
			LinePlotPreferenceHelper.initializeDefaults(prefs);		
			TabbedDataPreferenceHelper.initializeDefaults(prefs);		
			DisplayerPreferenceHelper.initializeDefaults(prefs);		
			displayerEnablementProperties.initializeDefaults(DisplayerRegistry.getInstance());
		}
	}

	/**
	 * Gets the single instance of this class.
	 * 
	 * @return the static instance
	 */
	public static CoreDisplayersPreferenceInitalizer getInstance(){

		// Created on first call; construction also writes the default preferences.
		if ( instance == null ) {

			instance = new CoreDisplayersPreferenceInitalizer();
		}

		return instance;
	}

	/**
	 * Return the name of the node for these preferences. 
	 * 
	 * @return the name
	 */
	protected String getNodeName() {
		// A separate node keeps these preferences apart from those of the parent initializer.
		return NODE_NAME;
	}
}//CoreDisplayersPreferenceInitalizer
