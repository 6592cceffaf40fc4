package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import org.eclipse.jface.viewers.ArrayContentProvider;

/**
 * The rows of the trace point table: the entries of the requested trace point collection.
 */
public class TraceControlContentProvider extends ArrayContentProvider {
}
