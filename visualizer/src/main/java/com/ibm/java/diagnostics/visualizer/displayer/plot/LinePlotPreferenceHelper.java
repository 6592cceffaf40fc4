package com.ibm.java.diagnostics.visualizer.displayer.plot;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import org.eclipse.swt.SWT;

/**
 * Reads line plot settings from the shared preference store. Every key starts with
 * PREFERENCE_NAME, so keys stay distinct from other helpers' keys in the same store.
 */
public class LinePlotPreferenceHelper {
	private SmartPreferences preferences;
	
	public LinePlotPreferenceHelper() {
		// Each instance reads from the initializer's single preference store, so values set
		// through one helper are seen by all others.
		preferences = CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();
	}
	
	
	/**
	 * The prefix shared by all the preference keys of this helper.
	 */
	private static final String PREFERENCE_NAME = "LinePlotPreferenceHelper";
	/**
	 * The name to store graph line thickness this is used in preference initializer and character plot renderer
	 */
	public static final String LINE_THICKNESS = PREFERENCE_NAME + "LineThickness";
	
	/**
	 * The name to store the value in the preference store 
	 */
	public static final String DRAW_LEGEND = PREFERENCE_NAME + "DrawLegend";
	

	
	/**
	 * The name to store the value in the preference store 
	 */
	public static final String DRAW_DATA_LEGEND = PREFERENCE_NAME + "DrawDataLegend";
	/**
	 * The name to store the value in the preference store 
	 */
	public static final String LEGEND_POSITION = PREFERENCE_NAME + "LegendPosition";

	/**
	 * The key to store whether the displayer "pads" the sides of plots, drawing extra white space in which nothing is plotted.
	 */
	public static final String PAD_PLOTS = PREFERENCE_NAME + "PadPlots";
	
	/**
	 * The key to store the value in the preference store that determines how much inexactness
	 * is tolerated when determining which DataPoint the user has selected when
	 * they put their cursor on the plot
	 */
	public static final String POINT_SENSITIVITY_RADIUS = PREFERENCE_NAME + "CursorFuzziness";
	/**
	 * The key to store whether the displayer always forces the Y axis to start at zero
	 */
	public static final String FORCE_Y_AXIS_START_AT_ZERO = PREFERENCE_NAME + "ForceYAxisStartAtZero";
	/**
	 * The key to store the value in the preference store that determines the format to use when
	 * saving plot images to the file system
	 */
	public static final String IMAGE_FORMAT = PREFERENCE_NAME + "ImageFormat";
	
	
	/**
	 * Suffix to use for jpgs
	 */
	public static final String JPG_EXTENSION = ".jpg";
	
	
	/**
	 * Suffix to use for pngs
	 */
	public static final String PNG_EXTENSION = ".png";
	/**
	 * Suffix to use for bmps
	 */
	public static final String BMP_EXTENSION = ".bmp";
	
	
	
	
	
	/**
	 * the default value for the Draw Legend preference
	 */
	public static final boolean DRAW_LEGEND_DEFAULT = true;
	/**
	 * the default value for the Draw Data Legend preference
	 */	
	public static final boolean DRAW_DATA_LEGEND_DEFAULT = true;
	/**
	 * the default value for the line thickness preference
	 */
	public static final int LINE_THICKNESS_DEFAULT = 1;
	
	
	/**
	 * the default value for the "pad plot" preference
	 */
	public static final boolean PAD_PLOTS_DEFAULT = true;
	
	/**
	 * The location to display the legend
	 */
	public static final int LEGEND_POSITION_DEFAULT = 0;
	
	/**
	 * the default value for the tolerance of inexactness when determining which DataPoint the user has selected when they put their cursor on the plot
	 */
	public static final int POINT_SENSITIVITY_RADIUS_DEFAULT = 10;
	/**
	 * the default value for the "force y axis to start at zero" preference
	 */
	public static final boolean FORCE_Y_AXIS_START_AT_ZERO_DEFAULT = true;
	/**
	 * the default index for the image format to use when saving a plot to the file system
	 */
	public static final int IMAGE_FORMAT_DEFAULT = 0;
	
	/**
	 * The image formats available for use.
	 * Do not change the order or remove any formats from this array, otherwise stored preference settings
	 * will be using an incorrect index when calculating the image format.
	 */
	private static final String[] imageFormats = new String[] {Messages.getString("LinePlotPreferenceHelper.jpeg"), Messages.getString("LinePlotPreferenceHelper.png"), Messages.getString("LinePlotPreferenceHelper.bmp")}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	
	/**
	 * @return the line thickness preference
	 */
	public int getLineThickness() {
		return preferences.getInt(LINE_THICKNESS);
	}
	
	/**
	 * @return <code>true</code> if legend should be drawn
	 */
	public boolean getDrawLegend() {
		return preferences.getBoolean(DRAW_LEGEND);
	}
	/**
	 * @return <code>true</code> if the legend should include data
	 */
	public boolean getDrawDataLegend() {
		return preferences.getBoolean(DRAW_DATA_LEGEND);
	}
	/**
	 * @param drawDataLegend whether the legend should show the data value as the user moves the                       cursor
	 */
	public void setDrawDataLegend( boolean drawDataLegend ) {
		// DRAW_DATA_LEGEND is the only preference this class can write. The others are only set in
		// initializeDefaults.
		preferences.setValue(DRAW_DATA_LEGEND,drawDataLegend);
	}
	/**
	 * @return the legend position
	 */
	public int getLegendPosition() {
		return preferences.getInt(LEGEND_POSITION);
	}
	
	/**
	 * @return the point sensitivity radius preference
	 */
	public int getCursorFuzziness() {
		// Pixel radius that PointConverter.findDataPoint uses as its widest search ring around the
		// cursor.
		return preferences.getInt(POINT_SENSITIVITY_RADIUS);
	}
	
	/**
	 * @return whether to pad plots
	 */
	public boolean getPadPlots() {
		return preferences.getBoolean(PAD_PLOTS);
	}
	
	/**
	 * Initializes these default values and stores them in the preferences.
	 *
	 */
	public static void initializeDefaults( SmartPreferences preferences ) {
		// Writes each value with setValue, so calling this replaces whatever is currently stored
		// under these keys.
		preferences.setValue(DRAW_LEGEND, DRAW_LEGEND_DEFAULT);
		preferences.setValue(DRAW_DATA_LEGEND, DRAW_DATA_LEGEND_DEFAULT);
		preferences.setValue(LINE_THICKNESS, LINE_THICKNESS_DEFAULT);
		preferences.setValue(PAD_PLOTS, PAD_PLOTS_DEFAULT);
		preferences.setValue(LEGEND_POSITION, LEGEND_POSITION_DEFAULT);
		preferences.setValue(POINT_SENSITIVITY_RADIUS, POINT_SENSITIVITY_RADIUS_DEFAULT);
		preferences.setValue(FORCE_Y_AXIS_START_AT_ZERO, FORCE_Y_AXIS_START_AT_ZERO_DEFAULT);
		// IMAGE_FORMAT is stored as an index into imageFormats, not as an SWT constant. Index 0 is
		// the first entry.
		preferences.setValue(IMAGE_FORMAT, IMAGE_FORMAT_DEFAULT);
	}
	
	/**
	 * @return <code>true</code> Y axes should always start at zero; <code>false</code> otherwise
	 */
	public boolean getForceYAxisToStartAtZero() {
		return preferences.getBoolean(FORCE_Y_AXIS_START_AT_ZERO);
	}
	
	
	
	/**
	 * @return the SWT.IMAGE_... value for the format to use when saving a plot image to the file system,
	 * according to the user's preference
	 */
	public int getImageFormat() {
		// Indexes 0, 1 and 2 follow the order of imageFormats. Any other stored value falls back
		// to JPEG, so a stored 5 gives IMAGE_JPEG and ".jpg".
		switch(preferences.getInt(IMAGE_FORMAT)) {
		case 0: 
			return SWT.IMAGE_JPEG;
		case 1: 
			return SWT.IMAGE_PNG;
		case 2: 
			return SWT.IMAGE_BMP;
		default:
			return SWT.IMAGE_JPEG;
		}
	}

	/**
	 * @return the String suffix for the format to use when saving a plot image to the file system,
	 * according to the user's preference
	 */
	public String getImageFormatExtension() {
		// The switch runs on getImageFormat's result, so the extension always matches the format
		// that is actually used. The default branch is never reached for the three constants it
		// returns.
		switch(getImageFormat()) {
			case SWT.IMAGE_BMP:
				return BMP_EXTENSION;
			case SWT.IMAGE_JPEG:
				return JPG_EXTENSION;
			case SWT.IMAGE_PNG:
				return PNG_EXTENSION;
			default:
				return JPG_EXTENSION;
		}
	}

	/**
	 * @return the image format preferences that the user should be offered
	 */
	public static String[] getImageFormats() {
		// Returns the field itself, not a copy. Writing into it changes the labels offered
		// everywhere.
		return imageFormats;
	}
	
}
