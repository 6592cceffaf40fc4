package com.ibm.java.diagnostics.visualizer.colours;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;

/**
 * Class representing the colours currently used for drawing the different
 * entities
 * 
 */
public class Colours {

	/**
	 * Constant used to indicate a "dark" colour component.
	 */
	private static final int DARK = 175;

	/**
	 * Device on which the colours are created
	 */
	private Device display;

	/**
	 * Colour preferences currently in-use
	 */
	private static SmartPreferences prefs;

	/**
	 * List of the different variant labels used
	 */
	private static List<String> variants;

	/**
	 * Array of colours to be used for different data sets
	 */
	private Color[] colours;

	/**
	 * Additional colours keyed by label, released on dispose
	 */
	private HashMap<String, Color> customColours = null;

	/**
	 * Repeating list of linestyles to use
	 */
	private static final int[] linestyles = { SWT.LINE_SOLID, SWT.LINE_DOT, SWT.LINE_DASH };

	/**
	 * Preference name stub for colors.
	 */
	private static final String COLOURS_PREFERENCE = "Colours"; //$NON-NLS-1$

	/**
	 * Preference name suffix used for numbers of colours.
	 */
	public static final String NUM_COLOURS = "NumColours"; //$NON-NLS-1$

	/**
	 * Maximum number of colours preference value.
	 */
	public static final int MAX_COLOURS = 20;

	/**
	 * Minimum number of colours preference value.
	 */
	public static final int MIN_COLOURS = 1;

	/**
	 * Default number of colours preference value.
	 */
	public static final int DEFAULT_NUM_COLOURS = 10;

	/**
	 * Cached preference names.
	 */
	private static final String[] NAMES = new String[MAX_COLOURS];

	/**
	 * Static initializer.
	 */
	static {
		// Names are built once for every possible index, e.g. index 3 gives "Colours3".
		for (int i = 0; i < NAMES.length; i++) {

			NAMES[i] = constructPreferenceName(i);
		}
	}

	/**
	 * Number of variants currently in use
	 */
	private int numVariants;

	/**
	 * Colour definitions used for initializing the colours.
	 */
	private static final RGB[] DEFAULT_COLOUR_DEFINITIONS = { new RGB(0, DARK, DARK), new RGB(0, 0, 255),
			new RGB(255, 0, 0), new RGB(50, 175, 50), new RGB(255, 0, 255), new RGB(255, 192, 203), /* pink */
			new RGB(173, 216, 230), /* light blue */
			new RGB(165, 42, 42), /* brown */
			new RGB(30, 144, 255), new RGB(255, 165, 0) };

	/**
	 * prefs is static, so every instance and the static setRGBLabel share the preferences fetched
	 * by the most recent constructor; setRGBLabel needs at least one Colours to have been built.
	 */
	public Colours(Device disp, DataSet dataSet, OutputProperties outputProperties) {
		prefs = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
		// A count of -1 is taken to mean the colour preferences were never written, so the
		// defaults are stored before the count is read.
		if (prefs.getInt(NUM_COLOURS) == -1) {
			initializeDefaults(prefs);
		}

		// The count must not exceed MAX_COLOURS, because preferenceName indexes the fixed-size
		// NAMES array.
		int numColours = prefs.getInt(NUM_COLOURS);

		// count the variants in use
		update(dataSet, outputProperties);

		colours = new Color[numColours];

		display = disp;
		// variants is static, so a variant label keeps the same line style position across all
		// Colours instances.
		if (variants == null) {
			variants = new ArrayList<String>();
		}

		// One Color per configured slot; these are released in dispose.
		for (int i = 0; i < colours.length; i++) {
			RGB rgb = StringConverter.asRGB(prefs.getString(preferenceName(i)));
			colours[i] = new Color(disp, rgb);
		}
	}

	/**
	 * Adjust the line colour, and possibly the line style, to the opaque graphics
	 * object
	 * 
	 * @param gc       graphics context to adjust
	 * @param variant  id of the variant (if single variant, this is ignored)
	 * @param label    label for drawing (if there is no label in use, ignore this)
	 */
	public void adjustLineColourAndStyle(GC gc, String variant, String label) {
		// A label's colour replaces the foreground; a Color is built from the stored or random
		// RGB and kept per label until the RGB changes or dispose is called.
		if (label != null) {
			RGB rgb = getLabelRGB(label);
			if (customColours == null) {
				customColours = new HashMap<String, Color>();
			}
			Color col = customColours.get(label);
			if (col == null || !rgb.equals(col.getRGB())) {
				if (col != null) {
					col.dispose();
				}
				col = new Color(display, rgb);
				customColours.put(label, col);
			}
			gc.setForeground(col);
		}
		if (variant != null) {
			// With a single variant the line style is left as it is.
			if (numVariants > 1) {
				gc.setLineStyle(getLinestyle(variant));
			}
		}

	}

	/**
	 * Returns the stored colour for the label, or picks a random one and stores it so later calls
	 * give the same colour.
	 */
	public RGB getLabelRGB(String label) {
		RGB rgb = null;
		String colourString = prefs.getString(label);
		if (colourString != null && !colourString.isEmpty()) {
			rgb = StringConverter.asRGB(colourString);
		}
		else {
			//get a random colour and set this as the colour against the prefs
			Random random = new Random();
			// Each component comes from nextInt(255), so it lies in 0..254.
			rgb = new RGB(random.nextInt(255), random.nextInt(255), random.nextInt(255));
			setRGBLabel(label, rgb);
		}
		return rgb;
	}

	/**
	 * Store the colour for a label. Preference in format
	 * label=red,green,blue
	 * 
	 * @param label
	 * @param rgb
	 */
	public static void setRGBLabel(String label, RGB rgb) {
		// E.g. RGB(255,165,0) is stored as "255,165,0", the form getLabelRGB reads back with
		// StringConverter.asRGB.
		String prefValue = rgb.red + "," + rgb.green + "," + rgb.blue;
		prefs.setValue(label, prefValue);
	}

	/**
	 * Get the linestyle for the given label
	 * 
	 * @param label
	 * @return the SWT line style
	 */
	private int getLinestyle(String label) {
		// Labels get positions in first-seen order, and the position cycles through solid, dot,
		// dash; the fourth label is solid again.
		if (!variants.contains(label)) {
			variants.add(label);
		}
		int size = linestyles.length;
		int position = variants.indexOf(label);
		return linestyles[position % size];
	}

	/**
	 * Return the colour to be used for drawing axes
	 * 
	 * @return colour
	 */
	public static int getAxisColour() {
		return SWT.COLOR_LIST_FOREGROUND;
	}

	/**
	 * Return the colour to be used for drawing ticks
	 * 
	 * @return colour
	 */
	public static int getTicksColour() {
		return SWT.COLOR_GRAY;
	}

	/**
	 * Return the colour to be used for drawing backgrounds
	 */
	public static int getBackgroundColour() {
		return SWT.COLOR_LIST_BACKGROUND;
	}

	/**
	 * Release the colours being used
	 */
	public void dispose() {
		for (int i = 0; i < colours.length; i++) {
			colours[i].dispose();
		}
		// Custom colours may never have been created, so the map can be null.
		if (customColours != null) {
			Collection<Color> ccs = customColours.values();
			Iterator<Color> it = ccs.iterator();
			while (it.hasNext()) {
				it.next().dispose();
			}
		}
	}

	public void update(DataSet dataSet, OutputProperties outputProperties) {
		String[] variantLabels = dataSet.getVariantLabels();
		// Only the number of variant labels is kept from the data set.
		numVariants = variantLabels.length;
	}

	/**
	 * Return the cached colour preference name at the given index.
	 * 
	 * @param index the index.
	 * @return the name
	 */
	public static String preferenceName(int index) {

		// index must be in 0..MAX_COLOURS-1.
		return NAMES[index];
	}

	/**
	 * Construct the preference name of the colour preference at the given index.
	 * 
	 * @param index the index
	 * @return the name
	 */
	private static String constructPreferenceName(int index) {

		return COLOURS_PREFERENCE + index;
	}

	/**
	 * Initialize the preferences with default values.
	 * 
	 * @param prefs the preferences
	 */
	public static void initializeDefaults(SmartPreferences prefs) {

		prefs.setValue(NUM_COLOURS, DEFAULT_NUM_COLOURS);

		// Definitions are reused modulo their count; with ten defaults and ten definitions, each
		// one is used once.
		for (int i = 0; i < DEFAULT_NUM_COLOURS; i++) {
			String colour = StringConverter.asString(DEFAULT_COLOUR_DEFINITIONS[(i) % (DEFAULT_COLOUR_DEFINITIONS.length)]);
			prefs.setValue(preferenceName(i), colour);
		}

	}
}
