package com.ibm.java.diagnostics.visualizer.gui.preferences.composites;

import com.ibm.java.diagnostics.visualizer.properties.ExtensionEnablementProperties;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.swt.widgets.Composite;

/**
 * A check box that switches one extension (named by its class attribute) on or off in the
 * extension's enablement properties. Every extension is on by default.
 */
public abstract class ExtensionEnablementValidatingComposite extends BooleanValidatingComposite {

	/**
	 * The class attribute doubles as the preference name. Two extensions with the same class
	 * therefore share one switch.
	 */
	private static final String CLASS = "class"; //$NON-NLS-1$
	private static final String LABEL = "label"; //$NON-NLS-1$

	protected ExtensionEnablementValidatingComposite(IConfigurationElement element, Composite parent) {
		// The last argument is the default, so an extension that was never switched counts as on.
		super(element.getAttribute(CLASS), labelOf(element), parent, true);
	}

	/**
	 * Falls back to the simple class name when no label is given, so "a.b.Tab" shows as "Tab". A
	 * name without dots shows whole.
	 */
	private static String labelOf(IConfigurationElement element) {
		String label = element.getAttribute(LABEL);
		if (label == null) {
			String className = element.getAttribute(CLASS);
			label = className.substring(className.lastIndexOf('.') + 1);
		}
		return label;
	}

	/**
	 * @return the enablement properties the extension belongs to
	 */
	protected abstract ExtensionEnablementProperties getEnablementProperties();

	protected void loadValue() {
		setSelection(getEnablementProperties().isExtensionEnabled(getPreferenceName()));
	}

	/**
	 * The page's preference store is not written here. The choice goes only to the extension's
	 * enablement properties.
	 */
	protected void storeValue() {
		if (isSelected()) {
			getEnablementProperties().enableExtension(getPreferenceName());
		} else {
			getEnablementProperties().disableExtension(getPreferenceName());
		}
	}
}
