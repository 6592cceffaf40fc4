package com.ibm.java.diagnostics.healthcenter.gui.wizards;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * The rows of the found JVMs table: the agent connections found by the search.
 */
public class JVMListContentProvider extends ArrayContentProvider {
}
