/*
 * Stores on/off flags for one registry's extensions as boolean preferences. Each key is the
 * registry's class name plus " enabled", followed directly by the extension ID; for example,
 * registry class p.R and ID q.E give "p.R enabledq.E". initializeDefaults builds keys the same way
 * and takes each value from an extension's enabledByDefault attribute. Preferences are obtained
 * only while the platform is running, and the lookup is retried on later access if it failed.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.common.datamodel.properties.ExtensionEnablementProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.extensions.HealthCenterExtensionRegistry;

import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.service.prefs.Preferences;

public class ExtensionEnablementPropertiesImpl implements
		ExtensionEnablementProperties, PreferencesImportListener {
	
	protected static final Logger TRACE = LogFactory.getTrace(ExtensionEnablementPropertiesImpl.class);
	
	protected static final String ENABLED_BY_DEFAULT = "enabledByDefault";
	protected static final String CLASS = "class";
	
	/**
	 * Null while the platform is not running or while the initializer has returned none;
	 * getPreferences tries again on each access.
	 */
	private SmartPreferences preferences;
	
	private String key;
	
	public ExtensionEnablementPropertiesImpl(HealthCenterExtensionRegistry registry) {
		key = constructKey(registry);
		initialisePreferences();
	}
	
	private void initialisePreferences() {
		if (Platform.isRunning()) {
			preferences = MarshallingPreferenceInitalizer.getInstance().getPreferences();
			if (preferences != null) {
				preferences.addPreferenceListener(this);
			}
		} 
	}
	
	private static String constructKey(HealthCenterExtensionRegistry registry) {
		return registry.getClass().getName() + " enabled";
	}

	public void enableExtension(String ID) {
		getPreferences().setValue(constructKey(key, ID), true);		
	}
	
	private SmartPreferences getPreferences() {
		if (preferences == null) initialisePreferences();
		
		// Warns only inside a running platform, where null preferences are unexpected; outside the
		// platform, null is the normal state.
		if (preferences == null && Platform.isRunning())  {
			TRACE.warning(Messages
					.getString("ExtensionEnablementPropertiesImpl.could.not.initialise.preferences"));	
		}
		
		return preferences;

	}

	private static final String constructKey(String key, String ID) {
		return key + ID;
	}

	public void disableExtension(String ID) {
		getPreferences().setValue(constructKey(key, ID), false);
		
	}

	/**
	 * False when no preferences exist; otherwise the stored value, which falls back to the default
	 * written by initializeDefaults.
	 */
	public boolean isExtensionEnabled(String ID) {
		SmartPreferences preferences = getPreferences();
		if (preferences != null) {
			return preferences.getBoolean(constructKey(key, ID));
		} else {
			return false;
		}
	}

	/* ----------------------------------------------------------*
	 * Listener methods for persistent preferences              *
	 *-----------------------------------------------------------*/
	
	public void addPreferencesListener(PreferencesImportListener listener) {
		getPreferences().addPreferenceListener(listener);
	}

	/**
	 * Nothing is cached locally, because every read goes straight to the preferences, so there is
	 * nothing to refresh.
	 */
	public void preferenceChange() {
	}

	public static void initializeDefaults(
			Preferences defaults, 
			HealthCenterExtensionRegistry registry) {
		String key = constructKey(registry);
		if (registry != null) {
			IExtension[] extensions = registry.getExtensions();
			if(extensions != null) {
				for (int i = 0; i < extensions.length; i++) {
					// Only the first configuration element of each extension sets a default.
					// Boolean.valueOf gives true only for "true", ignoring case, so a missing or
					// other value defaults to disabled.
					IConfigurationElement configuration = extensions[i].getConfigurationElements()[0];
					String extensionId = configuration.getAttribute(CLASS);
					boolean onByDefault = Boolean.valueOf(configuration.getAttribute(ENABLED_BY_DEFAULT));
					defaults.putBoolean(constructKey(key, extensionId), onByDefault);
				}
			}
		}
	}
}
