package com.ibm.java.diagnostics.healthcenter.gui.extensions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.util.Messages;
import com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer;
import com.ibm.java.diagnostics.healthcenter.impl.extensions.HealthCenterExtensionRegistry;

import java.text.MessageFormat;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

/**
 * Extension point registry for viewers in the health center gui
 */
public class ViewerRegistry extends HealthCenterExtensionRegistry {
	
	private static final String INPUT_TYPE = "inputType"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$
	private static final String OUTPUT_TYPE = "outputType"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(ViewerRegistry.class);

	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.healthcenter.gui.viewer"; //$NON-NLS-1$
	private static final Viewer[] VIEWER_TEMPLATE_ARRAY = new Viewer[0];
	private static ViewerRegistry registry = null;
	
	protected String getExtensionPointID() {
		return EXTENSION_POINT;
	}
	
	/**
	 * Lazily created without synchronisation, so this assumes single-threaded access, such as from
	 * the UI thread.
	 */
	public static ViewerRegistry getInstance() {
		if (registry == null) {
			registry = new ViewerRegistry();
		}
		
		return registry;
	}

	/**
	 * Find a suitable viewer configuration for a particular displayer
	 * 
	 * @param displayer The configuration element for the displayer we want to find
	 * a viewer for.
	 * @return The configuration element for the viewer which can display the
	 * data type coming out of the displayer, or null if one cannot be found.
	 */
	public IConfigurationElement findViewerForDisplayer(IConfigurationElement displayer) {
		// Output types are tried in declaration order, and the first one that matches any viewer
		// wins; any later output types are not searched.
		IExtension[] extensions = getExtensions();

		IConfigurationElement viewerConfiguration = null;
		IConfigurationElement[] outputTypes = displayer.getChildren(OUTPUT_TYPE);
		for (int i = 0; i < outputTypes.length; i++) {
			if (viewerConfiguration == null) {
				String displayerOutputType = outputTypes[i].getAttribute(TYPE);
				viewerConfiguration = searchForViewerWithNamedInputType(extensions, displayerOutputType);
			}
		}
		return viewerConfiguration;
	}

	/*
	 * Returns the last IConfigurationElement in the IExtensions which has a matching inputType attribute
	 * 
	 * @param extensions Array of IExtensions containing all the registered viewers
	 * @param displayerOutputType The output type of the displayer
	 * @return IConfigurationElement<br/>
	 *     The element with the matching inputType
	 */
	private IConfigurationElement searchForViewerWithNamedInputType(IExtension[] extensions, String displayerOutputType) {
		IConfigurationElement alreadyFoundViewerConfiguration = null;

		for (int j = 0; j < extensions.length; j++) {
			IConfigurationElement[] elements = extensions[j].getConfigurationElements();
			for (int k = 0; k < elements.length; k++) {
				IConfigurationElement element = elements[k];
				String viewerInputType = element.getAttribute(INPUT_TYPE);
				// When several viewers accept the same type, a warning is logged for each
				// duplicate and the match found last is returned.
				if (viewerInputType.equals(displayerOutputType)) {
					if (alreadyFoundViewerConfiguration != null) {
						TRACE.warning(MessageFormat.format(Messages.getString("ViewerRegistry.multiple.viewer.warning"), displayerOutputType, alreadyFoundViewerConfiguration.getAttribute("class"), element.getAttribute("class"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					alreadyFoundViewerConfiguration = element;
				}
			}
		}
		return alreadyFoundViewerConfiguration;
	}

	public Viewer[] instantiateDisplayers() {
		List<?> viewers = instantiateExtensions();
		// The empty template array only supplies the element type; a list element that is not a
		// Viewer raises ArrayStoreException.
		return viewers.toArray(VIEWER_TEMPLATE_ARRAY);
	}

}
