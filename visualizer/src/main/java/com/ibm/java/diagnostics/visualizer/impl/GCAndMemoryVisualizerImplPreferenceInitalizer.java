/*
 * Registers the default preference values for this implementation's node, computing them eagerly
 * when the initializer is first created. getInstance lazily builds one instance, and its
 * constructor runs initializeDefaultPreferences. That method hands a single defaults store to the
 * tuple, structured and unstructured ID display helpers, the extension enablement helper and the
 * source helper, and each writes its own defaults into it.
 */
package com.ibm.java.diagnostics.visualizer.impl;

import com.ibm.java.diagnostics.visualizer.impl.preferences.GCAndMemoryVisualizerPreferenceInitializer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.ExtensionEnablementPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.StructuredIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.TupleIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.properties.ids.UnstructuredIDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.SourcePreferenceHelper;

public class GCAndMemoryVisualizerImplPreferenceInitalizer extends GCAndMemoryVisualizerPreferenceInitializer {

  private static GCAndMemoryVisualizerPreferenceInitializer instance = null;

  public static GCAndMemoryVisualizerPreferenceInitializer getInstance() {
    if (instance == null) {
      instance = new GCAndMemoryVisualizerImplPreferenceInitalizer();
    }
    return instance;
  }

  /**
   * Slash-separated path of the node these defaults belong to, returned by getNodeName.
   */
  private static final String NODE_NAME = "com/ibm/java/diagnostics/visualizer/prefs/impl";

  public GCAndMemoryVisualizerImplPreferenceInitalizer() {
    super();
    initializeDefaultPreferences();
  }

  public void initializeDefaultPreferences() {
    // The buffer-size key works as a sentinel: the defaults are written only while it still reads
    // -1, so a repeat call after it holds another default writes nothing again.
    SmartPreferences defaults = getDefaultPreferences();

    // we're using this preference to trigger initialization of all our defaults.
    if (defaults.getInt("SourcePreferenceHelperBufferSize") == -1) {
      // initialize the property defaults

      TupleIDsToDisplayPropertiesImpl.initializeDefaults(defaults);
      StructuredIDsToDisplayPropertiesImpl.initializeDefaults(defaults);
      UnstructuredIDsToDisplayPropertiesImpl.initializeDefaults(defaults);
      ExtensionEnablementPropertiesImpl.initializeDefaults(defaults);

      // initialize the source preference defaults
      SourcePreferenceHelper.initializeDefaults(defaults);
    }
  }

  @Override
  protected String getNodeName() {
    return NODE_NAME;
  }

}
