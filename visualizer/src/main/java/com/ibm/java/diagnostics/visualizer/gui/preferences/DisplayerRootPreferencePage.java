/*
 * Builds the root displayer page: a top-level hover switch, then a group holding a file-viewer
 * switch and one enablement control for each configuration element contributed to the displayer
 * extension point. Every control goes through addComposite, so after createComposites returns the
 * base page binds each to the core displayers' preference scope and loads it. It then checks
 * validity in registration order and stores all of them on OK.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.extensions.ViewerRegistry;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.BooleanValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.DisplayerEnablementValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.ExtensionEnablementValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class DisplayerRootPreferencePage extends CoreDisplayersPreferencePage {
	
	private static final String LABEL = Messages.getString("DisplayerRootPreferencePage.label"); //$NON-NLS-1$
	private static final String ENABLE_HOVERS = Messages.getString("DisplayerRootPreferencePage.enable.hovers"); //$NON-NLS-1$
	private static final String ENABLE_FILE_VIEWER = Messages.getString("DisplayerRootPreferencePage.enable.file.viewer"); //$NON-NLS-1$
	
	@Override
	protected String getLabel() {
		return LABEL;
	}
	
	@Override
	protected void createComposites(Composite parent) {
		
		BooleanValidatingComposite enabledComposite = new BooleanValidatingComposite(
				"DisplayerPreferenceHelperEnableHovers", ENABLE_HOVERS, 
				parent, true);
		
		addComposite(enabledComposite);
		
		// Controls created with this group as parent are stacked one per row by the single-column
		// grid below, while the hover switch stays outside the group.
		Group group = new Group(parent, SWT.FILL);
		group.setText(Messages.getString("DisplayerRootPreferencePage.enablement.group")); //$NON-NLS-1$

		final GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 1;
		group.setLayout(layout);

		BooleanValidatingComposite fileViewerComposite = new BooleanValidatingComposite(
				"DisplayerPreferenceHelperEnableFileViewer", ENABLE_FILE_VIEWER, 
				group, true);
		
		addComposite(fileViewerComposite);
		
		
		ViewerRegistry registry = ViewerRegistry.getInstance();
		// Entries are looked up each time the page is built, so a displayer contributed to this
		// extension point gets its own enablement control with no change here.
		IExtension[] extensions = registry.getExtensions("com.ibm.java.diagnostics.visualizer.displayer");
		
		// A null result adds no enablement controls, leaving the group with only the file-viewer
		// switch.
		if (extensions != null) {
			for (int i = 0; i < extensions.length; ++i) {
				IExtension ex = extensions[i];
				IConfigurationElement[] elements = ex.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					ExtensionEnablementValidatingComposite vc = new DisplayerEnablementValidatingComposite(element, group);
					addComposite(vc);
				}
			}
		}
	}
	
	
	
}
