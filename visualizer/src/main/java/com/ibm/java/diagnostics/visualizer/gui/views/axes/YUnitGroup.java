/*
 * Shows a titled group holding a read-only drop-down of unit names for one axis. The group title
 * is the axis label, and the selected item is the axis's current unit from the output properties.
 * refresh can refill the list later. Selection listeners are attached to the combo itself, and the
 * combo's data points back to this group, so a listener can reach getAxis from the event widget.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class YUnitGroup extends Composite {
		private Combo list;
		private Group group;
		/**
		 * Set once in the constructor; refresh takes the axis as a parameter and does not change
		 * this field.
		 */
		private Axis axis;
		private OutputProperties properties;

		public YUnitGroup(Composite parent, final Axis newAxis, Set<String> units, OutputProperties props) {
			super(parent, SWT.SHADOW_IN);
			
			axis = newAxis;
			properties = props;
			
			setLayout(new GridLayout());
			
			GridData layoutData = new GridData();
			layoutData.grabExcessHorizontalSpace = true;
			layoutData.horizontalAlignment = GridData.FILL;
			setLayoutData(layoutData);
			
			group = new Group(this, SWT.SHADOW_IN);
			group.setLayout(new GridLayout());
			
			GridData groupLayoutData = new GridData();
			groupLayoutData.grabExcessHorizontalSpace = true;
			groupLayoutData.horizontalAlignment = GridData.FILL;
			group.setLayoutData(groupLayoutData);
			
			list = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
			// The accessible name is built when it is requested, from the message text followed by
			// the axis label.
			list.getAccessible().addAccessibleListener(new AccessibleAdapter() {
				public void getName(AccessibleEvent event) {
					event.result = Messages.getString("AxisItem.y.axis.units") +axis.getLabel(); //$NON-NLS-1$
				}
			});
			
			list.setLayout(new GridLayout());
			
			GridData listLayoutData = new GridData();
			listLayoutData.grabExcessHorizontalSpace = true;
			listLayoutData.horizontalAlignment = GridData.FILL;
			list.setLayoutData(listLayoutData);

			// Lets a selection listener get back from the combo in the event to this group and its
			// axis.
			list.setData(this);
			
			refresh(axis, units);
			layout();
		}

		public void refresh(Axis axis, Set<String> units) {
			group.setText(axis.getLabel());

			// A null unit means the axis has no units, and the combo's items and selection are
			// left as they were.
			String yUnits = properties.getUnits(axis);
			//only set up the list if we have units
			if (yUnits != null) {
				// Items are replaced wholesale in the set's iteration order.
				list.setItems(units.toArray(new String[0]));
				
				//now sort out the selection
				for (int i = 0; i < list.getItems().length; i++) {
					String item = list.getItem(i);
					if (item.equals(yUnits)) {
						list.select(i);
						return;
					}
				}
			}
		}

		/**
		 * @param listener
		 */
		public void addSelectionListener(SelectionListener listener) {
			// Listeners fire on combo selection; they can use the combo's data to find this group.
			list.addSelectionListener(listener);
		}

		/**
		 * @param listener
		 */
		public void removeSelectionListener(SelectionListener listener) {
			list.removeSelectionListener(listener);
		}

		/**
		 * @return return the Axis for which this is the group
		 */
		protected Axis getAxis() {
			return axis;
		}
	}
