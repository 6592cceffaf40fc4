package com.ibm.java.diagnostics.visualizer.gui.views.legend;

import com.ibm.java.diagnostics.visualizer.colours.Colours;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import org.eclipse.jface.preference.ColorSelector;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Legend row for one data field: a colour button followed by a label showing the field's display
 * name. Picking a colour records it, stores it under the field's label through
 * Colours.setRGBLabel, and notifies the output properties' listeners. setButtonRGB changes the
 * button's colour from code.
 */
public class FieldLegendLineBox extends Composite{
	private ColorSelector colorSelector;
	private String label;
	/**
	 * Colour currently on the button; LegendViewInstance compares it with the computed colour to
	 * decide whether to update.
	 */
	private RGB buttonRGB;
	private Label buttonLabel;
	
	
	public FieldLegendLineBox(TupleData twodata, final Composite parent, final DataSet dataSet, final OutputProperties outputProperties, RGB rgb) {
		super(parent, SWT.NONE);
		
		// The colour is stored under this label, not under the display name shown to the user.
		label = twodata.getLabel();
		
		RowLayout rowl = new RowLayout();
		// No wrapping keeps the button and its label on one line.
		rowl.wrap = false;
		rowl.fill = true;
		setLayout(rowl);
		
		colorSelector = new ColorSelector(this);
		colorSelector.addListener(new IPropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				buttonRGB = (RGB) event.getNewValue();
				// Saving the colour under the label lets later colour lookups by label return it.
				Colours.setRGBLabel(label, buttonRGB);
				 // Notifying the listeners lets views that depend on these properties redraw with
				 // the new colour.
				 outputProperties.notifyListeners();
			}
		});
		buttonRGB = rgb;
		colorSelector.setColorValue(buttonRGB);
			
		Button button = colorSelector.getButton();
		
		buttonLabel = new Label(this, SWT.LEFT);
		buttonLabel.setText(twodata.getDisplayName());
		
		buttonLabel.setToolTipText(twodata.getDisplayName());
		// The accessible name is read from the label's text whenever it is requested.
		button.getAccessible().addAccessibleListener(new AccessibleAdapter(){
			public void getName(AccessibleEvent e) {
				e.result = buttonLabel.getText();
			}
		});
		// The tooltip is copied once, so later changes to the label text do not update it.
		button.setToolTipText(buttonLabel.getText());
		
		layout();
	}
	
	/**
	 * @return Returns the buttonRGB.
	 */
	public RGB getButtonRGB() {
		return buttonRGB;
	}
	
	public void setButtonRGB(RGB rgb) {
		// Updates the field and the button together so getButtonRGB matches what is shown.
		buttonRGB = rgb;
		colorSelector.setColorValue(buttonRGB);
	}
	
	public Button getButton(){
		return colorSelector.getButton();
	}

}
