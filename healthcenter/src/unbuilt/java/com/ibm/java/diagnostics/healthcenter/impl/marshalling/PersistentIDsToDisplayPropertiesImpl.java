/*
 * Keeps the inherited set of IDs to display in step with a single preference string. Each change
 * writes the whole set, in the form "[a, b]", under the IDsToDisplayProperties class name, and a
 * preference change reloads the set by parsing that string. disablePreferences or
 * disableNotifications stops the writes, so changes then stay in memory only. Outside a running
 * platform, no preferences are attached and the set lives purely in memory.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.CommonDataModelImplPreferenceInitalizer;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.ids.IDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PersistentIDsToDisplayPropertiesImpl extends
		IDsToDisplayPropertiesImpl implements PreferencesImportListener {
	
	/**
	 * Treats '[', ',' and ']' each as a separator when the stored string is split.
	 */
	private static final String SPLITTING_REGEX = "[\\[,\\]]";

	private static final String CLOSE_BRACKET = "]";

	private static final String COMMA = ", ";

	private static final String OPEN_BRACKET = "[";

	private static final Logger TRACE = LogFactory.getTrace(PersistentIDsToDisplayPropertiesImpl.class);
	
	private SmartPreferences preferences;
	
	private boolean preferencesEnabled = true;
	
	protected static final String key = IDsToDisplayProperties.class.getName();

	public PersistentIDsToDisplayPropertiesImpl() {
		this(new InstanceScope());
	}

	/**
	 * Loads the stored set before registering as a listener. When the platform is not running,
	 * nothing is loaded, and updatePreferences does nothing because preferences stays null.
	 */
	public PersistentIDsToDisplayPropertiesImpl(IScopeContext scope ) {
		if (Platform.isRunning()) {
			preferences = CommonDataModelImplPreferenceInitalizer.getInstance().getPreferences(scope);
			refreshFromPreferences();
			preferences.addPreferenceListener(this);			
		}
	}

	private void refreshFromPreferences() {
		String values = preferences.getString(key);
		// Replaces the set rather than merging into it, so edits made while writes were disabled
		// are lost at the next refresh.
		ids = destringify(values);
		if (TRACE.isLoggable(Level.FINE)) {
			TRACE.fine("Read preferences and got ids " + values);
		}
	}

	public void enablePreferences() {
		preferencesEnabled = true;
	}

	public void disablePreferences() {
		preferencesEnabled = false;
	}

	public void addID(String label) {
		ids.add(label);
		updatePreferences();
	}

	public void removeID(String label) {
		ids.remove(label);
		updatePreferences();
	}

	private void updatePreferences() {
		// Skipped while writes are disabled or no preferences exist; the in-memory set is still
		// changed.
		if (preferencesEnabled && preferences != null) {
			String string = stringify(ids);
			preferences.setValue(key, string);
		}
	}
	
	public void removeAllIDs() {
		ids = new HashSet<String>();
		updatePreferences();
	}

	/**
	 * Joins entries in iteration order with ", " inside brackets; for example, {a, b} gives "[a,
	 * b]" and an empty set gives "[]". An ID containing a comma or bracket is split into pieces
	 * when it is read back.
	 */
	protected static String stringify(Set<String> set) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(OPEN_BRACKET);
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {	
			buffer.append(it.next());
			if (it.hasNext()) buffer.append(COMMA);
		}
		buffer.append(CLOSE_BRACKET);
		return buffer.toString();
	}
	
	/**
	 * For example, "[a, b]" splits into "", "a" and " b"; the empty piece is dropped and the
	 * others are trimmed, giving {a, b}. An empty string gives an empty set.
	 */
	protected Set<String> destringify(String string) {
		Set<String> set = new HashSet<String>();
		if (string.length() > 0) {
			String[] split = string.split(SPLITTING_REGEX);
			for (int i = 0; i < split.length; i++) {
				if (split[i].length() > 0) {
					set.add(split[i].trim());
				}
			}
			return set;
		}
		return set;
	}

	public void preferenceChange() {
		refreshFromPreferences();
	}

	/**
	 * Besides muting notifications, also stops writing to preferences until enableNotifications is
	 * called.
	 */
	public void disableNotifications() {
		notificationsEnabled = false;
		preferencesEnabled = false;
	}

	
	public void enableNotifications() {
		notificationsEnabled = true;
		preferencesEnabled = true;		
	}

	/**
	 * Writes no defaults, so no IDs are stored until one is added.
	 */
	public static void initializeDefaults(Preferences defaults) {
		// Currently no default list of IDs to show.
	}

}
