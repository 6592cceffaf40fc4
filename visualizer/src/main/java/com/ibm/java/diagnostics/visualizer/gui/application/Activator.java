/*
 * Bundle activator for the UI plug-in: before the standard plug-in start-up runs, it makes the GUI
 * log manager factory the master factory that LogFactory uses.
 */
package com.ibm.java.diagnostics.visualizer.gui.application;

import com.ibm.java.diagnostics.visualizer.gui.logging.GUILogManagerFactory;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		
		LogFactory.setMasterLogManagerFactory(new GUILogManagerFactory());
		
		super.start(context);
	}
	
	
}
