package com.ibm.java.diagnostics.healthcenter.gui.preferences.composites;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Colour preference editor backed by a JFace ColorSelector; colours are stored as strings through
 * StringConverter.
 */
public class ColourValidatingComposite extends ValidatingComposite {

	private ColorSelector colorSelector;
	private static final String EMTPY_STRING = ""; //$NON-NLS-1$

	/**
	 * Internal constructor.
	 * 
	 * @see com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.ValidatingComposite
	 */
	protected ColourValidatingComposite() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            The preference name
	 * @param labelText
	 *            The text that will appear next to the field
	 * @param parent
	 *            SWT parent Composite
	 */
	public ColourValidatingComposite(String name, String labelText, Composite parent) {
		super(name, labelText, parent);
	}

	@Override
	protected void loadValue() {
		// If colorSelector is null, has editor been initialised?
		if (colorSelector == null) {
			return;
		}

		// An absent preference comes back as the empty string, which the check below treats as
		// black.
		String colorString = this.getPreferences().get(getPreferenceName(), EMTPY_STRING);
		RGB color;

		// Check colorString value, if there is a value do...
		if (colorString.length() > 0) {
			// StringConverter parses the stored text; text it cannot parse is left to its own
			// handling.
			color = StringConverter.asRGB(colorString);
		} else {
			// Otherwise, set the default colour to black
			color = new RGB(0, 0, 0);
		}
		// Set the colour selector to the retrieved color
		colorSelector.setColorValue(color);
	}

	@Override
	protected void loadDefaultValue() {
		// Return if colorSelector is null i.e. the editor hasn't been
		// initialised
		if (colorSelector == null) {
			return;
		}

		// Unlike loadValue, an empty stored value here leaves the selector's current colour
		// unchanged instead of setting black.
		String colorString = this.getPreferences().get(getPreferenceName(), EMTPY_STRING);
		RGB color;

		// If colorString is longer than 0 characters, do...
		if (colorString != null && colorString.length() > 0) {
			// Assign colorString to color
			color = StringConverter.asRGB(colorString);
			// Set the colour selector's colour to color
			colorSelector.setColorValue(color);
		}
	}

	@Override
	protected void storeValue() {

		// Assign colorSelector value to a RGB property
		RGB color = colorSelector.getColorValue();

		// Convert the RGB value into a string
		String colorString = StringConverter.asString(color);

		// Set the preference
		this.getPreferences().put(getPreferenceName(), colorString);
	}

	/**
	 * Method that retrieves the current value assigned to <code>colorSelector</code>.
	 * 
	 * @return RGB property stored in the <code>colorSelector</code>
	 */
	public RGB getColorValue() {
		return colorSelector.getColorValue();
	}

	/**
	 * Method that sets the value of <code>colorSelector</code>.
	 * 
	 * @param colour
	 *            RGB property to store in the <code>colorSelector</code>
	 */
	public void setColorValue(RGB colour) {
		colorSelector.setColorValue(colour);
	}

	protected void createChangeControl(Composite parent) {
		// If colorSelector is null, i.e. hasn't been initialised...
		if (colorSelector == null) {
			// Create a new ColorSelector
			colorSelector = new ColorSelector(parent);
			// Add a property listener and the anonymous method
			colorSelector.addListener(new IPropertyChangeListener() {

				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// When the colour selector is changed, notify the property
					// change listeners
					fireValueChanged(event.getProperty(), event.getOldValue(), event.getNewValue());

					// The value no longer presents the default
					setPresentsDefaultValue(false);
				}
			});
		}
	}

	@Override
	protected Control getChangeControl() {
		// If colorSelector exists
		if (colorSelector != null) {
			// Return the colour selector's colour button
			return colorSelector.getButton();
		} else {
			// Otherwise return null
			return null;
		}
	}

	@Override
	protected void createControl(Composite parent) {

		// Create the label control
		this.createLabel(parent);
		// The label gets a plain GridData so it sits in its own grid cell beside the button.
		Control control = getLabel();
		GridData gd = new GridData();
		control.setLayoutData(gd);

		// Internal editor components are created by this method
		createChangeControl(parent);

		// Make sure the ColorSelector has now been created
		createChangeControl(parent);

		// Grab the colour button from the colorSelector
		Control colorButton = getChangeControl();

		// Prepare a GridData object
		gd = new GridData();

		// Set it's hint
		gd.widthHint = colorButton.computeSize(-1, -1, true).x;

		// Assign the GridData to the layout properties of the colour button
		colorButton.setLayoutData(gd);

	}

}
