package com.ibm.java.diagnostics.common.datamodel.impl.preferences;

import java.util.prefs.Preferences;

/**
 * Base of the preference initializers: each owns one node of the user preferences, named by the
 * subclass, and writes its defaults there.
 */
public abstract class HealthCenterPreferenceInitializer {

	private Preferences preferences;

	public synchronized Preferences getPreferences() {
		if (preferences == null) {
			// Dots in the node name become path separators, so "a.b.c" becomes node a/b/c under
			// the user root.
			preferences = Preferences.userRoot().node(getNodeName().replace('.', '/'));
		}
		return preferences;
	}

	protected abstract String getNodeName();

	public abstract void initializeDefaultPreferences();
}
