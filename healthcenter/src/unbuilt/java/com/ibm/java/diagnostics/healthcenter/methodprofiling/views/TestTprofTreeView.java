/*
 * Lays the inherited tprof tree view out inside a one-column grid composite and registers the tree
 * displayer's selection provider with the workbench site, clearing it again on dispose.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class TestTprofTreeView extends TprofTreeView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.TestTprofTreeView";

	@Override
	protected Data getRootData(String processId) {
		// The inherited root data comes back unchanged; a null passes through, but a non-null
		// value that is not a DataImpl makes this cast throw.
		DataImpl processIdData = (DataImpl) super.getRootData(processId);

		if (processIdData != null) {
			return processIdData;
		}
		return null;
	}
	

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite myComposite = new Composite(parent, SWT.NONE);
		Layout myLayout = new GridLayout(1, true);
		myComposite.setLayout(myLayout);

		super.createPartControl(myComposite);
		// Relies on the inherited displayer being a TreeDataDisplayer.
		TreeDataDisplayer tprofTreeDisplayer = ((TreeDataDisplayer) displayer);
		IWorkbenchPartSite myPartSite = getSite();

		// Without a site, the selection provider is not registered.
		if (null != myPartSite) {
			myPartSite.setSelectionProvider(tprofTreeDisplayer.getSelectionProvider());
		}
		updateDisplay();
	}

	@Override
	public void dispose() {
		IWorkbenchPartSite myPartSite = getSite();

		if (null != myPartSite) {
			// Here super.dispose runs only when a site exists.
			myPartSite.setSelectionProvider(null);
			super.dispose();
		}
	}

}
