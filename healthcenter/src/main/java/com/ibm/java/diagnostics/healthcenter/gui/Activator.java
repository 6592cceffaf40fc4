package com.ibm.java.diagnostics.healthcenter.gui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
@SuppressWarnings("deprecation")
public class Activator extends AbstractUIPlugin {

	@Override
	public void start(BundleContext context) throws Exception {
		// The plug-in is started through the superclass before the bundle lookup, so the flag is
		// set only after the plug-in itself is up.
		super.start(context);
		Bundle jitBundle = Platform.getBundle("com.ibm.java.diagnostics.healthcenter.jit.gui"); //$NON-NLS-1$
		// The gui bundle does not depend on the jit.gui bundle, so its absence
		// is flagged through a system property.
		if (jitBundle == null) {
			// The property is only ever set here, never cleared, so a present bundle leaves any
			// earlier value in place.
			System.setProperty("com.ibm.java.diagnostics.healthcenter.jit.gui.disabled", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
