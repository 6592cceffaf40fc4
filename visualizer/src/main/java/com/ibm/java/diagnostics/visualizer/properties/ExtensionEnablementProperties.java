package com.ibm.java.diagnostics.visualizer.properties;

/**
 * Interface for getting the enablement of extensions.
 */
public interface ExtensionEnablementProperties {
	
	/**
	 * Specify that displayers/postprocessors registered for the given extension
	 * should be enabled. If this ID has not been registered with the Properties implementation
	 * this should be a no-op
	 */
	void enableExtension(String extensionID);
	
	/**
	 * Specify that displayers/postprocessors registered for the given extension
	 * should not be enabled. If this ID has not been registered with the Properties implementation
	 * this should be a no-op
	 */	
	void disableExtension(String extensionID);
	
	/**
	 * @param extensionID the extension ID
	 * @return whether the given extension is enabled
	 */	
	boolean isExtensionEnabled(String extensionID);
	
}
