package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.colours.Colours;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Abstract superclass of preference pages that deal with number of colours.
 */
public abstract class ChoosingPreferencePage extends GCAndMemoryVisualizerPreferencePage {
	
	private static final String NUMBER_OF_COLORS = Messages.getString("ChoosingPreferencePage.0"); //$NON-NLS-1$
	
	/**
	 * Marks a colour count that has not been chosen yet. It is also the stored value that causes
	 * defaults to be loaded.
	 */
	private static final int UNSET = -1;
	
	private int currentNumColours = UNSET;

	/**
	 * Field for interactive update of number of colours
	 */
	private IntegerValidatingComposite numColoursField;
	
	@Override
	protected void createComposites (Composite parent) {
		// When the stored count is UNSET, the colour defaults are written first, so the count read
		// below comes from them.
		if (getPreferences().getInt("NumColours") == UNSET) {
			Colours.initializeDefaults(getPreferences());
		}
		
		// A count held on the page wins over the stored one.
		int numColours = currentNumColours;
		if (numColours == UNSET) {
			numColours = getPreferences().getInt("NumColours");
		}
		
		// Six selectors per column: 12 colours give 12 / 6 + 1 = 3 columns, and 0 to 5 colours
		// give 1.
		int numColumns =  numColours / 6 + 1;

		numColoursField = new IntegerValidatingComposite("NumColours", NUMBER_OF_COLORS, parent, 10);
		
		addComposite (numColoursField);
		numColoursField.setMinimumValue(getMinNumber());
		numColoursField.setMaximumValue(getMaxNumber());
		
		GridData data = new GridData ();
		data.horizontalSpan = numColumns;
		
		Group colorGroup = new Group (parent, 8);
	
		colorGroup.setText(getGroupLabel());
		GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = numColumns;
	
		colorGroup.setLayout (layout);
		
		createSelectors (colorGroup, numColours);
	
		colorGroup.layout();
	}

	protected void addListeners () {
		// Runs after the composites have loaded their stored values, so a count held on the page
		// replaces the loaded one in the field.
		if (currentNumColours != UNSET) {
			numColoursField.setIntValue(currentNumColours);
		}
	}

	/**
	 * Subclasses need to implement this for specializing 
	 * @param colorGroup The enclosing group
	 * @param numColours The number of colours required.
	 */
	abstract protected void createSelectors(Composite colorGroup, int numColours);

	/**
	 * @return minimum number of colours that can be defined
	 */
	abstract protected int getMinNumber();
	
	/**
	 * @return maximum number of colours that can be defined
	 */
	abstract protected int getMaxNumber();
	
	/**
	 * @return label for the group
	 */
	abstract protected String getGroupLabel();

}
