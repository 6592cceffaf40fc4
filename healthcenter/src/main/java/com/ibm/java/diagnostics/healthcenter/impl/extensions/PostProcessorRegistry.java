/*
 * Supplies postprocessors from their own extension point through a shared instance created on
 * first use; instantiatePostprocessors hands creation to the base class and returns the objects as
 * a PostProcessor array. initialisePostprocessorRegistry is a separate static lookup that returns
 * the extension point, or null when the platform registry or the point is missing, and at FINEST
 * traces the identifiers and label of every extension point in the platform.
 */
package com.ibm.java.diagnostics.healthcenter.impl.extensions;

import com.ibm.java.diagnostics.common.extensions.postprocessing.PostProcessor;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class PostProcessorRegistry extends HealthCenterExtensionRegistry {
	private static Logger TRACE = LogFactory.getTrace(PostProcessorRegistry.class);
	
	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.common.extensions.postprocessor";
	private static PostProcessorRegistry registry = null;
	
	private static final PostProcessor[] POSTPROCESSOR_TEMPLATE_ARRAY = new PostProcessor[0];
	
	public static PostProcessorRegistry getInstance() {
		if (registry == null) {
			registry = new PostProcessorRegistry();
		}
		return registry;
	}
	
	protected String getExtensionPointID() {
		return EXTENSION_POINT;
	}
	
	/**
	 * Create instances of postprocessors.
	 * 
	 * @return An array of PostProcessor instances.
	 */
	public PostProcessor[] instantiatePostprocessors(){
		List<Object> postprocessors = instantiateExtensions();
		// The zero-length template makes an empty array, not null, when nothing was instantiated.
		return postprocessors.toArray(POSTPROCESSOR_TEMPLATE_ARRAY);
	}
	
	/**
	 * Does not fill the base class cache, so calling it has no effect on what getExtensions later
	 * returns.
	 */
	public static IExtensionPoint initialisePostprocessorRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = null;
		if (registry != null) {
			extensionPoint= registry.getExtensionPoint(PostProcessorRegistry.EXTENSION_POINT);
			
			// Walking every extension point in the platform is done only when FINEST tracing is
			// on.
			if (TRACE.isLoggable(Level.FINEST)){
				IExtensionPoint[] eclipseExtensionPoints = registry.getExtensionPoints();
				for(int i = 0; i < eclipseExtensionPoints.length; i++){
					TRACE.finest("Extension point simpleIdentifier: "	+ eclipseExtensionPoints[i].getSimpleIdentifier());
					TRACE.finest("Extension point uniqueIdentifier: " + eclipseExtensionPoints[i].getUniqueIdentifier());
					TRACE.finest("Extension point label: "	+ eclipseExtensionPoints[i].getLabel());
				}
			}
		}
		return extensionPoint;
	}
	
}
