/*
 * Reads line plot settings from the preference store supplied by
 * CoreDisplayersPreferenceInitalizer, with a default in each getter. The constructor writes the
 * default values when LINE_THICKNESS is absent, using -1 as the marker.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.CoreDisplayersPreferenceInitalizer;

import java.util.prefs.Preferences;

public class LinePlotPreferenceHelper extends PreferencesHelper
{
	public static final String LINE_THICKNESS = "LinePlotPreferenceHelper.classLineThickness"; //$NON-NLS-1$
	public static final String DRAW_LEGEND = "LinePlotPreferenceHelper.classDrawLegend"; //$NON-NLS-1$
	public static final String LEGEND_POSITION = "LinePlotPreferenceHelper.classLegendPosition"; //$NON-NLS-1$

	public static final String PAD_PLOTS = "LinePlotPreferenceHelper.classPadPlots"; //$NON-NLS-1$
	public static final String POINT_SENSITIVITY_RADIUS = "LinePlotPreferenceHelper.class.CursorFuzziness"; //$NON-NLS-1$


	public LinePlotPreferenceHelper()
	{
		instantiatePreferences();
		// The check rests on this one key; if it is missing, all five defaults are written,
		// replacing any other values stored under those keys.
		if (preferences.getInt(LINE_THICKNESS, -1) == -1)
		{
			initializeDefaultPreferences();
		}
	}

	@Override
	protected Preferences instantiatePreferences()
	{
		return CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}

	public int getLineThickness()
	{
		return preferences.getInt(LINE_THICKNESS, 1);
	}

	public boolean getDrawLegend()
	{
		return preferences.getBoolean(DRAW_LEGEND, true);
	}

	public int getLegendPosition()
	{
		return preferences.getInt(LEGEND_POSITION, 0);
	}


	/**
	 * Returns a fixed 10 pixels, which PointConverter uses as its largest search radius around the
	 * cursor.
	 */
	public int getCursorFuzziness()
	{
		return 10;
	}
	
	public boolean getPadPlots()
	{
		return preferences.getBoolean(PAD_PLOTS, true);
	}

	/**
	 * Writes the same defaults as initializeDefaultPreferences into a given store, so the two must
	 * be kept in step.
	 */
	public static void initializeDefaults(Preferences store)
	{
		store.putBoolean(DRAW_LEGEND, true);
		store.putInt(LINE_THICKNESS, 1);

		store.putBoolean(PAD_PLOTS, true);
		store.putInt(LEGEND_POSITION, 0);
		store.putInt(POINT_SENSITIVITY_RADIUS, 10);
	}

	@Override
	public void initializeDefaultPreferences()
	{
		preferences.putBoolean(DRAW_LEGEND, true);
		preferences.putInt(LINE_THICKNESS, 1);

		preferences.putBoolean(PAD_PLOTS, true);
		preferences.putInt(LEGEND_POSITION, 0);
		preferences.putInt(POINT_SENSITIVITY_RADIUS, 10);
	}
}
