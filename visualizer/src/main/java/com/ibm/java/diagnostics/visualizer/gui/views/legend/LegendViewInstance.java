/*
 * Legend panel with two stacked groups: one row per data set variant, and one colour row per tuple
 * field to display. refresh rebuilds the ID-to-row maps, reusing rows whose ID is still present,
 * creating missing ones and disposing leftovers. Each row's button gets this panel as a key
 * listener, removed again before the row is disposed. Field colours come from a Colours object
 * built for each pass and disposed at its end. The panel refreshes when it is made visible, and
 * initComplete blocks any refresh before construction ends.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.legend;

import com.ibm.java.diagnostics.visualizer.colours.Colours;
import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class LegendViewInstance extends DataSetViewInstance {

	/* Translatable text formats */
	private static final String DATA =  Messages.getString("LegendViewInstance.0"); //$NON-NLS-1$

	private static final String VARIANTS = Messages.getString("LegendViewInstance.1"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(LegendViewInstance.class);
	private final String className = getClass().getName();
	private static final String DISPLAY_METHOD = "display"; //$NON-NLS-1$

	/**
	 * Scrolled content; its preferred size becomes the minimum size at the end of each refresh.
	 */
	private Composite scrollingComposite;
	
	private Group variantsGroup;
	private Group fieldsGroup;
	
	/**
	 * Replaced by a new map on every refresh, so it only holds rows for current variants.
	 */
	private HashMap<ID, VariantLegendLineBox> variantBoxes;
	private HashMap<ID, FieldLegendLineBox> fieldBoxes;

	/**
	 * refresh returns early until the groups and maps below exist, since any earlier call would
	 * find them null.
	 */
	private volatile boolean initComplete = false;
	
	public LegendViewInstance(Composite parent, GCAndMemoryVisualizerTabbedEditor ed) {
		super(parent, ed);

		scrollingComposite = new Composite(this, SWT.NONE);
		setContent(scrollingComposite);
		// One column so the variants group sits above the fields group.
		GridLayout gl = new GridLayout(1, true);
		scrollingComposite.setLayout(gl);

		variantsGroup = new Group(scrollingComposite, SWT.SHADOW_IN);
		variantsGroup.setText(VARIANTS);
		initialiseLayout(variantsGroup);
		
		fieldsGroup = new Group(scrollingComposite, SWT.SHADOW_IN);
		fieldsGroup.setText(DATA);
		initialiseLayout(fieldsGroup);
		
		variantBoxes = new HashMap<ID, VariantLegendLineBox>();
		fieldBoxes = new HashMap<ID, FieldLegendLineBox>();
		// Set only after both maps exist, so the refresh below and any later one can use them.
		initComplete = true;
		
		refresh();
	}

	private void initialiseLayout(Composite composite) {
		FillLayout layout = new FillLayout();
		layout.spacing = 0;
		layout.type = SWT.VERTICAL;
		
		// Both groups grab space equally, and each row in a group gets the same height from the
		// vertical FillLayout.
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		
		composite.setLayoutData(layoutData);
		composite.setLayout(layout);
	}

	public void refresh() {
		
		TRACE.entering(className, DISPLAY_METHOD);

		if(!initComplete) {
			TRACE.exiting(className, DISPLAY_METHOD);
			return;
		}
		
		if (dataSet != null) {
			Variant[] variants = dataSet.getVariants();
			HashMap<ID, VariantLegendLineBox> newVariantBoxes = new HashMap<ID, VariantLegendLineBox>();

			VariantLegendLineBox variantLineBox;
			VariantLegendLineBox box;
			
			// A variant can be removed only when there are others; for example, a data set with
			// one variant shows a row that cannot be removed.
			boolean multipleVariants = variants.length > 1;
			
			for (Variant v : variants) {
				
				box = variantBoxes.get(v.getID());
				if (box != null) {
					newVariantBoxes.put(v.getID(), box);
					// Reused rows get the flag again because the variant count may have changed
					// since they were made.
					box.setVariantRemoveable(multipleVariants);
					box.setToolTipText(v.getComment());
				} else {
					variantLineBox = new VariantLegendLineBox(v.getLabel(), variantsGroup, dataSet, outputProperties);
					newVariantBoxes.put(v.getID(), variantLineBox);
					variantLineBox.setVariantRemoveable(multipleVariants);
					variantLineBox.getButton().addKeyListener(this);
					variantLineBox.setToolTipText(v.getComment());
				}
			}

			//dispose the old lines that were not reused
			for(VariantLegendLineBox b:variantBoxes.values()) {
				if (!newVariantBoxes.containsValue(b)) {
					b.getButton().removeKeyListener(this);
					b.dispose();
				}
			}

			variantBoxes = newVariantBoxes;

			// Field IDs come from the output properties; an ID with no tuple data in the
			// representative data gets no row.
			Iterator<ID>ids = outputProperties.getTupleFieldsToDisplay().getAllIDsToDisplay();
			AggregateData repData = dataSet.getRepresentativeData();
			//now do the fields

			TupleData twoddata;
			FieldLegendLineBox legendLineBox;	

			HashMap<ID, FieldLegendLineBox> newFieldBoxes = new HashMap<ID, FieldLegendLineBox>();

			RGB rgb;
			// Built for this pass only and disposed after the loop.
			Colours cols = new Colours(getDisplay(), dataSet, outputProperties);
			while (ids.hasNext()) {
				ID id = ids.next();
				twoddata = repData.getTupleData(id);
				if (twoddata != null) {
					// Once the group is disposed, no rows are created or kept, so the new map
					// stays empty.
					if (!fieldsGroup.isDisposed()) {
						legendLineBox = fieldBoxes.get(id);
						//do the logic for updating the buttonRGB square
						rgb = cols.getLabelRGB(twoddata.getLabel());
						// A missing or disposed row is recreated; new rows go after existing
						// children, so screen order follows creation order.
						if ((legendLineBox == null) || legendLineBox.isDisposed()) {
							legendLineBox = new FieldLegendLineBox(twoddata, fieldsGroup, dataSet, outputProperties, rgb);
							legendLineBox.getButton().addKeyListener(this);
						} else {
							// Updates only when the colour differs, so unchanged rows are not
							// redrawn.
							if (!legendLineBox.getButtonRGB().equals(rgb)) {
								legendLineBox.setButtonRGB(rgb);
							}
						}

						newFieldBoxes.put(id, legendLineBox);
					}
				}
			}
			cols.dispose();
			//go over the old lines and dispose them if they are not to be displayed
			Iterator<ID>labelsForDispose = fieldBoxes.keySet().iterator();
			FieldLegendLineBox oldBox, newBox;
			ID id;

			while (labelsForDispose.hasNext()) {
				id = labelsForDispose.next();
				oldBox = fieldBoxes.get(id);
				newBox = newFieldBoxes.get(id);
				// An old row with no entry in the new map is no longer displayed, so its key
				// listener is removed and it is disposed.
				if ((newBox == null) && (oldBox != null)) {
					oldBox.getButton().removeKeyListener(this);
					oldBox.dispose();
				}
			}

			fieldBoxes = newFieldBoxes;
		}
		// The groups are laid out only while they exist.
		if (!fieldsGroup.isDisposed()) {
			fieldsGroup.layout();
			variantsGroup.layout();
		}		
		layout();
		// Scroll bars appear once the view is smaller than the content's preferred size.
		setMinSize(scrollingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		TRACE.exiting(className, DISPLAY_METHOD);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// Panels hidden by DataSetView.notifyFocus catch up on changes just before they are shown
		// again.
		if(visible) refresh();
		super.setVisible(visible);
	}
}
