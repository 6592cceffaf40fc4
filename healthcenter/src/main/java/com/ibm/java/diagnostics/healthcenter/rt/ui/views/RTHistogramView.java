/*
 * Shows a histogram of the active view's data on a canvas. A bar-plot displayer draws it and can
 * switch to a logarithmic scale. Above the canvas sit a log-scale checkbox and a spinner with an
 * Apply button for the bucket count. The shared RTViewController notifies the view of page and
 * preference changes: it registers in the constructor and unregisters in dispose. Each change
 * calls internalDataChanged, which rebuilds the data through updateDataList. That method returns
 * either the active view's histogram data or advice strings explaining why there is none.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerHoverListener;
import com.ibm.java.diagnostics.healthcenter.gui.listeners.DisplayerTrackerListener;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.DisplayerPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.PreferenceChangeListener;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.ViewChangeListener;
import com.ibm.java.diagnostics.healthcenter.rt.displayers.LogarithmicBarPlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTPreferenceChangeEvent;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Displays histogram information
 */
public class RTHistogramView extends CompositeView implements ViewChangeListener, PreferenceChangeListener {
	
	public static final String LOGARITHMIC = RTLabels.LABEL_LOGARITHMIC;
	public static final String APPLY_TEXT = RTLabels.LABEL_HISTOGRAMVIEW_APPLY;
	public static final String DIVISION_LABEL = RTLabels.LABEL_HISTOGRAMVIEW_BUCKETS;

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTHistogramView";
	
	private LogarithmicBarPlotDisplayer displayer;
	private Canvas canvas;
	private Button showLogarithmic;
	private Button applyButton;
	private Label dLabel;
	private Spinner divisions;
	private TraverseListener traverseListener;
	
	/**
	 * Static, so every instance of this view registers with and reads preferences from the same
	 * controller object.
	 */
	private static final RTViewController controller = RTViewController.getInstance();
	
	private static final String MISSING_DATA = RTLabels.MISSING_DATA;
	
	/**
	 * Constructor
	 */
	public RTHistogramView() {
		// Both registrations last until dispose removes them.
		controller.addViewChangeListener(this);
		controller.addPreferenceChangeListener(this);
	}
	
	/**
	 * Creates the SWT controls for this workbench part.
	 * <p>
	 * For a composite, the container of the composite's children determines the layout; that is, the parent
	 * composite is not responsible for the layout of the children.
	 * </p>
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createPartControl(Composite parent) {
		Composite topComposite = new Composite(parent, SWT.NONE);
		Layout layout = new GridLayout(1, true);
		topComposite.setLayout(layout);

		Composite controlsComposite = new Composite(topComposite, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 40;
		controlsComposite.setLayoutData(gd);
		// Nine columns leave room for all six controls on a single row.
		controlsComposite.setLayout(new GridLayout(9, false));
		
		showLogarithmic = new Button(controlsComposite, SWT.CHECK);
		// Uses the same session preference that instantiateDisplayer passes to the displayer, so
		// the checkbox and the drawing start in agreement.
		showLogarithmic.setSelection(controller.getSessionPreferences().logarithmicHistogramView());
		Label label1 = new Label(controlsComposite, SWT.NONE);
		label1.setText(LOGARITHMIC);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Blank spacer label; its FILL_HORIZONTAL data takes up spare width and pushes the bucket
		// controls to the right.
		Label label3 = new Label(controlsComposite,  SWT.NONE);
		label3.setText("            ");
		label3.setLayoutData(gd);
		
		dLabel = new Label(controlsComposite, SWT.NONE);
		dLabel.setText(DIVISION_LABEL);
		divisions = new Spinner(controlsComposite, SWT.BORDER);
		// Buckets are limited to 10..100; SWT's Spinner adjusts a stored preference outside that
		// range to the nearest bound.
		divisions.setMinimum(10);
		divisions.setMaximum(100);
		divisions.setSelection(controller.getSessionPreferences().getHistogramBuckets());
		applyButton = new Button(controlsComposite, SWT.PUSH);
		applyButton.setText(APPLY_TEXT);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		label1.setLayoutData(gd);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		dLabel.setLayoutData(gd);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		divisions.setLayoutData(gd);
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		applyButton.setLayoutData(gd);
		
		// Hands the top composite to the inherited composite field so the base view works with
		// this part's outermost control.
		composite = topComposite;
		gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);

		canvas = new Canvas(topComposite, SWT.DOUBLE_BUFFERED);
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		canvas.setLayoutData(gd);

		// The displayer exists only if instantiateDisplayer has already run; without it the canvas
		// gets no displayer, hover or tracker listeners.
		if (displayer != null) {

			displayer.initialiseDisplayer(canvas);

			// Hover tooltips depend on a preference, while the tracker listener is always
			// attached.
			if (new DisplayerPreferenceHelper().isHoverEnabled()) {
				new DisplayerHoverListener(canvas, displayer);
			}

			new DisplayerTrackerListener(canvas, displayer, outputProperties);

		}

		// Schedules a UI job rather than drawing immediately.
		updateDisplay();
		
		showLogarithmic.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changes only this displayer, not the session preference. The rebuild then
				// redraws with the new scale.
				displayer.setLogarithmic(showLogarithmic.getSelection());
				viewSelectionChanged();
			}
		});
		
		applyButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The spinner value takes effect only on Apply, when it is written into the
				// session preferences before the rebuild.
				controller.getSessionPreferences().setHistogramBuckets(divisions.getSelection());
				viewSelectionChanged();
			}
		});
		
		traverseListener = new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Setting doit lets Tab and Shift+Tab move focus to the neighbouring control
				// instead of being kept by the canvas.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
				
			}
		};
		canvas.addTraverseListener(traverseListener);
	}

	public void dispose() {
		// Each widget is null-checked because dispose can run without createPartControl having
		// built the controls.
		super.dispose();
		controller.removeViewChangeListener(this);
		controller.removePreferenceChangeListener(this);
		if (canvas != null) {
			canvas.dispose();
		}
		
		if (showLogarithmic != null) {
			showLogarithmic.dispose();
		}
		
		if (dLabel != null) {
			dLabel.dispose();
		}
		
		if (divisions != null) {
			divisions.dispose();
		}
		
		if (applyButton != null) {
			applyButton.dispose();
		}
	}
	
	public Canvas getCanvas() {
		return canvas;
	}

	protected DataDisplayer instantiateDisplayer() {
		// Kept in a field so the checkbox listener and preferncesChanged can toggle the scale
		// later.
		displayer = new LogarithmicBarPlotDisplayer(controller.getSessionPreferences().logarithmicHistogramView());
		return displayer;
	}

	/**
	 * Runs on the UI thread and updates the display
	 */
	private void runUpdateDisplay() {
		// Called only from the job in updateDisplay, so the base update runs on the UI thread.
		super.updateDisplay();
	}

	/**
	 * Passing the focus request to the viewer's control.
	 * 
	 */
	public void setFocus() {
		super.setFocus();

		if (canvas != null && !canvas.isDisposed()) {
			canvas.setFocus();
		}
	}

	/**
	 * Extract information from the full RTOA data set
	 * 
	 * @param dataSet
	 * @return
	 */
	protected List<Data> updateDataList(Data dataSet) {

		List<Data> dataToDisplay = new ArrayList<Data>();

		// Without the RTOA top-level data nothing can be plotted, and the else branch reports why.
		Data outlierData = dataSet.getTopLevelData(RTLabels.RTOA_DATA_LABEL);

		if (outlierData != null) {

			// Get active view from registry
			RTView view = RTViewRegistry.getInstance().getActiveView();
			boolean hasDataToDisplay = false;

			if (view != null) {

				// If a composite view is active then delegate to its primary view
				if (view instanceof RTCompositeView) {

					RTCompositeView composite = (RTCompositeView) view;
					view = composite.getPrimaryView();

				}

				TwoDimensionalData histogramPlotData = view.getHistogramPlotData();

				if (histogramPlotData != null) {
					dataToDisplay.add(histogramPlotData);
					hasDataToDisplay = true;
				}

				// Returns early with the advice entries, so histogram data and advice never appear
				// together.
				if (!hasDataToDisplay) {

					String[] advice = view.getMissingDataAdvice();

					for (int i = 0; i < advice.length; i++) {

						if (advice[i] != null) {

							// The key suffix is the array index, so null entries leave gaps:
							// advice {a, null, b} gives keys ending in 0 and 2.
							StringDataImpl data = new StringDataImpl(MISSING_DATA + i);
							data.addValue(advice[i]);
							dataToDisplay.add(data);

						}

					}
					return dataToDisplay;
				}
			}

		} else {
			RTViewController controller = RTViewController.getInstance();
			StringDataImpl data = new StringDataImpl(MISSING_DATA);
			// If the system is active on an unsupported VM, the support statement is shown. If the
			// system is inactive, the missing-data message is shown. If it is active and
			// supported, the list stays empty.
			if (controller.isSystemActive() && !controller.isSupportedVM()) {
				data.addValue(Messages.getString("rt.support.statement"));
				dataToDisplay.add(data);
			} else if (!controller.isSystemActive()) {
				data.addValue(Messages.getString("rt.missing.data"));
				dataToDisplay.add(data);
			}

		}
		return dataToDisplay;
	}

	public void updateDisplay() {

		// A WorkbenchJob runs on the UI thread, so updateDisplay may be called from any thread.
		Job updateUIJob = new WorkbenchJob(com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.Messages.getString("PlotDataView.update.plot.view")) {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				runUpdateDisplay();
				return Status.OK_STATUS;
			}
		};

		updateUIJob.schedule();

	}

	/**
	 * Overridden to force a redraw
	 */
	protected void updateWithParsedResult(Object result) {

		// The parsed result is ignored; the canvas is only asked to repaint, and not once it has
		// been disposed.
		if (!canvas.isDisposed())
			canvas.redraw();
	}
	
	
	/**
	 * Called when a page change occurs
	 */
	public void viewSelectionChanged() {
		internalDataChanged();
	}
	
	public void preferncesChanged(RTPreferenceChangeEvent pce) {
		// Each recognised key sets refresh, so several changes in one event still cause a single
		// rebuild.
		boolean refresh = false;
		String value = null;
		SessionPreferences prefs = RTViewController.getInstance().getSessionPreferences();
		
		value = pce.getNewValue("Histogram.divisions");
		if (value != null) {
			// The widget is set from the stored preference, not from the event's string value.
			divisions.setSelection(prefs.getHistogramBuckets());
			refresh = true;
		}

		value = pce.getNewValue("histogram.showlogarithmic");
		if (value != null) {
			showLogarithmic.setSelection(prefs.logarithmicHistogramView());
			displayer.setLogarithmic(prefs.logarithmicHistogramView());
			refresh = true;
		}

		// The omit-empty preference has no control here but still forces a rebuild.
		value = pce.getNewValue("Histogram.omitempty");
		if (value != null) {
			refresh = true;
		}
		
		if (refresh) {
			internalDataChanged();
		}

	}
}
