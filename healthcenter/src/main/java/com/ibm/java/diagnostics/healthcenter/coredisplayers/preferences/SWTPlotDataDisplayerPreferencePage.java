/*
 * Defines the preferences page for line plots. createComposites adds five input controls, each
 * bound by a key string to a preference, and ties the legend-position choice to the show-legend
 * checkbox. The page also supplies its label and a LinePlotPreferenceHelper to hold the values,
 * and reports that changing them needs no reparsing. The labels come from the util package's
 * Messages class imported above, not from the Messages class in this package.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.RadioButtonsValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.ValidatingComposite;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class SWTPlotDataDisplayerPreferencePage extends
		HealthCenterPreferencePage {

        /**
         * All labels are static, so they are looked up only once, when the class initializes.
         */
        private static final String LINE_THICKNESS = Messages.getString("SWTPlotDataDisplayerPreferencePage.0"); //$NON-NLS-1$
        private static final String POINT_SENSITIVITY = Messages.getString("SWTPlotDataDisplayerPreferencePage.sensitivity"); //$NON-NLS-1$
        private static final String PAD_PLOT_Y_LIMITS = Messages.getString("SWTPlotDataDisplayerPreferencePage.1"); //$NON-NLS-1$
        private static final String SHOW_KEY = Messages.getString("SWTPlotDataDisplayerPreferencePage.2"); //$NON-NLS-1$
        private static final String KEY_POSITION = Messages.getString("SWTPlotDataDisplayerPreferencePage.3"); //$NON-NLS-1$
        private static final String BOTTOM_LEFT = Messages.getString("SWTPlotDataDisplayerPreferencePage.4"); //$NON-NLS-1$
        private static final String BOTTOM_RIGHT = Messages.getString("SWTPlotDataDisplayerPreferencePage.5"); //$NON-NLS-1$
        private static final String TOP_RIGHT = Messages.getString("SWTPlotDataDisplayerPreferencePage.6"); //$NON-NLS-1$
        private static final String TOP_LEFT = Messages.getString("SWTPlotDataDisplayerPreferencePage.7"); //$NON-NLS-1$
        private static final String AUTO = Messages.getString("SWTPlotDataDisplayerPreferencePage.8"); //$NON-NLS-1$
        private static final String LABEL = Messages.getString("SWTPlotDataDisplayerPreferencePage.9"); //$NON-NLS-1$

	
	/**
	 * Kept in fields so the selection listener added in createComposites can reach both controls
	 * after that method returns.
	 */
	private RadioButtonsValidatingComposite legendPosition;
	private BooleanValidatingComposite showLegend;

	@Override
	protected void createComposites(Composite parent) {
		IntegerValidatingComposite linethickness = new IntegerValidatingComposite("LinePlotPreferenceHelper.classLineThickness", LINE_THICKNESS, parent); //$NON-NLS-1$
		addComposite(linethickness);
		// Line thickness is limited to the range 1 to 100.
		linethickness.setMinimumValue(1);
		linethickness.setMaximumValue(100);
		
		BooleanValidatingComposite padPlots = new BooleanValidatingComposite("LinePlotPreferenceHelper.classPadPlots", PAD_PLOT_Y_LIMITS, parent); //$NON-NLS-1$
		addComposite(padPlots);
		
		showLegend = new BooleanValidatingComposite("LinePlotPreferenceHelper.classDrawLegend", SHOW_KEY, parent); //$NON-NLS-1$
		addComposite(showLegend);
		
		// The options are passed in this order, AUTO first; changing the order changes which entry
		// sits at each position.
		legendPosition = new RadioButtonsValidatingComposite("LinePlotPreferenceHelper.classLegendPosition", KEY_POSITION, new String[]{AUTO, TOP_LEFT, TOP_RIGHT ,BOTTOM_LEFT, BOTTOM_RIGHT}, parent); //$NON-NLS-1$
		addComposite(legendPosition);
		
		// Unlike line thickness, this integer input is given no minimum or maximum here.
		ValidatingComposite sensitivity = new IntegerValidatingComposite("LinePlotPreferenceHelper.class.CursorFuzziness", POINT_SENSITIVITY, parent); //$NON-NLS-1$
		addComposite(sensitivity);
		
		// The position choice is enabled or disabled to match the checkbox only when a selection
		// event fires; this method sets no initial enabled state.
		showLegend.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
					legendPosition.setEnabled(showLegend.getBooleanValue());
			}
		});
		
	}

	@Override
	protected String getLabel() {
		return LABEL;
	}

	@Override
	protected boolean isReparsingRequired() {
		// Returning false marks these settings as not needing the data to be reparsed when they
		// change.
		return false;
	}

	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		// Each call creates a new helper.
		return new LinePlotPreferenceHelper();
	}
	
	

	

}
