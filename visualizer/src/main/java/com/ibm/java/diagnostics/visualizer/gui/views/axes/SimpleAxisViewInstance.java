/*
 * Builds and runs the axis control panel of a data set view. The X part has a units drop-down plus
 * a minimum and a maximum scale, each paired with a text box; the Y part holds one units panel per
 * Y axis that offers more than one unit, and a reset button sits below. refresh rebuilds these
 * controls from the non-empty tuples of the data set's variants and from outputProperties, which
 * holds the chosen units and the X limits. The class is its own selection, mouse and focus
 * listener and sends each event, by its source, to a handler that writes units or limits back into
 * outputProperties. Dragging a scale only previews the value in its text box; releasing the mouse
 * or moving focus away commits it.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.axes;

import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisUnits;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

/**
 * The SimpleAxisViewInstance shows the user controls for the Axes in the Data Set
 *
 */
public class SimpleAxisViewInstance extends DataSetViewInstance implements SelectionListener, MouseListener, FocusListener {

	/**
	 * MAX and MIN are keys in the minMaxPoints maps and also data keys on the two scales, where
	 * refreshXMinMaxControls leaves the data extent for xScaleMoved.
	 */
	private static final String MAX = "max"; //$NON-NLS-1$

	private static final String MIN = "min"; //$NON-NLS-1$

	/**
	 * Data key on xUnitsList for the base unit name shared by the tuples; while it is absent,
	 * refreshXMinMaxControls and both scale commit handlers return without doing anything.
	 */
	private static final String BASE_UNITS = "baseUnits"; //$NON-NLS-1$

	private static final String X_AXIS = Messages.getString("XAxisFolder.x.axis"); //$NON-NLS-1$

	private static final String Y_AXIS = Messages.getString("YAxisFolder.y.axis"); //$NON-NLS-1$

	private static final String RESET_AXES = Messages.getString("AxisFolder.reset.axes"); //$NON-NLS-1$

	/**
	 * Number of scale steps; a selection divided by it gives the fraction of the data's X range,
	 * e.g. 250000 gives 0.25. The small increment is 1% (10000) and the page increment 10%
	 * (100000).
	 */
	private static final double SCALE_SIZE = 1000000;

	/**
	 * Guard for refresh: it stays false until the widgets exist and listeners are attached, so
	 * refresh cannot touch null controls.
	 */
	private volatile boolean initComplete = false;

	private Combo xUnitsList;
	private Text xMaxTextBox;
	private Scale xMaxScale;
	private Text xMinTextBox;
	private Scale xMinScale;
	private Button resetButton;
	private Group yGroup;

	/**
	 * Maps each Y axis to its units panel; only axes with more than one possible unit get an
	 * entry, and refreshYUnitLists replaces the whole map on each call.
	 */
	private Map<Axis, YUnitGroup> axesToPanels = new HashMap<Axis, YUnitGroup>();
	private static final Logger TRACE = LogFactory.getTrace(SimpleAxisViewInstance.class);
	private Composite scrollingComposite;

	/**
	 * Create a new SimpleAxisViewInstance
	 * 
	 * @param parent the Composite in which the UI should be constructed.
	 * @param editor the Editor containing this Composite
	 */
	protected SimpleAxisViewInstance(Composite parent, GCAndMemoryVisualizerTabbedEditor editor) {
		super(parent, editor);

		if (TRACE.isLoggable(Level.FINER)) 
			TRACE.finer("Constructing SimpleAxisViewInstance"); //$NON-NLS-1$

		initComplete = false;
		outputProperties.addListener(this);
		createUIElements();
		addListenters();

		// Set only after all widgets exist, so the refresh call below is the first one that gets
		// past the guard.
		initComplete = true;

		refresh();
	}

	/**
	 * Call all of the methods that create the UI elements
	 */
	private void createUIElements() {

		// All controls live in this child composite, which is the scrolled content; refresh
		// updates its minimum size so scrolling follows the panel's size.
		scrollingComposite = new Composite(this, SWT.NONE);
		setContent(scrollingComposite);

		final GridLayout axisViewInstanceLayout = new GridLayout();
		axisViewInstanceLayout.numColumns = 1;
		scrollingComposite.setLayout(axisViewInstanceLayout);

		final Group xPanel = new Group(scrollingComposite, SWT.SHADOW_IN);
		xPanel.setText(X_AXIS);
		final GridLayout xPanelLayout = new GridLayout();
		xPanelLayout.numColumns = 1;
		xPanelLayout.makeColumnsEqualWidth = false;
		xPanelLayout.horizontalSpacing = 0;
		xPanel.setLayoutData(createStandardGridData());
		xPanel.setLayout(xPanelLayout);

		// Read-only, so only the units that refreshXUnitList lists can be chosen.
		xUnitsList = new Combo(xPanel, SWT.DROP_DOWN | SWT.READ_ONLY);
		xUnitsList.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("AxisItem.x.axis.units"); //$NON-NLS-1$
			}
		});

		final Group minXGroup = new Group(xPanel, SWT.SHADOW_IN);
		minXGroup.setText(Messages.getString("AxisItem.x.Minimum")); //$NON-NLS-1$
		// Each scale covers 0..SCALE_SIZE and its position is a fraction of the data's X range,
		// while the paired text box shows the matching value in axis units.
		this.xMinScale = new Scale(minXGroup, SWT.HORIZONTAL);
		this.xMinScale.setMinimum(0);
		this.xMinScale.setMaximum((int)SCALE_SIZE);
		this.xMinScale.setIncrement((int)(SCALE_SIZE * 0.01));
		this.xMinScale.setPageIncrement((int)(SCALE_SIZE * 0.1));
		this.xMinTextBox = new Text(minXGroup, SWT.BORDER | SWT.SINGLE);

		this.xMinTextBox.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("AxisItem.x.Minimum"); //$NON-NLS-1$
			}
		});

		final GridLayout minXGroupLayout = new GridLayout();
		minXGroup.setLayoutData(createStandardGridData());
		minXGroup.setLayout(minXGroupLayout);

		final Group maxXGroup = new Group(xPanel, SWT.SHADOW_IN);
		maxXGroup.setText(Messages.getString("AxisItem.x.Maximum")); //$NON-NLS-1$
		this.xMaxScale = new Scale(maxXGroup, SWT.HORIZONTAL | SWT.SINGLE);
		this.xMaxScale.setMinimum(0);
		this.xMaxScale.setMaximum((int)SCALE_SIZE);
		this.xMaxScale.setIncrement((int)(SCALE_SIZE * 0.01));
		this.xMaxScale.setPageIncrement((int)(SCALE_SIZE*0.1));
		this.xMaxTextBox = new Text(maxXGroup, SWT.BORDER | SWT.SINGLE);

		this.xMaxTextBox.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("AxisItem.x.Maximum"); //$NON-NLS-1$
			}
		});

		final GridLayout maxXGroupLayout = new GridLayout();
		maxXGroup.setLayoutData(createStandardGridData());
		maxXGroup.setLayout(maxXGroupLayout);

		// Two columns; the YUnitGroup panels are added as children later by refreshYUnitLists.
		yGroup = new Group(scrollingComposite, SWT.SHADOW_IN);
		yGroup.setText(Y_AXIS);
		final GridLayout yPanelLayout = new GridLayout();
		yPanelLayout.numColumns = 2;
		yPanelLayout.makeColumnsEqualWidth = false;
		yPanelLayout.horizontalSpacing = 0;
		yGroup.setLayoutData(createStandardGridData());
		yGroup.setLayout(yPanelLayout);
		resetButton = new Button(scrollingComposite, SWT.NONE);
		resetButton.setText(RESET_AXES);
		xPanel.layout();
		yGroup.layout();
		layout();
	}	

	@Override
	public void refresh() {
		if (!initComplete)
			return;

		if (TRACE.isLoggable(Level.FINER))
			TRACE.finer("Refreshing SimpleAxisViewInstance"); //$NON-NLS-1$

		// The X unit list goes first because it stores BASE_UNITS, which refreshXMinMaxControls
		// needs.
		refreshXUnitList();
		refreshXMinMaxControls();
		refreshYUnitLists();

		setMinSize(scrollingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Refresh the X Units Combo list.
	 */
	private void refreshXUnitList() {
		final Set<String> possibleUnits = new HashSet<String>();
		final Set<String> currentUnits = new HashSet<String>();
		final Set<String> baseUnits = new HashSet<String>();

		// One pass gathers the current X unit, the base unit and the supported units of every
		// visible tuple.
		visitVariantTuples(new TupleVisitor() {
			boolean first = true;
			@Override
			void visit(TupleData tuple) {
				final String units = outputProperties.getXUnits(tuple);
				currentUnits.add(units);

				baseUnits.add(tuple.getAxisPair().getXAxis().getAxis().getBaseUnitName());

				// Add the units to the list of possible Units
				final Set<String> newUnits = new HashSet<String>();
				for (final String unit : tuple.getAxisPair().getXAxis().getPossibleUnits())
					newUnits.add(unit);

				// The first tuple seeds the set and later tuples intersect it, so only units
				// supported by every tuple remain: {A,B,C} then {B,C,D} leaves {B,C}.
				if (!first)
					possibleUnits.retainAll(newUnits);
				else {
					first = false;
					possibleUnits.addAll(newUnits);
				}
			}
		});

		// GC count is kept only when it is the sole choice; whenever another unit exists it is
		// dropped.
		if (possibleUnits.size() > 1 && possibleUnits.contains(AxisUnits.GC_COUNT))
			possibleUnits.remove(AxisUnits.GC_COUNT);

		xUnitsList.setItems(possibleUnits.toArray(new String[0]));

		// Set the current unit
		if (currentUnits.size() == 1) {
			final String currentUnit = currentUnits.toArray(new String[0])[0];
			for (int i = 0; i < xUnitsList.getItemCount(); i++)
				if (currentUnit.equals(xUnitsList.getItem(i))) {
					xUnitsList.select(i);
					break;
				}
		}

		//Store the base units
		if (baseUnits.size() == 1)
			xUnitsList.setData(BASE_UNITS,  baseUnits.toArray(new String[0])[0]);

		xUnitsList.pack();
	}

	/**
	 * Refresh the 2 Scales and the 2 TextBoxes for Xmin and Xmax
	 */
	private void refreshXMinMaxControls() {
		if (xUnitsList.getData(BASE_UNITS) == null) // If it has no base units it has not been initialised	
			return;

		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);

		// User-set limits for this base unit, or null when no limit is set.
		final Double currentMaxX = outputProperties.getMaximumX(baseUnits);
		final Double currentMinX = outputProperties.getMinimumX(baseUnits);

		// Data extent over all non-empty tuples, each measured in its own current X units.
		final MinMaxTupleVisitor minMaxVisitor = new MinMaxTupleVisitor(); 
		visitVariantTuples(minMaxVisitor);

		final HashMap<String, Double> minMaxPoints = minMaxVisitor.minMaxPoints;
		final XDataAxis xAxis = minMaxVisitor.xAxis;
		final String xUnits = outputProperties.getUnits(xAxis.getAxis());

		// If we have the maximum X then set it
		if (currentMaxX != null) {
			xMaxTextBox.setText(xAxis.formatUnconverted(currentMaxX, xUnits));
		}
		else if (minMaxPoints.get(MAX) != null)
			xMaxTextBox.setText(xAxis.formatUnconverted(minMaxPoints.get(MAX), xUnits));
		else
			xMaxTextBox.setText("?"); //$NON-NLS-1$
	
		xMaxTextBox.pack();

		if (currentMinX != null) { 
			xMinTextBox.setText(xAxis.formatUnconverted(currentMinX, xUnits));
		}
		else if (minMaxPoints.get(MIN) != null)
			xMinTextBox.setText(xAxis.formatUnconverted(minMaxPoints.get(MIN), xUnits));
		else
			xMinTextBox.setText("?"); //$NON-NLS-1$
			
		xMinTextBox.pack();	

		// Position the scales according to the current limits
		if (minMaxPoints.get(MAX) != null && minMaxPoints.get(MIN) != null) {
			if (currentMaxX == null) {
				xMaxScale.setSelection((int)((SCALE_SIZE)));
			}
			else {
				double value = (currentMaxX - minMaxPoints.get(MIN)) / (minMaxPoints.get(MAX) - minMaxPoints.get(MIN));
				value *= SCALE_SIZE;
				xMaxScale.setSelection((int) value);

			}

			// The extent is kept on the scale so xScaleMoved can turn positions back into values
			// without visiting the tuples again.
			xMaxScale.setData(MIN, minMaxPoints.get(MIN));
			xMaxScale.setData(MAX, minMaxPoints.get(MAX));			
		}

		if (minMaxPoints.get(MAX) != null && minMaxPoints.get(MIN) != null) {
			if (currentMinX == null) {
				// No minimum limit means the minimum scale sits at the left end.
				xMinScale.setSelection(0);
			}
			else {
				double  value = (currentMinX - minMaxPoints.get(MIN)) / (minMaxPoints.get(MAX) - minMaxPoints.get(MIN));
				value *= SCALE_SIZE;
				xMinScale.setSelection((int)(value));

			}
			xMinScale.setData(MIN, minMaxPoints.get(MIN));
			xMinScale.setData(MAX, minMaxPoints.get(MAX));

		}
	}

	/**
	 * Refresh the Y Units ComboLists
	 */
	private void refreshYUnitLists() {
		// Build up the set of possible axes
		final Map<Axis, Set<String>> axesToUnits = new HashMap<Axis, Set<String>>();
		// Only tuple IDs enabled for display count toward the Y units offered.
		final IDsToDisplayProperties ids = outputProperties.getTupleFieldsToDisplay();

		visitVariantTuples(new TupleVisitor() {
			@Override
			public void visit(TupleData tuple) {
				// only compare visible ids
				if (ids.isEnabled(tuple.getID())) {
					final Axis axis = tuple.getAxisPair().getYAxis().getAxis();
					final String[] possibleUnits = tuple.getAxisPair().getYAxis().getPossibleUnits();

					final Set<String> existingUnits = axesToUnits.get(axis);
					if (existingUnits == null)
						axesToUnits.put(axis, new TreeSet<String>(Arrays.asList(possibleUnits)));
					else
						existingUnits.addAll(Arrays.asList(possibleUnits));
				}
			}
		});


		final Map<Axis, YUnitGroup> newAxesToPanels = new HashMap<Axis, YUnitGroup>();

		for (final Map.Entry<Axis, Set<String>> entry : axesToUnits.entrySet()) {
			final Axis axis = entry.getKey();

			// Only show the units if more than one thing is available
			if (entry.getValue().size() > 1) {
				if (axesToPanels.get(axis) != null) {
					final YUnitGroup panel = axesToPanels.get(axis);
					panel.refresh(axis, entry.getValue());
					newAxesToPanels.put(axis, panel);
					// A reused panel is removed from the old map so that the map ends up holding
					// only panels whose axis no longer qualifies.
					axesToPanels.remove(axis);
				}
				else {
					final YUnitGroup panel = new YUnitGroup(yGroup, axis, axesToUnits.get(axis), outputProperties); 
					panel.addSelectionListener(this);
					newAxesToPanels.put(axis, panel);
				}
			}
		}

		// Any remaining panels need to be disposed of
		for (final YUnitGroup panel : axesToPanels.values()) {
			panel.removeSelectionListener(this);
			panel.dispose();
		}

		axesToPanels = newAxesToPanels;

		// The Y group is resized and the whole view laid out again, because panels may have been
		// added or removed.
		yGroup.pack(true);
		layout(true, true);
	}

	/**
	 * Add any listeners for this UI
	 */
	private void addListenters() {
		// The text boxes get only selection events (Enter arrives as a default selection); the
		// scales also get mouse and focus events so a value can be committed on release or when
		// focus leaves.
		xUnitsList.addSelectionListener(this);

		xMaxTextBox.addSelectionListener(this);
		xMaxScale.addFocusListener(this);
		xMaxScale.addMouseListener(this);
		xMaxScale.addSelectionListener(this);
		xMinTextBox.addSelectionListener(this);
		xMinScale.addMouseListener(this);
		xMinScale.addFocusListener(this);
		xMinScale.addSelectionListener(this);

		resetButton.addSelectionListener(this);
		resetButton.addKeyListener(this);
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Enter in a text box commits that limit; nothing is handled while the view has no tuple
		// data.
		if (!hasTupleData) return;
		if (e.getSource() == xMaxTextBox) {
			xMaxTextBoxDefaultSelected();
		} else if (e.getSource() == xMinTextBox) {
			xMinTextBoxSelected();
		} else if (!(e.getSource() instanceof Combo)) {
			if (TRACE.isLoggable(Level.INFO))
				TRACE.info(new StringBuilder("Received unhandled event from ").append(e.getSource()).toString()); //$NON-NLS-1$ 
		}
	}

	/**
	 *  {@inheritDoc}
	 */
	@Override
	public void widgetSelected(final SelectionEvent e) {
		if (!hasTupleData) return;
	
		if (e.getSource() == xUnitsList) {
			xUnitsListSelected();
		} else if (e.getSource() == xMaxScale) {
			xMaxScaleMoved();
		} else if (e.getSource() == xMinScale) {
			xMinScaleMoved();
		} else if (e.getSource() == resetButton) {
			resetButtonSelected();
		} else if (e.getSource() instanceof Combo) {
			final Combo c = (Combo) e.getSource();

			if (c.getData() instanceof YUnitGroup) {
				yUnitsListSelected(c);
			} else {
				if (TRACE.isLoggable(Level.INFO))
					TRACE.info(new StringBuilder("Received unhandled event from ").append(e.getSource()).toString()); //$NON-NLS-1$
			}
		} else {
			if (TRACE.isLoggable(Level.INFO))
				TRACE.info(new StringBuilder("Received unhandled event from ").append(e.getSource()).toString()); //$NON-NLS-1$ 
		}

	}

	@Override
	public void mouseDoubleClick(final MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		if (!hasTupleData) return;

		if (e.getSource() == xMaxScale) {
			// While a scale is dragged, its text box is disabled because xScaleMoved rewrites the
			// text on every move; mouseUp commits the value and enables the box again.
			xMaxTextBox.setEditable(false);
			xMaxTextBox.setEnabled(false);
		} else if (e.getSource() == xMinScale) {
			xMinTextBox.setEditable(false);
			xMinTextBox.setEnabled(false);
		} else if (TRACE.isLoggable(Level.INFO))
			TRACE.info(new StringBuilder("Received unhandled event from ").append(e.getSource()).toString()); //$NON-NLS-1$ 
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (!hasTupleData) return;

		if (e.getSource() == xMaxScale) {
			xMaxScaleSelected();
			xMaxTextBox.setEditable(true);
			xMaxTextBox.setEnabled(true);
		} else if (e.getSource() == xMinScale) {
			xMinScaleSelected();
			xMinTextBox.setEditable(true);
			xMinTextBox.setEnabled(true);
		} else if (TRACE.isLoggable(Level.INFO))
			TRACE.info(new StringBuilder("Received unhandled event from ").append(e.getSource()).toString()); //$NON-NLS-1$ 
	}

	/**
	 * Applies the typed minimum. The text is parsed in the current X units and clamped: at or
	 * below the data minimum the limit is cleared (null); above the upper bound it becomes that
	 * bound; otherwise the parsed value is used. With data 0..1000 and a max limit of 800, typing
	 * 900 sets the minimum to 800.
	 */
	private void xMinTextBoxSelected() {

		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);
		final String units = xUnitsList.getItem(xUnitsList.getSelectionIndex());
		final String valueString = xMinTextBox.getText();

		final MinMaxTupleVisitor minMaxVisitor = new MinMaxTupleVisitor(); 
		visitVariantTuples(minMaxVisitor);

		final HashMap<String, Double> minMaxPoints  = minMaxVisitor.minMaxPoints;

		final String xUnits = outputProperties.getUnits((outputProperties.getXAxis()));

		// If There is an Xmax and it is less than our calculated Xmax then we need to set our Xmax to the other one
		if (outputProperties.getMaximumX(baseUnits) != null && outputProperties.getMaximumX(baseUnits) < minMaxPoints.get(MAX)) {
			minMaxPoints.put(MAX, outputProperties.getMaximumX(baseUnits));
		}

		outputProperties.disableNotifications();
		visitVariantTuples(new TupleVisitor() {
			@Override
			void visit(TupleData tuple) {
				if (!baseUnits.equals(tuple.getAxisPair().getXAxis().getAxis().getBaseUnitName()))
					return;

				// Nothing is set unless the unit selected in the combo equals the X unit held by
				// outputProperties.
				if (units.equals(xUnits)) {
					final double value = tuple.getAxisPair().getXAxis().parse(valueString, xUnits);
					if (value <= minMaxPoints.get(MIN)) {
						outputProperties.setMinimumX(baseUnits, null);
						return;
					} else if (value > minMaxPoints.get(MAX)) {
						outputProperties.setMinimumX(baseUnits, minMaxPoints.get(MAX));
					} else {
						outputProperties.setMinimumX(baseUnits, value);
					}
				}
			}
		});

		outputProperties.enableNotifications();
	}

	/**
	 * Mirror of xMinTextBoxSelected for the maximum. At or above the data maximum the limit is
	 * cleared; below the lower bound (the larger of the data minimum and any minimum limit) it
	 * becomes that bound; otherwise the parsed value is used.
	 */
	private void xMaxTextBoxDefaultSelected() {
		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);
		final String units = xUnitsList.getItem(xUnitsList.getSelectionIndex());
		final String valueString = xMaxTextBox.getText();

		final MinMaxTupleVisitor minMaxVisitor = new MinMaxTupleVisitor(); 
		visitVariantTuples(minMaxVisitor);

		final HashMap<String, Double> minMaxPoints = minMaxVisitor.minMaxPoints;

		final String xUnits = outputProperties.getUnits((outputProperties.getXAxis()));

		// If There exist an Xmin and it is greater than our calculated Xmin then we need to set our Xmin to the other one
		if (outputProperties.getMinimumX(baseUnits) != null && outputProperties.getMinimumX(baseUnits) > minMaxPoints.get(MIN)) {
			minMaxPoints.put(MIN, outputProperties.getMinimumX(baseUnits));
		}

		outputProperties.disableNotifications();
		visitVariantTuples(new TupleVisitor() {
			@Override
			void visit(TupleData tuple) {
				if (!baseUnits.equals(tuple.getAxisPair().getXAxis().getAxis().getBaseUnitName()))
					return;

				if (units.equals(xUnits)) {
					final double value = tuple.getAxisPair().getXAxis().parse(valueString, xUnits);
					if (value >= minMaxPoints.get(MAX)) {
						outputProperties.setMaximumX(baseUnits, null);
						return;
					} else if (value < minMaxPoints.get(MIN)) {
						outputProperties.setMaximumX(baseUnits, minMaxPoints.get(MIN));
					} else {
						outputProperties.setMaximumX(baseUnits, value);
					}
				}
			}
		});

		outputProperties.enableNotifications();
	}

	// Reset all of the Axes back to the default selections
	private void resetButtonSelected() {

		// Clears the stored X and Y units of every tuple's axes and all four limits, so the
		// defaults apply again. Notifications are switched off around these changes and switched
		// back on at the end.
		outputProperties.disableNotifications();


		// Clear out the current x and y units
		visitVariantTuples(new TupleVisitor() {
			@Override
			void visit(TupleData tuple) {		outputProperties.disableNotifications(); 

			outputProperties.setUnits(
					tuple.getAxisPair().getXAxis().getAxis(), null);
			outputProperties.setUnits(
					tuple.getAxisPair().getYAxis().getAxis(), null);

			}
		});

		outputProperties.disableNotifications();
		outputProperties.clearMaximumX();
		outputProperties.clearMinimumX();
		outputProperties.clearMaximumY();
		outputProperties.clearMinimumY();
		outputProperties.enableNotifications();
	}

	/**
	 * Commits the minimum scale's position. At the scale's minimum the limit is cleared. Otherwise
	 * the position is mapped onto the data extent, clamped between the data minimum and the
	 * smaller of the data maximum and any maximum limit, and stored.
	 */
	private void xMinScaleSelected() {
		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);
		if (baseUnits == null)
			return;
		final int valueInt = xMinScale.getSelection();

		if (valueInt == xMinScale.getMinimum()) 
		{	outputProperties.setMinimumX(baseUnits, null);	} 
		else
		{
			final MinMaxTupleVisitor minMaxVisitor = new MinMaxTupleVisitor(); 
			visitVariantTuples(minMaxVisitor);

			final HashMap<String, Double> minMaxPoints  = minMaxVisitor.minMaxPoints;

			// Update to the map
			double value = (double) valueInt / xMinScale.getMaximum();
			double min =  minMaxPoints.get(MIN);
			double distance = minMaxPoints.get(MAX) - min; 
			final double xValue =  value * distance + min;

			// If There is an Xmax and it is less than our calculated Xmax then we need to set our Xmax to the other one
			if (outputProperties.getMaximumX(baseUnits) != null && outputProperties.getMaximumX(baseUnits) < minMaxPoints.get(MAX)) {
				minMaxPoints.put(MAX, outputProperties.getMaximumX(baseUnits));
			}

			outputProperties.disableNotifications();

			final TupleData[] minTuple = new TupleData[1];

			// The clamped value replaces MIN once at least one tuple shares the base unit; if none
			// does, MIN keeps the data minimum that is then set.
			visitVariantTuples(new TupleVisitor() {
				@Override
				void visit(TupleData tuple) {
					if (!baseUnits.equals(tuple.getAxisPair().getXAxis().getAxis().getBaseUnitName()))
						return;
					double value = xValue;
					if (value > minMaxPoints.get(MAX)) {
						value =  minMaxPoints.get(MAX);
					} else if (value < minMaxPoints.get(MIN)) {
						value = minMaxPoints.get(MIN);
					}

					minMaxPoints.put(MIN, value);
					minTuple[0] = tuple;
				}
			});

			outputProperties.setMinimumX(baseUnits , minMaxPoints.get(MIN));
			outputProperties.enableNotifications();
		}
	}


	/**
	 * Commits the maximum scale's position like xMinScaleSelected: the right end clears the limit;
	 * otherwise the value is clamped between the larger of the data minimum and any minimum limit
	 * and the data maximum.
	 */
	private void xMaxScaleSelected() {
		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);
		if (baseUnits == null)
			return;
		final int valueInt = xMaxScale.getSelection();

		// If it is selected to be at the end, simply set it to null
		if (valueInt == xMaxScale.getMaximum())
		{
			outputProperties.setMaximumX(baseUnits, null);	} 
		else 
		{
			final MinMaxTupleVisitor minMaxVisitor = new MinMaxTupleVisitor(); 
			visitVariantTuples(minMaxVisitor);

			final HashMap<String, Double> minMaxPoints = minMaxVisitor.minMaxPoints;

			// Update to the map
			double value = (double) valueInt / xMaxScale.getMaximum();
			double min =  minMaxPoints.get(MIN);
			double distance = minMaxPoints.get(MAX) - min; 
			final double xValue =  value * distance + min;

			// If There is an Xmin and it is greater than our calculated Xmin then we need to set our Xmin to the other one
			if (outputProperties.getMinimumX(baseUnits) != null && outputProperties.getMinimumX(baseUnits) > minMaxPoints.get(MIN)) {
				minMaxPoints.put(MIN, outputProperties.getMinimumX(baseUnits));
			}

			final TupleData[] maxTuple = new TupleData[1];

			// The clamped value replaces MAX only when some tuple shares the base unit; otherwise
			// the data maximum is set.
			visitVariantTuples(new TupleVisitor() {
				@Override
				void visit(TupleData tuple) {
					if (!baseUnits.equals(tuple.getAxisPair().getXAxis().getAxis().getBaseUnitName()))
						return;
					double value = xValue;
					if (value > minMaxPoints.get(MAX)) {
						value =  minMaxPoints.get(MAX);
					} else if (value < minMaxPoints.get(MIN)) {
						value = minMaxPoints.get(MIN);
					}

					minMaxPoints.put(MAX, value);
					maxTuple[0] = tuple;
				}
			});

			outputProperties.setMaximumX(baseUnits, minMaxPoints.get(MAX));
			outputProperties.enableNotifications();
		}
	}
	/**
	 * Perform the selected Maximum X Operation
	 */
	private void xMaxScaleMoved() {
		xScaleMoved(xMaxScale, xMaxTextBox);
	}

	/**
	 * Perform the selected Minimum X Operation
	 */
	private void xMinScaleMoved() {
		xScaleMoved(xMinScale, xMinTextBox);
	}

	/**
	 * Perform selected X Operation
	 * Doing this allows us to have two exactly the same methods but with different
	 * arguments
	 */
	private void xScaleMoved(Scale xScale, Text xText) {
		final String xUnits = outputProperties.getUnits((outputProperties.getXAxis()));

		// Make sure we get doubles of all our numbers
		final double selection = (double) xScale.getSelection();
		final double scaleMin = (double) xScale.getMinimum();
		final double scaleMax = (double) xScale.getMaximum();
		if (xScale.getData(MIN) == null || xScale.getData(MAX) == null)
			return;
		final double realMin = ((Double) xScale.getData(MIN)).doubleValue();
		final double realMax = ((Double) xScale.getData(MAX)).doubleValue();
		final double realRange = realMax - realMin;
		
		// With a scale range of 0..1000000, a selection of 400000 on data 100..600 shows 0.4 * 500
		// + 100 = 300.
		final double fraction =  selection / (scaleMax - scaleMin); // will be a number between 0 and 1
		final double realSelection = realRange * fraction + realMin;

		XDataAxis xAxis = null;
		// The axis used for formatting is that of the last non-empty tuple; with none, the text is
		// left as it was.
		for (Variant variant : dataSet.getVariants())
			for (TupleData tuple : variant.getTupleData())
				if (tuple != null && !tuple.isEmpty())
					xAxis = tuple.getXAxis();
		if (xAxis == null)
			return;
		String textValue = xAxis.formatUnconverted(realSelection, xUnits);
	xText.setText(textValue);
	}

	private void yUnitsListSelected(final Combo list) {
		// The combo's data holds the panel, as checked in widgetSelected, and the panel supplies
		// the Y axis whose unit changes.
		final YUnitGroup group = (YUnitGroup) list.getData();

		final Axis axis = group.getAxis();
		final String units = list.getItem(list.getSelectionIndex());
		outputProperties.setUnits(axis, units);
	}

	private void xUnitsListSelected() {

		// Choosing an X unit moves any existing limits into the new unit before the unit is set.
		final String units = xUnitsList.getItem(xUnitsList.getSelectionIndex());		
		convertLimitsBetweenUnits(units);
	}

	/**
	 * This method converts between two sets of units. Ie: GC Time to Relative Time
	 */
	private void convertLimitsBetweenUnits(String newUnits) {
		final String baseUnits = (String) xUnitsList.getData(BASE_UNITS);
		final Set<TupleData> croppedTuples = new HashSet<TupleData>();
		visitVariantTuples(new TupleVisitor() {
			@Override
			void visit(TupleData tuple) {
				if (!baseUnits.equals(tuple.getAxisPair().getXAxis()
						.getAxis().getBaseUnitName()))
					return;
				final TupleData croppedTuple = tuple
						.getCroppedTupleData(outputProperties);
				croppedTuples.add(croppedTuple);
			}
		});

		// Running extent over the non-empty cropped tuples; maxPoint and minPoint stay null when
		// every cropped tuple is empty.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MIN_VALUE;
		Double maxPoint = null;
		Double minPoint = null;
		for (TupleData tuple : croppedTuples) {
			if (!tuple.isEmpty()) {
				maxX = Math.max(tuple.getMaxX(newUnits), maxX);
				minX = Math.min(tuple.getMinX(newUnits), minX);
				maxPoint = Double.valueOf(maxX);
				minPoint = Double.valueOf(minX);
			}
		}

		/**
		 * Now we have to convert from the old max and min to the new max and min
		 * */
		outputProperties.disableNotifications();

		// Update everything to the newUnits and propagate this to the tuples
		outputProperties.setUnits(outputProperties.getXAxis(), newUnits);

		// Only limits that already exist are replaced; an unset limit stays unset, so the full
		// data range remains in use on that side.
		if (outputProperties.getMaximumX(baseUnits) != null && maxPoint != null) {
			outputProperties.setMaximumX(baseUnits, maxPoint);
		}

		
		if (outputProperties.getMinimumX(baseUnits) != null && maxPoint != null) {
			outputProperties.setMinimumX(baseUnits, minPoint);
		}
		outputProperties.enableNotifications();
	}

	/**
	 * Single traversal point for all tuple passes in this class: every variant of the data set,
	 * skipping null and empty tuples.
	 */
	private void visitVariantTuples(TupleVisitor visitor) {
		for (Variant variant : dataSet.getVariants()) {
			for (TupleData tuple : variant.getTupleData()) {
				if (tuple == null || tuple.isEmpty())
					continue;
				visitor.visit(tuple);
			}
		}
	}

	/**
	 * An abstract class to visit all of the tuples in a variant
	 */
	abstract class TupleVisitor {
		/**
		 * Callback for visitVariantTuples, which calls it once for each non-null, non-empty tuple.
		 */
		abstract void visit(TupleData tuple);
	}

	/**
	 * Collects the smallest and largest X values of the visited tuples, and the X axis of the last one
	 */
	class MinMaxTupleVisitor extends TupleVisitor {
		/**
		 * Keyed by MIN and MAX; stays empty when no tuple is visited, so callers reading it must
		 * allow for missing entries.
		 */
		public HashMap<String, Double> minMaxPoints = new HashMap<String, Double>();
		public XDataAxis xAxis;

		@Override
		void visit(TupleData tuple) {
			// The axis is recorded before the empty check, so it comes from the last visited
			// tuple.
			xAxis = tuple.getXAxis();
			if (tuple.isEmpty()) return;

			final String xUnits = outputProperties.getXUnits(tuple);

			// Each tuple's extent is read in that tuple's own current X units.
			if (minMaxPoints.get(MAX) == null || tuple.getMaxX(xUnits) > minMaxPoints.get(MAX))
				minMaxPoints.put(MAX, tuple.getMaxX(xUnits));

			if (minMaxPoints.get(MIN) == null || tuple.getMinX(xUnits) < minMaxPoints.get(MIN))
				minMaxPoints.put(MIN, tuple.getMinX(xUnits));
		}
	}
	
	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	@Override
	public void focusGained(FocusEvent e) {
		super.focusGained(e);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	@Override
	public void focusLost(FocusEvent e) {
		// Leaving a scale commits its position, which also covers changes made with the keyboard
		// that never produce a mouseUp; other sources go to the superclass.
		if (!hasTupleData) return;

		if (e.getSource() == xMaxScale)
			xMaxScaleSelected();
		else if (e.getSource() == xMinScale)
			xMinScaleSelected();
		else
			super.focusLost(e);
	}
}
