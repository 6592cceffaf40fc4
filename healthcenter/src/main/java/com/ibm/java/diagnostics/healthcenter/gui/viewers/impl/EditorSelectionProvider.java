package com.ibm.java.diagnostics.healthcenter.gui.viewers.impl;

import com.ibm.java.diagnostics.common.datamodel.impl.selection.HealthCenterSelectionProvider;

/**
 * A selection provider for editors; adds nothing to HealthCenterSelectionProvider.
 */
public class EditorSelectionProvider extends HealthCenterSelectionProvider {
	
}
