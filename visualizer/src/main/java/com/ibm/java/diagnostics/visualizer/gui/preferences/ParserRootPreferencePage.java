/*
 * Builds the root parser page: a numeric buffer-size field followed by a group with one enablement
 * control for each configuration element contributed to the parser extension point. Unlike its
 * sibling pages it extends the base page directly and supplies the implementation-wide preference
 * scope itself. The base page then loads, validates and stores every registered control against
 * that scope.
 */
package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.extensions.ViewerRegistry;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.ExtensionEnablementValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.IntegerValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.ParserEnablementValidatingComposite;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.extensions.ParserRegistry;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class ParserRootPreferencePage extends GCAndMemoryVisualizerPreferencePage {

	private static final String LABEL = Messages.getString("ParserRootPreferencePage.label"); //$NON-NLS-1$

	@Override
	protected String getLabel() {
		return LABEL;
	}

	protected void createComposites(Composite parent) {
		
		IntegerValidatingComposite bufferSize = new IntegerValidatingComposite(
				"SourcePreferenceHelperBufferSize", Messages.getString("ParserRootPreferencePage.buffer.label"), //$NON-NLS-1$
				parent, 1024);
		// Values under 500 make this field report invalid, and the base page's checkState then
		// marks the whole page invalid; no upper bound is set.
		bufferSize.setMinimumValue(500);
		addComposite(bufferSize);

		
		Group group = new Group(parent, SWT.FILL);
		group.setText(Messages.getString("ParserRootPreferencePage.enablement.group")); //$NON-NLS-1$

		final GridLayout layout = new GridLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.numColumns = 1;
		group.setLayout(layout);

		ViewerRegistry registry = ViewerRegistry.getInstance();
		// A null result, or extensions without configuration elements, leave the group empty;
		// otherwise each element gets its own control, registered in discovery order so checkState
		// records the first invalid one.
		IExtension[] extensions = registry.getExtensions("com.ibm.java.diagnostics.visualizer.parser");

		if (extensions != null) {
			for (int i = 0; i < extensions.length; ++i) {
				IExtension ex = extensions[i];
				IConfigurationElement[] elements = ex.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					ExtensionEnablementValidatingComposite vc = new ParserEnablementValidatingComposite(
							element, group);
					addComposite(vc);
				}
			}
		}
	}

	protected ParserRegistry getRegistry() {
		return ParserRegistry.getInstance();
	}

	@Override
	protected SmartPreferences instantiatePreferences() {
		return GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
	}

}
