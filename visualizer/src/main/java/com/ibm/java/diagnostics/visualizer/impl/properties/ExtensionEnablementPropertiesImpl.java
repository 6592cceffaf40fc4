/*
 * Keeps the set of enabled extension names for one extension registry, cached in memory and stored
 * in SmartPreferences as one bracketed, comma-separated string under a key built from the
 * registry's class name. Each change rewrites the stored string, and the constructor loads the
 * cache and registers the object as an import listener so an imported preferences file reloads it.
 * Two lazily created shared instances serve the parser and post-processor registries.
 */
package com.ibm.java.diagnostics.visualizer.impl.properties;

import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.extensions.GCAndMemoryVisualizerExtensionRegistry;
import com.ibm.java.diagnostics.visualizer.impl.extensions.ParserRegistry;
import com.ibm.java.diagnostics.visualizer.impl.extensions.PostProcessorRegistry;
import com.ibm.java.diagnostics.visualizer.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ExtensionEnablementPropertiesImpl implements
		ExtensionEnablementProperties, PreferencesImportListener {

	/**
	 * Splits on any of '[', ',', ' ' or ']', so a name containing one of these characters does not
	 * come back whole from destringify.
	 */
	private static final String SPLITTING_REGEX = "[\\[, \\]]";
	private static final String COMMA = ", ";
	private static final String CLOSE_BRACKET = "]";
	private static final String OPEN_BRACE = "[";
	private static final String KEY_VERSION = ".v1";
	private Set extensionEnablements = null;
	protected static final String CLASS = "class";
	private SmartPreferences preferences;
	private String key;
	private static ExtensionEnablementProperties parserEnablementProperties = null;
	private static ExtensionEnablementProperties postprocessorEnablementProperties = null;
	
	public static ExtensionEnablementProperties getParserEnablementProperties(){
		if(parserEnablementProperties == null){
			GCAndMemoryVisualizerExtensionRegistry registry = ParserRegistry.getInstance();
			parserEnablementProperties = new ExtensionEnablementPropertiesImpl(registry);
		}
		return parserEnablementProperties;
	}
	
	public static ExtensionEnablementProperties getPostprocessorEnablementProperties(){
		if(postprocessorEnablementProperties == null){
			GCAndMemoryVisualizerExtensionRegistry registry = PostProcessorRegistry.getInstance();
			postprocessorEnablementProperties = new ExtensionEnablementPropertiesImpl(registry);
		}
		return postprocessorEnablementProperties;
	}
	
	/**
	 * Writes the default enablements for both registries, overwriting any stored choice; existing
	 * instances keep their cached set until they refresh.
	 */
	public static void initializeDefaults(SmartPreferences preferences){
		initializeDefaults(preferences, ParserRegistry.getInstance());
		initializeDefaults(preferences, PostProcessorRegistry.getInstance());
	}
	
	public ExtensionEnablementPropertiesImpl(GCAndMemoryVisualizerExtensionRegistry extensionRegistry) {
		this(extensionRegistry, GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences());
	}
	
	public ExtensionEnablementPropertiesImpl(GCAndMemoryVisualizerExtensionRegistry extensionRegistry, SmartPreferences preferences) {
		this.key = constructKey(extensionRegistry);
		this.preferences = preferences;;
		refreshFromPreferences();
		this.preferences.addPreferenceListener(this);
	}

	private void refreshFromPreferences() {
		String stringEnablements = this.preferences.getString(key);
		extensionEnablements = destringify(stringEnablements);
	}
	
	/**
	 * For a registry of class x.Y the key is "x.Y.v1"; a null registry gives a null key.
	 */
	private static String constructKey(GCAndMemoryVisualizerExtensionRegistry extensionRegistry) {
		
		if (extensionRegistry != null ){
			StringBuilder keyBuilder = new StringBuilder();
			keyBuilder.append(extensionRegistry.getClass().getName());
			keyBuilder.append(KEY_VERSION);
			return keyBuilder.toString();
		}
		else {
			return null;
		}
	}

	
	/**
	 * For a set holding a and b this gives "[a, b]" in the set's iteration order; an empty set
	 * gives "[]".
	 */
	protected static String stringify(Set stringify) {
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(OPEN_BRACE);
		Iterator i = stringify.iterator();
		
		while (i.hasNext()) {
			Object nextString = i.next();
			stringBuffer.append(nextString);
			if (i.hasNext()) {
				stringBuffer.append(COMMA);
			}
		}
		
		stringBuffer.append(CLOSE_BRACKET);
		return stringBuffer.toString();
	}
	

	/**
	 * Tracing "[a, b]": splitting yields "", "a", "", "b", and only non-empty pieces are kept,
	 * giving {a, b}; an empty input, as for a missing key, gives an empty set, so nothing is
	 * enabled until defaults are written.
	 */
	protected Set destringify(String stringOfStrings) {
		
		Set destringify = new HashSet();
		
		if (stringOfStrings.length() > 0){
			String[] split = stringOfStrings.split(SPLITTING_REGEX);
			
			for (int i = 0; i < split.length; i++) {
				String trimmed = (split[(i)]).trim();
					if (trimmed.length() > 0){
						destringify.add(trimmed);
					}
			}
		}
		
		return destringify;
	}

	/**
	 * The set is changed first and then written back whole, so memory and storage agree after each
	 * call; adding a name already present rewrites the same string.
	 */
	public void enableExtension(String name) {
		extensionEnablements.add(name);
		updatePreferences();
	}
	
	public void disableExtension(String name) {
		extensionEnablements.remove(name);
		updatePreferences();
	}
	
	public boolean isExtensionEnabled(String name) {
		return extensionEnablements.contains(name);
	}
	
	private void updatePreferences(){
		
		if (preferences!=null){
			String intoString = stringify(extensionEnablements);
			preferences.setValue(key, intoString);
		}
	}

	/**
	 * Reloads the cached set after an import.
	 */
	@Override
	public void preferenceChange() {
		refreshFromPreferences();
	}
	
	public void addPreferencesListener(PreferencesImportListener absorber) {
		this.preferences.addPreferenceListener(absorber);
	}

	/**
	 * Enables every name the registry reports by storing them all under the registry's key;
	 * repeated names collapse into one entry in the set.
	 */
	public static void initializeDefaults( SmartPreferences preferences,
			GCAndMemoryVisualizerExtensionRegistry extensionRegistry) {

		Set defaultEnablements = new HashSet();
		
		final String[] names = extensionRegistry.getNames();
		
		for (String name : names) {
			defaultEnablements.add(name);
		}
		
		String stringDefaultEnablements = stringify(defaultEnablements);
		
		preferences.setValue(constructKey(extensionRegistry), stringDefaultEnablements);
	}

	/**
	 * Unlike the static form, also reloads this instance's cache so it sees the defaults just
	 * written.
	 */
	public void initializeDefaults(
			GCAndMemoryVisualizerExtensionRegistry extensionRegistry) {
		initializeDefaults(preferences, extensionRegistry);
		refreshFromPreferences();
	}

}
