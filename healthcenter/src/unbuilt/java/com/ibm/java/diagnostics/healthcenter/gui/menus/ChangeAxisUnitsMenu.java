/*
 * Submenu offering unit changes for one axis, x or y, of the charts being shown.
 * updateDataToDisplay collects the distinct qualifying axes of the selected two-dimensional data
 * and hides the submenu when there are none. Before each display, menuAboutToShow empties the menu
 * and refills it with one ChangeUnitsAction per possible unit of each collected axis. Both methods
 * lock the axis set, so a refill never iterates it while it is being rebuilt.
 */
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

public class ChangeAxisUnitsMenu extends MenuManager implements IMenuListener {
	private static final String Y_AXIS = Messages.getString("ChangeAxisUnitsMenu.yaxis"); //$NON-NLS-1$
	private static final String X_AXIS = Messages.getString("ChangeAxisUnitsMenu.xaxis"); //$NON-NLS-1$
	private final OutputProperties outputProperties;
	private final boolean isX;
	private final Set<Axis> displayedAxes = new HashSet<Axis>();
	
	/**
	 * The menu registers itself as its own listener so menuAboutToShow runs before each display.
	 * The no-argument action is a placeholder that the first refill removes.
	 */
	public ChangeAxisUnitsMenu(boolean isX, OutputProperties outputProperties) {
		super(isX ? X_AXIS : Y_AXIS);
		this.isX = isX;
		this.outputProperties = outputProperties;
		this.addMenuListener(this);
		this.add(new ChangeUnitsAction());
	}
	
	
	public boolean isEnabled() {		
		return true;
	}
	
	/**
	 * Clock-cycle units are never offered; an axis whose possible units are milliseconds, seconds
	 * and clock cycles gets two actions.
	 */
	private void populateSubmenu(Axis axis) {		
		Set<String> units = axis.getPossibleUnits();
		for(String unit : units) {
			if(!unit.equals(UnitLabels.CLOCKCYCLES)) {
				ChangeUnitsAction action = new ChangeUnitsAction(axis, unit, outputProperties);			
				add(action);
			}
		}
	}
	
	protected void addAction(Action action, int i, Menu parent){
		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(parent, i);
	}
	
	@Override
	public boolean isDynamic() {
		return true;
	}
	
	/**
	 * A set, so an axis shared by several data series yields one group of actions. Null input
	 * leaves it empty and hides the submenu.
	 */
	public void updateDataToDisplay(List<Data> datas) {
		synchronized(displayedAxes) {
			displayedAxes.clear();
			if(datas != null) {
				for (Data selection : datas) {
					if(selection instanceof TwoDimensionalData) {
						TwoDimensionalData twoDimensionalData = (TwoDimensionalData) selection;
						// For the y menu this variable holds the y axis; both branches expect the
						// axis object to be a DataAxis.
						Object xAxis;
						if(isX) {
							xAxis = twoDimensionalData.getXAxis();
						} else {
							xAxis = twoDimensionalData.getYAxis();
						}
						//axis type 1 marks a binary axis
						final boolean isBinaryAxis = !isX && (((DataAxis)xAxis).getAxis().getType() == 1);
						final boolean isBarChart = isX && selection instanceof TwoFactorTwoDimensionalData;
						if(!isBinaryAxis && !isBarChart) {
							displayedAxes.add(((DataAxis)xAxis).getAxis());
						}					
					} 
				}						
			}
			if(displayedAxes.size() > 0) {						
				setVisible(true);				
			} 
			else {
				setVisible(false);				
			}
		}
	}


	@Override
	public void menuAboutToShow(IMenuManager manager) {
		synchronized(displayedAxes) {
			removeAll();
			for(Axis axis : displayedAxes) {
				populateSubmenu(axis);
			}
		}
	}
}
