/*
 * Shows the active view's plot data as lines on a canvas, with a checkbox above it for a
 * logarithmic scale. The view registers with RTViewController for page and preference changes in
 * its constructor and unregisters in dispose. Each change calls internalDataChanged, and
 * updateDataList then builds the data list. For a composite view, that list holds the plot data of
 * both the primary and secondary views; otherwise it holds the single active view's plot. When no
 * plot data exists, it holds advice strings instead. The checkbox and the log-scale preference
 * both act on the displayer that instantiateDisplayer creates.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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
import com.ibm.java.diagnostics.healthcenter.rt.displayers.LogarithmicLinePlotDisplayer;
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
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.progress.WorkbenchJob;

public class RTPlotView extends CompositeView implements ViewChangeListener, PreferenceChangeListener {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTPlotView";
	
	private static final String LOGARITHMIC = RTLabels.LABEL_LOGARITHMIC;
	private Canvas canvas;
	private Button showLogarithmic;
	private TraverseListener traverseListener;
	
	/**
	 * Fetched once when the class loads and shared by all instances.
	 */
	private static RTViewRegistry registry = RTViewRegistry.getInstance();
	
	LogarithmicLinePlotDisplayer logLinePlotDisplayer;
	/**
	 * Captured in the constructor and used for the checkbox's starting state; other methods fetch
	 * the preferences from the controller again.
	 */
	private SessionPreferences preferences;
	
	private static final String MISSING_DATA = RTLabels.MISSING_DATA;
	
	/**
	 * Constructor
	 */
	public RTPlotView() {
		RTViewController.getInstance().addViewChangeListener(this);
		RTViewController.getInstance().addPreferenceChangeListener(this);
		this.preferences = RTViewController.getInstance().getSessionPreferences();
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
		// One column, since the checkbox carries its own text and is the only control.
		controlsComposite.setLayout(new GridLayout(1, false));
		showLogarithmic = new Button(controlsComposite, SWT.CHECK);
		// Starts from the same preference that instantiateDisplayer passes to the displayer, so
		// both agree.
		showLogarithmic.setSelection(preferences.logarithmicPlotView());
		showLogarithmic.setText(LOGARITHMIC);
		
		canvas = new Canvas(topComposite, SWT.DOUBLE_BUFFERED);

		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		showLogarithmic.setLayoutData(gd);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		canvas.setLayoutData(gd);
		// Hands the top composite to the inherited composite field.
		composite = topComposite;

		// Attaches the displayer only if instantiateDisplayer has already created it. Hover
		// depends on a preference; tracking is always added.
		if (logLinePlotDisplayer != null) {
			logLinePlotDisplayer.initialiseDisplayer(canvas);

			if (new DisplayerPreferenceHelper().isHoverEnabled()) {
				new DisplayerHoverListener(canvas, logLinePlotDisplayer);
			}

			new DisplayerTrackerListener(canvas, logLinePlotDisplayer, outputProperties);
		}

		// Unlike the histogram view, this canvas also gets the inherited context menu.
		createContextMenu(canvas);
		updateDisplay();
		
		showLogarithmic.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles only the displayer, not the stored preference, then rebuilds the data.
				logLinePlotDisplayer.setLogarithmic(showLogarithmic.getSelection());
				viewSelectionChanged();
			}
		});
		
		traverseListener = new TraverseListener() {
			
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Lets Tab and Shift+Tab move focus out of the canvas to the neighbouring control.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = true;
				}
			}
		};
		canvas.addTraverseListener(traverseListener);

	}

	public void dispose() {
		// Null checks cover a dispose without createPartControl having run.
		super.dispose();
		RTViewController.getInstance().removeViewChangeListener(this);
		RTViewController.getInstance().removePreferenceChangeListener(this);
		if (canvas != null) {
			canvas.dispose();
		}
		if (showLogarithmic != null) {
			showLogarithmic.dispose();
		}
	}
	
	public Canvas getCanvas() {
		return canvas;
	}

	protected DataDisplayer instantiateDisplayer() {
		// Kept in a field so the checkbox listener and preferncesChanged can switch the scale.
		logLinePlotDisplayer = new LogarithmicLinePlotDisplayer(RTViewController.getInstance().getSessionPreferences().logarithmicPlotView());
		return logLinePlotDisplayer;
	}

	/**
	 * Runs on the UI thread and updates the display
	 */
	private void runUpdateDisplay() {
		// Called only from the job in updateDisplay, so it runs on the UI thread.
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

		Data outlierData = dataSet.getTopLevelData(RTLabels.RTOA_DATA_LABEL);

		if (outlierData != null) {

			// Get active view from registry
			RTView view = registry.getActiveView();

			if (view != null) {

				// A composite view shows the plot data of both its primary and secondary views
				if (view instanceof RTCompositeView) {

					RTCompositeView composite = (RTCompositeView) view;

					RTView primary = composite.getPrimaryView();
					RTView secondary = composite.getSecondaryView();

					boolean dataAdded = false;

					Data plotData = primary.getPlotData();

					if (plotData != null) {
						dataToDisplay.add(plotData);
						dataAdded = true;
					}

					plotData = secondary.getPlotData();

					if (plotData != null) {
						dataToDisplay.add(plotData);
						dataAdded = true;
					}

					if (!dataAdded) {

						// The key counter runs across both advice arrays, so keys stay unique.
						// Primary {a, null} and secondary {b} give keys ending in 0 and 1.
						int md = 0;

						String[] advice = primary.getMissingDataAdvice();

						for (int i = 0; i < advice.length; i++) {

							if (advice[i] != null) {

								StringDataImpl data = new StringDataImpl(MISSING_DATA + md++);
								data.addValue(advice[i]);
								dataToDisplay.add(data);

							}

						}

						advice = secondary.getMissingDataAdvice();

						for (int i = 0; i < advice.length; i++) {

							if (advice[i] != null) {

								StringDataImpl data = new StringDataImpl(MISSING_DATA + md++);
								data.addValue(advice[i]);
								dataToDisplay.add(data);

							}

						}

						// Returns early so advice and plot data are never mixed.
						return dataToDisplay;
					}

				} else {

					Data plotData = view.getPlotData();

					// A plain view with no plot uses the index as the key suffix, so null entries
					// leave gaps in the numbering.
					if (plotData == null) {

						String[] advice = view.getMissingDataAdvice();

						for (int i = 0; i < advice.length; i++) {

							if (advice[i] != null) {

								StringDataImpl data = new StringDataImpl(MISSING_DATA + i);
								data.addValue(advice[i]);
								dataToDisplay.add(data);

							}

						}
						return dataToDisplay;
					}

					// Plot data for a single view falls through to the final return.
					dataToDisplay.add(plotData);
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

		// A WorkbenchJob runs runUpdateDisplay on the UI thread whichever thread calls this.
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

		// The parsed result is ignored; the canvas is only repainted while it is not disposed.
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

		String value = null;
		SessionPreferences prefs = RTViewController.getInstance().getSessionPreferences();
		// The widget and displayer are set from the stored preference rather than the event's
		// value.
		value = pce.getNewValue("Plotview.showlogarithmic");
		boolean changed = false;
		if (value != null) {
			showLogarithmic.setSelection(prefs.logarithmicPlotView());
			logLinePlotDisplayer.setLogarithmic(prefs.logarithmicPlotView());
			changed = true;
		}

		// The outlier preference has no control here but still triggers a rebuild.
		value = pce.getNewValue("Plotview.outliers");
		if (value != null) {
			changed = true;
		}

		if (changed) {
			// Sets the inherited needsRedisplay flag before the rebuild, which the histogram view
			// does not do.
			needsRedisplay = true;
			internalDataChanged();
		}

	}

}
