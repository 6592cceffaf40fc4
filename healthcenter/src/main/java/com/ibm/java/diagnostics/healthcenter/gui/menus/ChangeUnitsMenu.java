/*
 * Builds a units menu with one x-axis and one y-axis submenu that share the same OutputProperties,
 * and passes each new data selection to both submenus.
 */
package com.ibm.java.diagnostics.healthcenter.gui.menus;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.util.List;

import org.eclipse.jface.action.MenuManager;

public class ChangeUnitsMenu extends MenuManager {
	private static final String CHANGE_UNITS = com.ibm.java.diagnostics.healthcenter.gui.util.Messages.getString("ChangeUnitsMenu.change.units"); //$NON-NLS-1$
	private ChangeAxisUnitsMenu xMenu;
	private ChangeAxisUnitsMenu yMenu;
	
	public ChangeUnitsMenu(OutputProperties outputProperties) {
		super(CHANGE_UNITS);
		xMenu = new ChangeAxisUnitsMenu(true, outputProperties);
		yMenu = new ChangeAxisUnitsMenu(false, outputProperties);
		this.add(xMenu);
		this.add(yMenu);
	}
	
	/**
	 * Dynamic, so JFace refills the menu each time it is shown instead of reusing cached items.
	 */
	@Override
	public boolean isDynamic() {	
		return true;
	}
	
	public void updateDataToDisplay(List<Data> datas) {
		xMenu.updateDataToDisplay(datas);
		yMenu.updateDataToDisplay(datas);
	}

}
