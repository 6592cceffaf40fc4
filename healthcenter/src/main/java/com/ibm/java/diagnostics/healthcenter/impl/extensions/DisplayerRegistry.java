/*
 * Supplies displayer extensions from one Eclipse extension point through a shared instance created
 * on first use. findExtensionsByOutputType walks every configuration element of every extension
 * and keeps an element when any of its outputType children has a type attribute equal to the
 * argument. instantiateDisplayers hands creation to the base class and returns the objects as a
 * DataDisplayer array.
 */
package com.ibm.java.diagnostics.healthcenter.impl.extensions;

import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;

public class DisplayerRegistry extends HealthCenterExtensionRegistry {
	
	private static final String OUTPUT_TYPE = "outputType";
	private static final String TYPE = "type";
	private static final String EXTENSION_POINT = "com.ibm.java.diagnostics.common.extensions.displayer";
	
	private static final IConfigurationElement[] ICONFIGURATION_TEMPLATE_ARRAY = new IConfigurationElement[0];
	private static final DataDisplayer[] TEMPLATE_ARRAY = new DataDisplayer[0];
	
	private static DisplayerRegistry registry = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static DisplayerRegistry getInstance() {
		if (registry == null) {
			registry = new DisplayerRegistry();
		}
		return registry;
	}
	
	protected String getExtensionPointID() {
		return EXTENSION_POINT;
	}
	
	public IConfigurationElement[] findExtensionsByOutputType(String outputType){
		// getExtensions() returns null when the registry or extension point is absent, and this
		// loop then finds no matches.
		IExtension[] extensions = getExtensions();
		// A set, so an element with two matching outputType children is returned once; the order
		// of the result is not defined.
		Set<IConfigurationElement> matches = new HashSet<IConfigurationElement>();
			
		for(int i = 0; extensions != null && i < extensions.length; i++){
			IExtension extension = extensions[i];
			IConfigurationElement[] elements = extension.getConfigurationElements();
			for(int j = 0; j < elements.length; j++){
				IConfigurationElement element = elements[j];
				IConfigurationElement[] children = element.getChildren(OUTPUT_TYPE);
				if(children != null){
					for(int k = 0; k < children.length; k++){
						// An outputType child without a type attribute is skipped here rather than
						// reaching equals; a null outputType argument matches nothing, because
						// equals(null) is false.
						if(children[k].getAttribute(TYPE) != null){
							if(children[k].getAttribute(TYPE).equals(outputType)){
								matches.add(element);
							}
						}
					}	
				}
			}
		}
		// The zero-length template lets toArray allocate an array of the exact size, so no matches
		// give an empty array, not null.
		return matches.toArray(ICONFIGURATION_TEMPLATE_ARRAY);
	}
	
	public DataDisplayer[] instantiateDisplayers(){
		List<Object> displayers = instantiateExtensions();
		return displayers.toArray(TEMPLATE_ARRAY);
	}
}
