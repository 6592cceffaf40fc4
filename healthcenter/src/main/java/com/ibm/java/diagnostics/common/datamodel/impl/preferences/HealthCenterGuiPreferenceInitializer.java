package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.Preferences;

/**
 * A class that extends an AbstractPreferenceInitializer that is
 * then used by Eclipse to set the initial defaults of the Preferences
 * for a specific package.
 * 
 *
 */
public abstract class HealthCenterGuiPreferenceInitializer extends AbstractPreferenceInitializer { 
	/**
	 * Subclasses supply the node name shared by every getPreferences variant and by the
	 * default-scope lookup.
	 */
	protected abstract String getNodeName();

	/**
	 * Obtain a SmartPreferences instance for a particular node name.
	 * 
	 * @return a SmartPreferences instance for the node name.
	 */
	public SmartPreferences getPreferences() {
		// Each call builds a new SmartPreferences object. Nothing is cached, so callers holding
		// earlier instances keep their own.
		return new SmartPreferences(getNodeName()); 
	}
	
	/**
	 * Obtain a SmartPreferences instance for a particular node name and Scope.
	 * 
	 * @param scope The scope each value will be retrieved from.
	 * @return a SmartPreferences instance for the node name.
	 */
	public SmartPreferences getPreferences(IScopeContext scope) {
		// Only the read scope varies here. Writes always go to the instance scope.
		return new SmartPreferences(getNodeName(), scope, new InstanceScope());
	}
	
	/**
	 * Obtain a SmartPreferences instance for a particular node name, a read scope, a write scope.
	 * 
	 * @param readScope The scope from which values will be retrieved.
	 * @param writeScope The scope to which values will be written.
	 * @return a SmartPreferences instance for the node name.
	 */
	public SmartPreferences getPreferences(IScopeContext readScope, IScopeContext writeScope) {
		return new SmartPreferences(getNodeName(), readScope, writeScope);
	}

	/**
	 * Obtain a preferences node for the default scope.
	 * @return a preferences node. Returns null if the Platform is not running.
	 */
	protected Preferences getDefaultPreferences() {
		// Use the org.eclipse.core.runtime Preferences API
		Preferences prefs = null;
		IPreferencesService service = Platform.getPreferencesService();

		// Service may be null when not running inside the Platform.
		if (service != null) {
			IEclipsePreferences rootNode = service.getRootNode();
			// Resolves the node at the path /default/<node name> under the preferences root.
			prefs = rootNode.node(DefaultScope.SCOPE).node(getNodeName());
		}
		return prefs;
	}
}
