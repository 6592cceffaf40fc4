/*
 * Base for registries that are each bound to one extension point, whose ID the subclass supplies
 * through getExtensionPointID. getExtensions looks the extension point up in the platform
 * registry, caches its extension array and gives callers a copy. Every other method goes through
 * getExtensions, so lookup by class name, instantiation and label listing all read the same cached
 * extensions. When the platform registry or the extension point is absent, nothing is cached, each
 * call tries the lookup again, and the null it returns is treated as "no extensions".
 */
package com.ibm.java.diagnostics.healthcenter.impl.extensions;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public abstract class HealthCenterExtensionRegistry {

	public static final String CLASS = "class";
	private static final Logger TRACE = LogFactory
		.getTrace(HealthCenterExtensionRegistry.class);
	private static final String LABEL = "label";
	public static final String NAME = "name";
	/**
	 * Stays null until a lookup succeeds, so a failed lookup is retried on the next call.
	 */
	private IExtension[] extensions = null;
	
	public IExtension[] getExtensions() {
		if (extensions == null) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			if (registry != null) {
				IExtensionPoint extensionPoint = registry.getExtensionPoint(getExtensionPointID());
				if (extensionPoint != null) {
					extensions = extensionPoint.getExtensions();
				}
			}
		}
		// Returns a copy, so a caller that reorders or overwrites entries does not change the
		// cache; the IExtension objects themselves are shared.
		if(extensions != null){
			IExtension[] temp = new IExtension[extensions.length];
			System.arraycopy(extensions, 0, temp, 0, extensions.length);
			return temp;
		}
		return null;
	}
	
	/**
	 * Returns the first element whose class attribute equals className, scanning extensions and
	 * then their elements in registry order; returns null when nothing matches or no extensions
	 * exist.
	 */
	public IConfigurationElement findExtensionByClassName(String className){
		IExtension[] extensions = getExtensions();
		if(extensions != null){
			for(int i = 0; i < extensions.length; i++){
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for(int j = 0; j < elements.length; j++){
					IConfigurationElement element = elements[j];
					TRACE.finer("Inspecting element: " + element.toString());
					String extensionName = element.getAttribute(CLASS);
					if(extensionName.equals(className)){
						return element;
					}
				}
			}
		}
		return null;
	}
	
	protected abstract String getExtensionPointID();
	
	/**
	 * Creates one object for each configuration element with createExecutableExtension. Because
	 * Throwable is caught, a failing element is logged and skipped while the rest still load, so
	 * the list can be shorter than the number of elements.
	 */
	protected List<Object> instantiateExtensions(){
		IExtension[] extensions = getExtensions();
		List<Object> classes = new ArrayList<Object>();
		if(extensions != null) {
			for(int i = 0; i < extensions.length; i++){
				IExtension extension = extensions[i];
				TRACE.finer("Inspecting extension: " + extension);
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for(int j = 0; j < elements.length; j++){
					IConfigurationElement element = elements[j];
					TRACE.finer("Inspecting element: " + element.toString());

					// Attribute names are fetched only when FINEST tracing is on.
					if (TRACE.isLoggable(Level.FINEST)){
						String[] attributeNames = element.getAttributeNames();
						for(int n = 0; n < attributeNames.length; n++){
							TRACE.finest("Attribute name: "  + attributeNames[n]);
						}
					}
					// Read before the try so the warning can name the class that failed.
					String className = element.getAttribute(CLASS);
					
					try {
						Object executableExtension = element.createExecutableExtension(CLASS);
						classes.add(executableExtension);
						TRACE.finer("Extension is " + className);
					} catch (Throwable e) {
						TRACE.warning(Messages.getString("HealthCenterExtensionRegistry.extension.instantiation.warning") + className + "." + e.getMessage());
					}
				}
				// Warns once for each extension that declares several elements; all of those
				// elements have still been instantiated above.
				if(elements.length > 1){
					TRACE.warning(MessageFormat.format(Messages.getString("HealthCenterExtensionRegistry.multiple.extensions.warning"), extension.getLabel()));
				}
			}
		}
		return classes;
	}
	
	/**
	 * Holds one slot per extension. When an extension has several elements, each one overwrites
	 * the slot, so the last label wins; an extension with no elements leaves null. For example,
	 * extensions with labels {A, B} and {} give {"B", null}.
	 */
	public String[] getNames() {
		String[] names;
		IExtension[] extensions = getExtensions();
		
		if (extensions != null) {
			names = new String[extensions.length];
			
			for(int i = 0; i < extensions.length; i++){
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for(int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					names[i] = element.getAttribute(LABEL);
				}
			}
		} 
		else {
			names = new String[0];
		}
		return names;
	}

}
