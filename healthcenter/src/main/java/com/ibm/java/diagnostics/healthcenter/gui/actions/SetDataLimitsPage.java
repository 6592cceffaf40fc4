/*
 * Wizard page that lets the user crop the x axis of the marshaller's data with two sliders.
 * initializeControls reads the overall earliest and largest x points and any bounds already on the
 * axis. It maps the visible range onto slider positions 0 to SCALE_SIZE and fills the read-only
 * text boxes. Slider moves turn positions back into x values for display. performApply writes new
 * bounds to the shared XDataAxis with notifications suspended, sends one notification, then
 * reinitializes, so the sliders always restart at the full current range.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.data.MinimalDataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for cropping the x axis of the data to a start and end time.
 */
public class SetDataLimitsPage extends WizardPage implements SelectionListener {

	private static final String DESCRIPTION = Messages.getString("SetDataLimitsPage.description"); //$NON-NLS-1$
	public static final String TITLE = Messages.getString("SetDataLimitsPage.title"); //$NON-NLS-1$
	private static final String UNDO = Messages.getString("SetDataLimitsPage.description.undo"); //$NON-NLS-1$
	private static final String APPLY = Messages.getString("SetDataLimitsPage.description.apply"); //$NON-NLS-1$
	private static final String RESET = Messages.getString("SetDataLimitsPage.description.reset.cropping"); //$NON-NLS-1$
	/**
	 * Slider resolution: positions run from 0 to 1,000,000, so one step (SCALE_SIZE / 1000 = 1000)
	 * is a thousandth of the range and one page (100,000) is a tenth.
	 */
	private static final double SCALE_SIZE = 1000 * 1000;

	private Text xMaxTextBox;
	private Scale xMaxScale;
	private Text xMinTextBox;
	private Scale xMinScale;
	private Button undoButton;
	private Button applyButton;
	private Button resetCroppingButton;
	private Composite controls;
	private DataPointBuilder maxXPoint;
	private DataPointBuilder minXPoint;
	/**
	 * Current axis bounds, or the overall data extent where no bound is set; both stay null until
	 * initializeControls finds usable data.
	 */
	private DataPoint minCropPoint;
	private DataPoint maxCropPoint;
	private XDataAxis xaxis;
	/**
	 * Width in x units of the range currently shown; a slider position p maps to
	 * minCropPoint.getX() + p * scale / SCALE_SIZE.
	 */
	private double scale;
	private OutputProperties outputProperties;

	/**
	 * The page has no image, and its description is shown as an information message.
	 */
	protected SetDataLimitsPage() {
		super(TITLE, TITLE, null);
		setMessage(DESCRIPTION, WizardPage.INFORMATION);
	}

	/**
	 * create the UI
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		controls = new Composite(parent, SWT.NONE);
		GridLayout axisViewInstanceLayout = new GridLayout();
		axisViewInstanceLayout.numColumns = 1;
		controls.setLayout(axisViewInstanceLayout);

		Group minXGroup = new Group(controls, SWT.SHADOW_IN);
		minXGroup.setText(Messages.getString("SetDataLimitsPage.start.time")); //$NON-NLS-1$
		xMinScale = new Scale(minXGroup, SWT.HORIZONTAL);
		xMinScale.setMinimum(0);
		xMinScale.setMaximum((int) SCALE_SIZE);
		xMinScale.setIncrement((int) (SCALE_SIZE / 1000));
		xMinScale.setPageIncrement((int) (SCALE_SIZE / 10));
		xMinTextBox = new Text(minXGroup, SWT.SHADOW_IN);
		xMinTextBox.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("SetDataLimitsPage.start.time"); //$NON-NLS-1$
			}
		});
		// Read only, so the shown values change only through the sliders.
		xMinTextBox.setEditable(false);
		GridLayout minXGroupLayout = new GridLayout();
		minXGroupLayout.numColumns = 2;
		minXGroup.setLayoutData(createStandardGridData());
		minXGroup.setLayout(minXGroupLayout);

		Group maxXGroup = new Group(controls, SWT.SHADOW_IN);
		maxXGroup.setText(Messages.getString("SetDataLimitsPage.end.time")); //$NON-NLS-1$
		xMaxScale = new Scale(maxXGroup, SWT.HORIZONTAL | SWT.SHADOW_IN);
		xMaxScale.setMinimum(0);
		xMaxScale.setMaximum((int) SCALE_SIZE);
		xMaxScale.setIncrement((int) (SCALE_SIZE / 1000));
		xMaxScale.setPageIncrement((int) (SCALE_SIZE / 10));
		xMaxTextBox = new Text(maxXGroup, SWT.SHADOW_IN);
		xMaxTextBox.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("SetDataLimitsPage.end.time"); //$NON-NLS-1$
			}
		});
		xMaxTextBox.setEditable(false);
		GridLayout maxXGroupLayout = new GridLayout();
		maxXGroupLayout.numColumns = 2;
		maxXGroup.setLayoutData(createStandardGridData());
		maxXGroup.setLayout(maxXGroupLayout);

		Composite undoApplyButtons = new Composite(controls, SWT.NONE);
		undoApplyButtons.setLayout(new GridLayout(2, true));
		undoButton = new Button(undoApplyButtons, SWT.NONE);
		undoButton.setText(UNDO);
		applyButton = new Button(undoApplyButtons, SWT.NONE);
		applyButton.setText(APPLY);

		resetCroppingButton = new Button(controls, SWT.NONE);
		resetCroppingButton.setText(RESET);

		controls.layout();
		setControl(controls);
		// Listeners are added and initializeControls runs only after every widget exists, since
		// initializeControls and disableControls touch all of them.
		xMaxScale.addSelectionListener(this);
		xMinScale.addSelectionListener(this);
		undoButton.addSelectionListener(this);
		applyButton.addSelectionListener(this);
		resetCroppingButton.addSelectionListener(this);
		
		initializeControls();
	}

	/**
	 * Sets the sliders and text boxes from the current data and cropping bounds.
	 */
	private void initializeControls() {

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		// Only a DataBuilder exposes the overall x extent; with any other data the controls are
		// switched off.
		Data uncastData = marshaller.getData(null);
		if (!(uncastData instanceof DataBuilder)) {
			disableControls();
			return;
		} else {
			DataBuilder data = (DataBuilder) uncastData;
			outputProperties = marshaller.getOutputProperties(null);
			minXPoint = data.getEarliestOverallXAxisValue();
			maxXPoint = data.getLargestOverallXAxisValue();

			// Without both extent points there is no range to map the sliders onto.
			if (minXPoint == null || maxXPoint == null) {
				disableControls();
				return;
			}

			xaxis = minXPoint.getXAxis();

			if (xaxis == null) {
				disableControls();
				return;
			}

			minCropPoint = xaxis.getMinimumBound();
			maxCropPoint = xaxis.getMaximumBound();
			// Reset is offered only when the axis already carries at least one bound.
			if(minCropPoint == null && maxCropPoint == null){
				resetCroppingButton.setEnabled(false);
			} else {
				resetCroppingButton.setEnabled(true);
			}

			if (minCropPoint == null) {
				minCropPoint = minXPoint;
			}

			if (maxCropPoint == null) {
				maxCropPoint = maxXPoint;
			}

			// Example: bounds at x 100 and 600 give scale 500, so slider position 250,000 maps to
			// 100 + 250,000 * 500 / 1,000,000 = 225.
			scale = maxCropPoint.getX() - minCropPoint.getX();
			xMinScale.setSelection(0);
			// Sliders restart at the full width of the current range, so each apply crops relative
			// to the view that is already cropped.
			xMaxScale.setSelection(1000 * 1000);
			xMinTextBox.setText(minCropPoint.formatXWithUnits());
			xMaxTextBox.setText(maxCropPoint.formatXWithUnits());
			
			// Both sliders are at their ends here, so this disables undo and apply.
			setUndoApplyEnablement();
		}
	}

	/**
	 * Greys out every widget, reset included, leaving the fields as they were.
	 */
	private void disableControls() {
		xMinScale.setEnabled(false);
		xMinTextBox.setEnabled(false);
		xMaxScale.setEnabled(false);
		xMaxTextBox.setEnabled(false);
		undoButton.setEnabled(false);
		applyButton.setEnabled(false);
		resetCroppingButton.setEnabled(false);
	}

	/**
	 * Makes each group take the spare width so its slider and text box stretch across the page.
	 */
	private GridData createStandardGridData() {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		return layoutData;
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// not yet implemented
	}

	/**
	 * @param e
	 */
	public void widgetSelected(SelectionEvent e) {
		// One listener is shared by all five widgets, so the event source picks the handler.
		if (e.getSource() == xMaxScale) {
			xMaxScaleMoved();
		} else if (e.getSource() == xMinScale) {
			xMinScaleMoved();
		} else if (e.getSource() == undoButton) {
			undoButtonSelected();
		} else if (e.getSource() == applyButton) {
			performApply();
		} else if (e.getSource() == resetCroppingButton) {
			resetCropping();
		}
	}

	/**
	 * Clears the x axis cropping and resets the controls.
	 */
	private void resetCropping() {
		
		// outputProperties is set only once initializeControls has found a DataBuilder.
		if (outputProperties!=null){
			// Both clears happen with notifications off, so listeners get one update after both
			// bounds are gone.
			outputProperties.disableNotifications();
			outputProperties.clearMinimumX();
			outputProperties.clearMaximumX();
			outputProperties.enableNotifications();
			outputProperties.notifyListeners(true);			
		}
		try {
			// Waits half a second on the calling thread before initializeControls rereads the axis
			// bounds.
			Thread.sleep(500);
		} catch (InterruptedException e1) {
		}
		initializeControls();
	}

	/**
	 * undo button was selected, so reset values
	 */
	private void undoButtonSelected() {
		initializeControls();
	}

	/**
	 * minimum value of x slider has been changed update the UI
	 */
	private void xMinScaleMoved() {
		int minSelection = xMinScale.getSelection();
		int maxSelection = xMaxScale.getSelection();

		// Keeps the start slider at least one increment to the left of the end slider; with the
		// end at 500,000, a start moved to 600,000 is put back to 499,000.
		if (minSelection >= maxSelection) {
			xMinScale.setSelection(maxSelection - xMinScale.getIncrement());
		}

		// Reads the slider again so that the value shown reflects any correction made just above.
		double x = ((xMinScale.getSelection() * (scale / SCALE_SIZE)) + minCropPoint.getX());
		MinimalDataPointImpl dp = new MinimalDataPointImpl(x, 0, xaxis, xaxis);
		xMinTextBox.setText(dp.formatXWithUnits());
		setUndoApplyEnablement();
	}

	/**
	 * maximum value of x slider has been changed update the UI
	 */
	private void xMaxScaleMoved() {
		int minSelection = xMinScale.getSelection();
		int maxSelection = xMaxScale.getSelection();

		// Keeps the end slider at least one increment to the right of the start slider; with the
		// start at 300,000, an end moved to 200,000 is pushed to 301,000.
		if (maxSelection <= minSelection) {
			xMaxScale.setSelection(minSelection + xMaxScale.getIncrement());
		}

		double x = ((xMaxScale.getSelection() * (scale / SCALE_SIZE)) + minCropPoint.getX());
		MinimalDataPointImpl dp = new MinimalDataPointImpl(x, 0, xaxis, xaxis);
		xMaxTextBox.setText(dp.formatXWithUnits());
		setUndoApplyEnablement();
	}

	/**
	 * Applies any pending changes when the wizard finishes.
	 */
	public boolean performFinish() {
		// Apply is enabled only while a slider sits away from its end, which means a crop is shown
		// but not yet written to the axis.
		if (applyButton.isEnabled()) {
			// changes won't automatically have been applied!
			performApply();
		}
		return true;
	}

	/**
	 * Sets the x axis bounds from the slider positions.
	 */
	private void performApply() {

		// Reached only while apply is enabled, which follows an initializeControls run that set
		// outputProperties, xaxis and minCropPoint.
		outputProperties.disableNotifications();

		// min & max values
		if (xMinScale.getSelection() != 0) {
			// Set only when the start slider has left 0; an untouched end keeps whatever bound the
			// axis already had, or stays unbounded.
			double minx = ((xMinScale.getSelection() * (scale / SCALE_SIZE)) + minCropPoint.getX());
			MinimalDataPointImpl mindp = new MinimalDataPointImpl(minx, 0, xaxis, xaxis);
			xaxis.setMinimumBound(mindp);
		}
		// The int position is compared exactly with 1,000,000.0, so only a slider pulled back from
		// the far end sets a maximum.
		if (xMaxScale.getSelection() != SCALE_SIZE) {
			double maxx = ((xMaxScale.getSelection() * (scale / SCALE_SIZE)) + minCropPoint.getX());
			MinimalDataPointImpl maxdp = new MinimalDataPointImpl(maxx, 0, xaxis, xaxis);
			xaxis.setMaximumBound(maxdp);
		}

		// update UI and inform rest of components
		outputProperties.enableNotifications();
		// A single notification after both bounds are in place lets listeners redraw once for the
		// new range.
		outputProperties.notifyListeners(true);

		// user is done, so just reset
		initializeControls();

	}

	/**
	 * Enables undo and apply only when a slider is away from its end.
	 */
	private void setUndoApplyEnablement() {
		// Undo and apply have something to act on only when a slider has left its end, at 0 or
		// 1,000,000.
		if (xMinScale.getSelection() == 0 && xMaxScale.getSelection() == SCALE_SIZE) {
			applyButton.setEnabled(false);
			undoButton.setEnabled(false);
		} else {
			applyButton.setEnabled(true);
			undoButton.setEnabled(true);
		}

	}

}
