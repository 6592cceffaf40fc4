package com.ibm.java.diagnostics.visualizer.gui.extensions;

import com.ibm.java.diagnostics.visualizer.impl.extensions.GCAndMemoryVisualizerExtensionRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the viewer extension point and the other extension points of the visualizer from the
 * platform's extension registry. A displayer names the types it puts out in
 * &lt;outputType type="..."/&gt; children; a viewer takes the type in its inputType attribute.
 */
public class ViewerRegistry extends GCAndMemoryVisualizerExtensionRegistry {

	public static final String EXTENSION_POINT = "com.ibm.java.diagnostics.visualizer.gui.viewer"; //$NON-NLS-1$

	private static final String INPUT_TYPE = "inputType"; //$NON-NLS-1$
	private static final String OUTPUT_TYPE = "outputType"; //$NON-NLS-1$
	private static final String TYPE = "type"; //$NON-NLS-1$

	private static ViewerRegistry registry = null;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static ViewerRegistry getInstance() {
		if (registry == null) {
			registry = new ViewerRegistry();
		}
		return registry;
	}

	protected String getExtensionPointID() {
		return EXTENSION_POINT;
	}

	/**
	 * @return the extensions of the named extension point, or an empty array when the point is not
	 *         declared
	 */
	public IExtension[] getExtensions(String extensionPointID) {
		IExtensionPoint point = Platform.getExtensionRegistry().getExtensionPoint(extensionPointID);
		// An empty array lets callers loop without a null check.
		return point == null ? new IExtension[0] : point.getExtensions();
	}

	/**
	 * @return the class names of the registered viewers
	 */
	public String[] getNames() {
		List<String> names = new ArrayList<String>();
		for (IExtension extension : getExtensions(getExtensionPointID())) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				// An element with no class attribute adds null to the list.
				names.add(element.getAttribute(CLASS));
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Finds the viewer for a displayer: the first of the displayer's output types that some viewer
	 * takes as its input type decides.
	 * 
	 * @return the viewer's configuration element, or null when no viewer takes any of the types
	 */
	public IConfigurationElement findViewerForDisplayer(IConfigurationElement displayer) {
		IExtension[] viewers = getExtensions(getExtensionPointID());
		// The displayer's output types are the outer loop, so their order decides, not the order
		// of the viewers. Example: the outputs are "a" then "b", V1 takes "b" and V2 takes "a"; V2
		// is returned.
		for (IConfigurationElement outputType : displayer.getChildren(OUTPUT_TYPE)) {
			String type = outputType.getAttribute(TYPE);
			for (IExtension extension : viewers) {
				for (IConfigurationElement viewer : extension.getConfigurationElements()) {
					// An outputType with no type attribute matches nothing. Comparing from the
					// type's side also copes with a viewer that has no inputType.
					if (type != null && type.equals(viewer.getAttribute(INPUT_TYPE))) {
						return viewer;
					}
				}
			}
		}
		return null;
	}
}
