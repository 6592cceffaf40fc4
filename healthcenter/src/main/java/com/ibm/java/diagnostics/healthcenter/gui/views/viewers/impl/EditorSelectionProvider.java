package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import com.ibm.java.diagnostics.common.datamodel.impl.selection.HealthCenterSelectionProvider;

/**
 * Provides an implementation of HealthCenterSelectionProvider with no modifications.
 */
public class EditorSelectionProvider extends HealthCenterSelectionProvider {    
}
