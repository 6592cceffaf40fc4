package com.ibm.java.diagnostics.healthcenter.colours;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

public class Colours extends PreferencesHelper{
	

	private static final String COLOUR_MAPPINGS = "COLOUR_MAPPINGS"; //$NON-NLS-1$
	private static final String LINESTYLE_MAPPINGS = "LINESTYLE_MAPPINGS"; //$NON-NLS-1$
	private static final int DARK = 175;
	
	private static final int lightGrey = 220;
	private static final int darkGrey = 120;
	private final boolean isHighContrastMode;

	/** device the colour resources are allocated on */
	private Device display;
	
	/** Mapping of ids to lines */
	private static List<String> fields = null;	
	
	private Color[] colours;
	private Color alternateTickColour;
	private Color alternateLabelColour;
	
	/** node in preferences for the colours */
	private static final String COLOURS_PREFERENCE = "Colours"; //$NON-NLS-1$
	public static final String NUM_COLOURS = "NumColours"; //$NON-NLS-1$
	
	private static final String EMPTY_STRING = ""; //$NON-NLS-1$
	
	public static final int MAX_COLOURS = 20;
	public static final int MIN_COLOURS = 1;
	
	private static final String[] NAMES = new String[MAX_COLOURS];
	
	static {
		for (int i = 0; i < NAMES.length; i++){
			NAMES[i] = constructPreferenceName(i);
		}
	}
	
	private static final RGB[] DEFAULT_COLOUR_DEFINITIONS = new RGB[] {
		new RGB(0, DARK, DARK),
		new RGB(255, 0, 0),
		new RGB(0, 0, 255),
		new RGB(50, DARK, 50),
		new RGB(165, 42, 42),
		new RGB(30, 144, 255),
		new RGB(173, 216, 230),
		new RGB(255, 0, 255),
		new RGB(255, 192, 203),
		new RGB(255, 165, 0),
		
	};
	
	
	/**
	 * @param display the device to allocate the colours on
	 */
	public Colours(Device display) {
		//check if initialized
		if (preferences.getInt(NUM_COLOURS, -1) == -1){
			initializeDefaultPreferences();
		}
		
		// NUM_COLOURS sizes the palette, so it must stay between MIN_COLOURS and MAX_COLOURS. Only
		// names 0..MAX_COLOURS-1 exist, so a larger stored count runs past the end of NAMES.
		int numColours = preferences.getInt(NUM_COLOURS, MAX_COLOURS);
		
		colours = new org.eclipse.swt.graphics.Color[numColours];

		this.display = display;
		// The third HSB component is brightness, from 0 to 1. A list background below 0.4, for
		// example black at 0.0, is treated as a dark theme.
		float brightness = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND)
				.getRGB().getHSB()[2];
		if (brightness < 0.4) {
			isHighContrastMode = true;
		} else {
			isHighContrastMode = false;
		}

		//read out the fields
		if (fields == null) {
			// The series-to-colour list is static and loaded only once. Every instance shares it,
			// so one id keeps the same colour across charts for the life of the JVM.
			Object object = SmartPreferences.unserialize(preferences
					.get(COLOUR_MAPPINGS, EMPTY_STRING));
			fields = (ArrayList<String>) object;
			if (fields == null) {
				fields = new ArrayList<String>();
			}
		}
		
		initialiseResources(display);
	}

	protected Preferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}
	
	private void initialiseResources(Device display) {
		//read out the values from the preferences
		for (int i = 0; i < colours.length; i++){
			String pref = preferences.get(preferenceName(i),EMPTY_STRING);
			// Every index below numColours needs a stored value. initializeDefaultPreferences
			// writes all MAX_COLOURS entries for that reason.
			RGB rgb = StringConverter.asRGB(pref);
			colours[i] = new Color(display, rgb);
		}	
		
		// These two greys are allocated here and must be disposed in disposeOfResources. Without
		// that the device leaks them each time it changes.
		alternateTickColour = new Color (display, lightGrey, lightGrey, lightGrey);
		alternateLabelColour = new Color (display, darkGrey, darkGrey, darkGrey);
	}

	public void adjustLineColourAndStyle(GC gc, String expandedId) {
		if (expandedId != null) {
			Color colour = getColour(expandedId);
			gc.setForeground(colour);
			gc.setAlpha(255);
		}
	}
	
	public void adjustLineColourAndStyle(GC gc, int colorValue) {
		Color colour = display.getSystemColor(colorValue);
		gc.setForeground(colour);
		gc.setAlpha(255);
	}

	/**
	 * Retrieve colour for a data series
	 * @param expandedId the data series id
	 * @return the colour
	 */
	private Color getColour(String expandedId) {
		
		// Each unseen id is appended and never removed, so the list only grows. It is an ArrayList
		// with no locking, so callers must stay on one thread.
		if (!fields.contains(expandedId)) {
			fields.add(expandedId);
		}

		int i = fields.indexOf(expandedId);
		// Ids get colours in the order they are first seen, wrapping round the palette. With 10
		// colours the eleventh id, index 10, reuses colours[0].
		return colours[i % colours.length];
	}

	public Color getAxisColour() {
		return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
	}
	
	public Color getBackgroundColour() {
		return display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
	}
	
	/**
	 * @return the colour to be used for ticks on the graph axis
	 */
	public Color getTicksColour() {
		if (!isHighContrastMode) {
			return display.getSystemColor(SWT.COLOR_GRAY);
		} else {
			return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
	}

	
	/**
	 * @return the colour to be used for alternate ticks on the graph axis
	 */
	public Color getAlternateTicksColour() {
		if (!isHighContrastMode) {
			return alternateTickColour;
		} else {
			return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
	}

	/**
	 * @return the colour to be used for alternate axis tick labels
	 */
	public Color getAlternateLabelsColour() {
		if (!isHighContrastMode) {
			return alternateLabelColour;
		} else {
			return display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		}
	}

	/**
	 * Store the device if it has changed
	 * @param device the new/current device
	 */
	public void refreshDevice(Device device) {
		// This is an identity check, so only a different Device object causes the reallocation.
		// Colours made on the old device are freed before new ones are built.
		if (display != device){
			this.display = device;
			//see if we need to re-compute anything
			disposeOfResources();
			initialiseResources(device);
		}
	}
	
	public void dispose() {
		disposeOfResources();
	}
	
	private void disposeOfResources(){
		for (int i = 0; i < colours.length; i++){
			colours[i].dispose();
		}
		alternateTickColour.dispose();
		alternateLabelColour.dispose();
	}

	public static String preferenceName(int i) {
		return NAMES[i];
	}
	
	private static String constructPreferenceName(int i) {
		return COLOURS_PREFERENCE + i;
	}

	/**
	 * All MAX_COLOURS slots are written by cycling the 10 defaults, so slot 10 repeats slot 0.
	 * That keeps raising NUM_COLOURS up to MAX_COLOURS from reading an empty preference.
	 */
	public static void initializeDefaults(Preferences preferences) {
		//up to 10 default colours
		//what's originally shown will be up to length, but the rest will be available up to MAX_COLOURS
		preferences.putInt(NUM_COLOURS, 10); //default 10
		for (int i = 0; i < MAX_COLOURS; i++){
			String val = StringConverter.asString(DEFAULT_COLOUR_DEFINITIONS[i % DEFAULT_COLOUR_DEFINITIONS.length]);
			preferences.put(preferenceName(i), val);
		}
		
		preferences.put(COLOUR_MAPPINGS, SmartPreferences.serialize(new ArrayList<String>()));
		preferences.put(LINESTYLE_MAPPINGS, SmartPreferences.serialize(new ArrayList<String>()));
		
	}

	/**
	 * @return the colour to be used for labels/text where these should be less prominent
	 */
	public Color getGreyTextColour() {
		return getAlternateLabelsColour();
	}

	/**
	 * This writes the same defaults as initializeDefaults, but into this helper's own preferences.
	 * The constructor calls it when NUM_COLOURS is still unset.
	 */
	public void initializeDefaultPreferences() {
		preferences.putInt(NUM_COLOURS, 10); //default 10
		for (int i = 0; i < MAX_COLOURS; i++){
			String val = StringConverter.asString(DEFAULT_COLOUR_DEFINITIONS[i % DEFAULT_COLOUR_DEFINITIONS.length]);
			preferences.put(preferenceName(i), val);
		}
		
		preferences.put(COLOUR_MAPPINGS, SmartPreferences.serialize(new ArrayList<String>()));
		preferences.put(LINESTYLE_MAPPINGS, SmartPreferences.serialize(new ArrayList<String>()));
		
	}

}
