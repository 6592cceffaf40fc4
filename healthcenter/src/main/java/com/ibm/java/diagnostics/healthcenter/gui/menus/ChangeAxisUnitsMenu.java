package com.ibm.java.diagnostics.healthcenter.gui.menus;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoFactorTwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.Axis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.DataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.gui.actions.ChangeUnitsAction;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

/**
 * Populate the list of units for the axis. The contents of the dropdown is affected by the current set of data being displayed
 * 
 */
public class ChangeAxisUnitsMenu extends MenuManager implements IMenuListener {
	private static final String Y_AXIS = Messages.getString("ChangeAxisUnitsMenu.yaxis"); //$NON-NLS-1$
	private static final String X_AXIS = Messages.getString("ChangeAxisUnitsMenu.xaxis"); //$NON-NLS-1$
	private final OutputProperties outputProperties;
	private final boolean isX;
	private final Set<Axis> displayedAxes = new HashSet<Axis>();

	public ChangeAxisUnitsMenu(boolean isX,
			OutputProperties outputProperties) {
		super(isX ? X_AXIS : Y_AXIS);
		this.isX = isX;
		this.outputProperties = outputProperties;
		this.addMenuListener(this);
		// Placeholder item so the menu has content before the first refresh; menuAboutToShow
		// removes it.
		add(new ChangeUnitsAction());
	}

	/**
	 * The menu is always enabled; its visibility depends on the data being displayed.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

	/**
	 * Add a menu item for each of the units that can be specified for the axis, except clock cycles.
	 * 
	 * @param axis
	 */
	private void populateSubmenu(Axis axis) {
		final Set<String> units = axis.getPossibleUnits();
		for (String unit : units) {
			// Clock cycles are never offered as a unit choice.
			if (!unit.equals(UnitLabels.CLOCKCYCLES)) {
				ChangeUnitsAction action = new ChangeUnitsAction(axis, unit, outputProperties);
				add(action);
			}
		}
	}

	/**
	 * Create the menu item and append to the menu manager
	 * @param action
	 * @param i
	 * @param parent
	 */
	protected void addAction(Action action, int i, Menu parent) {
		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(parent, i);
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

	/**
	 * Build a list of axes that are represented by the set of list to data to visualise. For each data item establish the axis of interest (X or Y). Strip out the axes, there may be more
	 * than one list item for a selected axis, and collect the unique axes to drive the generation of the list of menu items
	 * 
	 * @param selections
	 */
	public void updateDataToDisplay(List<Data> selections) {
		// Shares the lock with menuAboutToShow, so the menu is never rebuilt from a half-updated
		// set.
		synchronized (displayedAxes) {
			displayedAxes.clear();
			// A null selection list clears the set and hides the menu.
			if (selections != null) {
				for (Data selection : selections) {
					if (selection instanceof TwoDimensionalData) {
						TwoDimensionalData twoDimensionalData = (TwoDimensionalData) selection;
						DataAxis axis;
						if (isX) {
							axis = twoDimensionalData.getXAxis();
						} else {
							axis = twoDimensionalData.getYAxis();
						}
						// axis type 1 is a binary axis
						boolean isBinaryAxis = !isX && axis.getAxis().getType() == 1;
						// The X axis of two-factor data is treated as a bar chart and offers no
						// units.
						boolean isBarChart = isX && selection instanceof TwoFactorTwoDimensionalData;
						if (!isBinaryAxis && !isBarChart) {
							// The set removes duplicates, so an axis shared by several selections
							// yields one group of items.
							displayedAxes.add(axis.getAxis());
						}
					}
				}
			}
			// The menu is hidden when no displayed data has an axis with selectable units.
			if (displayedAxes.size() > 0) {
				setVisible(true);
			} else {
				setVisible(false);
			}
		}
	}

	/**
	 * Rebuilt on every show because isDynamic returns true; every item is removed first so units
	 * are not listed twice.
	 */
	public void menuAboutToShow(IMenuManager manager) {
		synchronized (displayedAxes) {
			// clear the menu for refresh
			removeAll();
			for (Axis axis : displayedAxes) {
				populateSubmenu(axis);
			}
		}
	}
}
