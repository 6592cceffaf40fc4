package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Root preference page with no contents of its own.
 */
public class GCAndMemoryVisualizerRootPreferencePage extends PreferencePage
								implements IWorkbenchPreferencePage {
	
	/**
	 * Constructor for GCAndMemoryVisualizerPreferencePage.
	 */
	public GCAndMemoryVisualizerRootPreferencePage() {
		super();
		// Only this constructor sets a description; the others leave it unset.
		setDescription(Messages.getString("GCAndMemoryVisualizerPreferencePage.description")); //$NON-NLS-1$
	}

	/**
	 * Constructor for GCAndMemoryVisualizerPreferencePage.
	 * @param title The title for the page
	 */
	public GCAndMemoryVisualizerRootPreferencePage(String title) {
		super(title);
	}

	/**
	 * Constructor for GCAndMemoryVisualizerPreferencePage.
	 * @param title The title for the page
	 * @param image An image to go with the page
	 */
	public GCAndMemoryVisualizerRootPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}

	@Override
	protected Control createContents(Composite parent) {		
		// An empty composite, so the page has no fields or stored values of its own.
		return new Composite(parent, SWT.NONE);
	}
	
	@Override
	public void init(IWorkbench workbench) {
	}

}
