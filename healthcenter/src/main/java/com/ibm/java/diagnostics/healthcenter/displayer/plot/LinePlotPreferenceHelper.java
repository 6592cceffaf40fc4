package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.prefs.Preferences;

public class LinePlotPreferenceHelper extends PreferencesHelper {


	public static final String LINE_THICKNESS = "LinePlotPreferenceHelper.classLineThickness"; //$NON-NLS-1$

	public static final String DRAW_LEGEND = "LinePlotPreferenceHelper.classDrawLegend"; //$NON-NLS-1$

	public static final String LEGEND_POSITION = "LinePlotPreferenceHelper.classLegendPosition"; //$NON-NLS-1$

	public static final String PAD_PLOTS = "LinePlotPreferenceHelper.classPadPlots"; //$NON-NLS-1$

	public static final String POINT_SENSITIVITY_RADIUS = "LinePlotPreferenceHelper.class.CursorFuzziness"; //$NON-NLS-1$


	public LinePlotPreferenceHelper() {
		super();

		instantiatePreferences();
		
		// A stored thickness of -1 is the sentinel for "never initialised"; defaults always store
		// 1, so a real value never collides with it.
		if (preferences.getInt(LINE_THICKNESS, -1) == -1) {
			// preferences have not been initialised
			initializeDefaultPreferences();
		}
	}


	protected Preferences instantiatePreferences() {
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}
	

	/**
	 * Returns the line thickness
	 * 
	 * @return int the line thickness
	 */
	public int getLineThickness() {
		// The fallback values here mirror the defaults written below; keep them equal so an unset
		// key reads the same as a defaulted one.
		return preferences.getInt(LINE_THICKNESS, 1);
	}

	/**
	 * Returns if the legend should be drawn
	 * 
	 * @return boolean true is the legend should be drawn, false otherwise
	 */
	public boolean getDrawLegend() {
		return preferences.getBoolean(DRAW_LEGEND, true);
	}

	/**
	 * Returns the legend position
	 * 
	 * @return int the legend position
	 */
	public int getLegendPosition() {
		return preferences.getInt(LEGEND_POSITION, 0);
	}
	
	/**
	 * Returns the cursor fuzziness
	 * 
	 * @return int the cursor fuzziness
	 */
	public int getCursorFuzziness() {
		// Fixed at 10 and never read from POINT_SENSITIVITY_RADIUS, so changing the stored
		// preference has no effect here.
		return 10;
	}
	
	/**
	 * Returns if the plots should be padded
	 * 
	 * @return boolean true is the plots should be padded, false otherwise
	 */
	public boolean getPadPlots() {
		return preferences.getBoolean(PAD_PLOTS, true);
	}

	/**
	 * Writes the same defaults as initializeDefaultPreferences but into a caller-supplied node, so
	 * the two lists must stay in step.
	 */
	public static void initializeDefaults(Preferences preferences) {
		preferences.putBoolean(DRAW_LEGEND, true);
		preferences.putInt(LINE_THICKNESS, 1);
		preferences.putBoolean(PAD_PLOTS, true);
		preferences.putInt(LEGEND_POSITION, 0);
		preferences.putInt(POINT_SENSITIVITY_RADIUS, 10);
	}
	
	
	@Override
	public void initializeDefaultPreferences() {
		preferences.putBoolean(DRAW_LEGEND, true);
		preferences.putInt(LINE_THICKNESS, 1);
		preferences.putBoolean(PAD_PLOTS, true);
		preferences.putInt(LEGEND_POSITION, 0);
		preferences.putInt(POINT_SENSITIVITY_RADIUS, 10);

	}

}
