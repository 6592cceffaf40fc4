/*
 * Gives each thread label a colour from a list of colours held in the core displayer preferences.
 * A constructor call seeds defaults when the marker key is missing, reads the colour count, loads
 * the label order once into a static list shared by every instance, and converts each stored
 * colour string to an RGB. getColour appends unseen labels to that list, so a label keeps the
 * colour tied to where it was first seen. Positions past the end of the colour list wrap around.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;

/**
 * Assigns a preference-backed colour to each thread label.
 *
 */
public class ThreadColours extends PreferencesHelper {
	private static final String COLOUR_MAPPINGS = "COLOUR_MAPPINGS"; //$NON-NLS-1$
	private static final int DARK = 175;
	/**
	 * Static and filled only on the first construction, so later instances reuse the same label
	 * order.
	 */
	private static List<String> fields;
	private RGB [] colours;
	private static final String COLOURS_PREFERENCE = "Colours";
	/**
	 * Must not exceed MAX_COLOURS, since colour names are precomputed only for indexes below it.
	 */
	public static final String NUM_COLOURS = "NumColours";
	public static final int MAX_COLOURS = 50;
	/**
	 * Names such as "Colours0" are built once so preferenceName does no string concatenation per
	 * lookup.
	 */
	private static final String [] NAMES = new String[MAX_COLOURS];
	
	static {
		for (int i = 0 ; i < NAMES.length ; i++) {
			NAMES[i] = constructPreferenceName(i);
		}
	}
	
	private static final RGB [] DEFAULT_COLOUR_DEFINITIONS  = new RGB[] {
		new RGB(0, DARK, DARK),
		new RGB(255, 0, 0),
		new RGB(0, 0, 255),
		new RGB (50, 175, 50),
		new RGB(165, 42, 42),
		new RGB(30, 144, 255),
		new RGB(173, 216, 230),
		new RGB(255, 0, 255),
		new RGB(255, 192, 203),
		new RGB(255, 165, 0)
	};
	
	public ThreadColours() {
		// The marker key is absent until initializeDefaultPreferences writes 100, so defaults are
		// seeded once per preference store.
		if (preferences.getInt("defaultPreference", -1) == -1) {
			initializeDefaultPreferences();
		}
		// The fallback is MAX_COLOURS, but seeded defaults store 10.
		int numColours =preferences.getInt(NUM_COLOURS, MAX_COLOURS); 
		colours = new RGB[numColours];
		if (fields == null) {
			String mappings = preferences.get(COLOUR_MAPPINGS, new String());
			Object object = SmartPreferences.unserialize(mappings);
			fields = (ArrayList<String>)object;
			if (fields == null) {
				fields = new ArrayList<String>();
			}
		}
		initialiseResources();
	}
	

	
	protected Preferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}
	
	private void initialiseResources() {
		for (int i = 0 ; i < colours.length ; i++) {
			colours[i] = StringConverter.asRGB(preferences.get(preferenceName(i), null));
		}
	}
	
	
	/**
	 * For example, with 10 colours the label at index 12 gets colours[2], the same as index 2.
	 */
	public RGB getColour(String label) {
		if (!fields.contains(label)) {
			fields.add(label);
		}
		int position = fields.indexOf(label);
		return colours[position % colours.length];
	}
	
	public static String preferenceName(int i) {
		return NAMES[i];
	}
	
	private static String constructPreferenceName(int i) {
		return COLOURS_PREFERENCE + i;
	}
	
	
	/**
	 * Fills all 50 slots by cycling the 10 built-in colours, so slot 13 takes definition 3 while
	 * only the first 10 are in use by default.
	 */
	public static void initializeDefaults(Preferences prefs) {
		prefs.putInt(NUM_COLOURS, 10);
		for (int i = 0 ; i < MAX_COLOURS ; i++) {
			String colour = StringConverter.asString(DEFAULT_COLOUR_DEFINITIONS[i %DEFAULT_COLOUR_DEFINITIONS.length]);
			prefs.put(preferenceName(i), colour);
		}
	}
	
	
	/**
	 * Sets the marker first, then the same values as initializeDefaults, so the constructor does
	 * not seed again.
	 */
	public void initializeDefaultPreferences() {
		preferences.putInt("defaultPreference", 100);
		preferences.putInt(NUM_COLOURS, 10);
		for (int i = 0 ; i < MAX_COLOURS ; i++) {
			String colour = StringConverter.asString(DEFAULT_COLOUR_DEFINITIONS[i %DEFAULT_COLOUR_DEFINITIONS.length]);
			preferences.put(preferenceName(i), colour);
		}
	}
}
