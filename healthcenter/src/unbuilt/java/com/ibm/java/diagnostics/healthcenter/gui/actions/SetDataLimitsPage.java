/*
 * Wizard page for cropping the X range of the current data to a start and end chosen with two
 * sliders. Each slider runs from 0 to SCALE_SIZE and maps linearly onto the range between the
 * axis's crop bounds, or between the earliest and latest data points where no bound is set.
 * Read-only text boxes show the chosen X values. Apply, or Finish while Apply is enabled, writes
 * the new bounds onto the X axis and notifies listeners. Undo and reset re-read the state through
 * initializeControls, which needs the widgets built by createControl.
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

import org.eclipse.jface.dialogs.DialogPage;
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

public class SetDataLimitsPage extends WizardPage implements SelectionListener {

	private static final String DESCRIPTION = Messages
			.getString("SetDataLimitsPage.description"); //$NON-NLS-1$
	public static final String TITLE = Messages
			.getString("SetDataLimitsPage.title"); //$NON-NLS-1$
	private static final String UNDO = Messages
			.getString("SetDataLimitsPage.description.undo"); //$NON-NLS-1$
	private static final String APPLY = Messages
			.getString("SetDataLimitsPage.description.apply"); //$NON-NLS-1$
	private static final String RESET = Messages
			.getString("SetDataLimitsPage.description.reset.cropping"); //$NON-NLS-1$

	/**
	 * Number of slider steps across the whole range; a slider value v stands for the fraction v /
	 * SCALE_SIZE of scale.
	 */
	private static final double SCALE_SIZE = 1000000;

	private Text xMaxTextBox;
	private Scale xMaxScale;
	private Text xMinTextBox;
	private Scale xMinScale;
	private Button undoButton;
	private Button applyButton;
	private Button resetCroppingButton;

	private Composite controls;

	/**
	 * Earliest and latest X points over all the data, used as the range ends when the axis has no
	 * crop bound.
	 */
	private DataPointBuilder maxXPoint;
	private DataPointBuilder minXPoint;
	/**
	 * Range ends the sliders map onto: the axis's crop bounds if set, otherwise minXPoint and
	 * maxXPoint.
	 */
	private DataPoint minCropPoint;
	private DataPoint maxCropPoint;
	private XDataAxis xaxis;
	/**
	 * Width of the mapped range, maxCropPoint X minus minCropPoint X, recomputed on every
	 * initializeControls call.
	 */
	private double scale;
	private OutputProperties outputProperties;

	protected SetDataLimitsPage() {
		super(TITLE, TITLE, null);
		setMessage(DESCRIPTION, DialogPage.INFORMATION);
	}

	@Override
	public void createControl(Composite parent) {

		controls = new Composite(parent, SWT.NONE);
		GridLayout axisViewInstanceLayout = new GridLayout();
		axisViewInstanceLayout.numColumns = 1;
		controls.setLayout(axisViewInstanceLayout);

		Group minXGroup = new Group(controls, SWT.SHADOW_IN);
		minXGroup.setText(Messages.getString("SetDataLimitsPage.start.time")); //$NON-NLS-1$
		xMinScale = new Scale(minXGroup, SWT.HORIZONTAL);

		// Steps of 1000 and 100000 move a marker by 0.1% and 10% of the range.
		xMinScale.setMinimum(0);
		xMinScale.setMaximum((int) SCALE_SIZE);
		xMinScale.setIncrement(1000);
		xMinScale.setPageIncrement(100000);
		xMinTextBox = new Text(minXGroup, SWT.SHADOW_IN);

		xMinTextBox.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("SetDataLimitsPage.start.time"); //$NON-NLS-1$
			}
		});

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
		xMaxScale.setIncrement(1000);
		xMaxScale.setPageIncrement(100000);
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

		xMaxScale.addSelectionListener(this);
		xMinScale.addSelectionListener(this);
		undoButton.addSelectionListener(this);
		applyButton.addSelectionListener(this);
		resetCroppingButton.addSelectionListener(this);

		// Must follow widget creation, because it sets selections, text and enablement on these
		// widgets.
		initializeControls();
	}

	private void initializeControls() {

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data uncastData = marshaller.getData(null);
		if (uncastData instanceof DataBuilder) {
			DataBuilder data = (DataBuilder) uncastData;

			outputProperties = marshaller.getOutputProperties(null);

			// Get earliest and last data point
			minXPoint = data.getEarliestOverallXAxisValue();
			maxXPoint = data.getLargestOverallXAxisValue();

			// If we don't have minimum/maximum X values then keep the controls grayed out
			if (minXPoint == null || maxXPoint == null) {
				disableControls();
				return;
			}

			// Get the X axis from the earliest data point
			xaxis = minXPoint.getXAxis();
			if (xaxis == null) {
				disableControls();
				return;
			}

			// A null bound means the axis is not cropped at that end.
			minCropPoint = xaxis.getMinimumBound();
			maxCropPoint = xaxis.getMaximumBound();

			// Reset is offered only when the axis is cropped at one end or both.
			if (minCropPoint == null && maxCropPoint == null) {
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

			// assign scale to the difference between the max and min
			// i.e. max X - min X
			scale = maxCropPoint.getX() - minCropPoint.getX();

			// initialize the scales and text boxes
			xMinScale.setSelection(0);
			xMaxScale.setSelection((int) SCALE_SIZE);

			xMinTextBox.setText(minCropPoint.formatXWithUnits());
			xMaxTextBox.setText(maxCropPoint.formatXWithUnits());

			setUndoApplyEnablement();
		} else {
			disableControls();
		}
	}

	/**
	 * Disables all the controls on this page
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
	 * Makes a group fill the page width and take any spare horizontal space.
	 */
	private GridData createStandardGridData() {
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		return layoutData;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// One listener serves both sliders and all three buttons, so the event source picks the
		// action.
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

	private void resetCropping() {
		if (outputProperties != null) {
			// Both limits are cleared between disabling and re-enabling notifications, and one
			// explicit notifyListeners call follows.
			outputProperties.disableNotifications();
			outputProperties.clearMinimumX();
			outputProperties.clearMaximumX();
			outputProperties.enableNotifications();
			outputProperties.notifyListeners(true);
		}
		
		try {
			// Waits half a second on the calling thread before re-reading the bounds; an interrupt
			// only ends the wait early.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			// Ignore
		}
		
		initializeControls();
	}

	private void undoButtonSelected() {
		// Discards unapplied slider moves by re-reading the axis bounds and putting both markers
		// back at the ends.
		initializeControls();
	}

	private void xMinScaleMoved() {
		// keep the start marker to the left of the end marker
		int minSelection = xMinScale.getSelection();
		int maxSelection = xMaxScale.getSelection();
		// For example, with the end marker at 400000, dragging the start to 450000 puts it back at
		// 399000, one increment short of the end.
		if (minSelection >= maxSelection) {
			xMinScale.setSelection(maxSelection - xMinScale.getIncrement());
		}

		// computation is the min crop value + (the selected value * (scale /
		// SCALE_SIZE))

		double x = xMinScale.getSelection() * (scale / SCALE_SIZE) + minCropPoint.getX();
		// The X value is wrapped in a point on the axis only so that it is formatted with the
		// axis's units; for example, minCrop X 1000, scale 60000 and selection 250000 give 250000
		// * 0.06 + 1000 = 16000.
		MinimalDataPointImpl dp = new MinimalDataPointImpl(x, 0.0, xaxis, xaxis);
		xMinTextBox.setText(dp.formatXWithUnits());
		setUndoApplyEnablement();
	}

	private void xMaxScaleMoved() {
		// keep the end marker to the right of the start marker
		int minSelection = xMinScale.getSelection();
		int maxSelection = xMaxScale.getSelection();
		// Follows the start-marker rule in reverse: an end marker at or left of the start is
		// pushed one increment to the right of it.
		if (maxSelection <= minSelection) {
			xMaxScale.setSelection(minSelection + xMaxScale.getIncrement());
		}

		// Uses the same mapping as the start marker, counted from minCropPoint rather than from
		// maxCropPoint.
		double x = xMaxScale.getSelection() * (scale / SCALE_SIZE) + minCropPoint.getX();
		MinimalDataPointImpl dp = new MinimalDataPointImpl(x, 0.0, xaxis, xaxis);
		xMaxTextBox.setText(dp.formatXWithUnits());
		setUndoApplyEnablement();
	}

	@Override
	public boolean performFinish() {
		// Pending slider moves are applied only when Apply is enabled; returning true lets the
		// wizard close either way.
		if (applyButton.isEnabled()) {
			performApply();
		}
		return true;
	}

	private void performApply() {
		// Suspend notifications while the bounds are updated
		outputProperties.disableNotifications();

		// set the min on the xaxis based on the percentage between the min
		// (crop) and max x on the scale
		if (xMinScale.getSelection() != 0) {
			// Reached only when the start marker has moved off 0; at 0 no minimum bound is set, so
			// that end is left as it was.
			double minx = xMinScale.getSelection() * (scale / SCALE_SIZE) + minCropPoint.getX();
			MinimalDataPointImpl mindp = new MinimalDataPointImpl(minx, 0.0, xaxis, xaxis);
			xaxis.setMinimumBound(mindp);
		}

		// set the max on the xaxis based on the percentage between the min
		// (crop) and max x on the scale
		if (xMaxScale.getSelection() != SCALE_SIZE) {
			// Reached only when the end marker has moved off SCALE_SIZE; otherwise the maximum
			// bound is left unchanged.
			double maxx = xMaxScale.getSelection() * (scale / SCALE_SIZE) + minCropPoint.getX();
			MinimalDataPointImpl maxdp = new MinimalDataPointImpl(maxx, 0.0, xaxis, xaxis);
			xaxis.setMaximumBound(maxdp);
		}

		outputProperties.enableNotifications();
		outputProperties.notifyListeners(true);
		// Re-reads the new bounds, so the sliders then span only the cropped range and a further
		// apply crops inside it.
		initializeControls();
	}

	/**
	 * Enables the apply and undo buttons unless both markers are at the
	 * ends of their scales
	 */
	private void setUndoApplyEnablement() {
		if (xMinScale.getSelection() == 0 && xMaxScale.getSelection() == SCALE_SIZE) {
			applyButton.setEnabled(false);
			undoButton.setEnabled(false);
		} else {
			applyButton.setEnabled(true);
			undoButton.setEnabled(true);
		}
	}
}
