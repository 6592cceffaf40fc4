/*
 * Persists the display-ID set from its parent class in a shared Preferences node, stored under the
 * interface's class name as a bracketed, comma-separated list. Construction loads the stored list,
 * each add, remove or clear writes the whole set back, and preferenceChange reloads it after an
 * import. Persistence can be switched off, either directly or together with notifications, in
 * which case edits stay in memory only.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.impl.CommonDataModelImplPreferenceInitalizer;
import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.ids.IDsToDisplayPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.IDsToDisplayProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.eclipse.core.runtime.preferences.IScopeContext;
import org.eclipse.core.runtime.preferences.InstanceScope;

public  class PersistentIDsToDisplayPropertiesImpl extends
		IDsToDisplayPropertiesImpl implements PreferencesImportListener {

	
	/**
	 * Splits on any '[', ',' or ']': "[a, b]" gives "", "a" and " b", so the empty first piece is
	 * skipped and the space trimmed off.
	 */
	private final static String SPLITTING_REGEX = "[\\[,\\]]";
	private static final String CLOSE_BRACKET = "]";
	private static final String COMMA = ", ";
	private static final String OPEN_BRACKET = "[";
	private static final Logger TRACE = LogFactory
			.getTrace(PersistentIDsToDisplayPropertiesImpl.class);
	private boolean preferencesEnabled = true;

	private Preferences preferences;

	protected final static String key = IDsToDisplayProperties.class.getName();

	public PersistentIDsToDisplayPropertiesImpl() {
		this(new InstanceScope());
	}

	public PersistentIDsToDisplayPropertiesImpl(IScopeContext fPrefsBase) {
		super();
		preferences =  CommonDataModelImplPreferenceInitalizer.getInstance().getPreferences();
		// Reads at once so the set reflects what is stored, replacing the empty set the parent
		// created.
		refreshFromPreferences();
	}
	
	private void refreshFromPreferences() {
			// A missing key yields null, which destringify turns into an empty set.
			String values = preferences.get(key, null);
			ids = destringify(values);
			if (TRACE.isLoggable(Level.FINE)){
				TRACE.fine("Read preferences and got ids "+values);
			}
			
	}

	public void enablePreferences() {
		this.preferencesEnabled = true;
	}

	public void disablePreferences() {
		this.preferencesEnabled = false;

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
		// While disabled, edits change only memory; a later refresh from preferences would replace
		// them with the stored list.
		if (preferencesEnabled && preferences != null) {
			String string = stringify(ids);
			preferences.put(key, string);
		}
	}

	public void removeAllIDs()
	{
		ids = new HashSet<String>();
		updatePreferences();
	}
	// Writes the set as "[a, b, c]"
	protected static String stringify(Set<String> currentList) {
		// An empty set is written as "[]"; order follows the HashSet's iteration. IDs holding a
		// comma or bracket would be split apart when read back.
		StringBuffer stringValue = new StringBuffer();
		stringValue.append(OPEN_BRACKET);
		Iterator<String> iterator = currentList.iterator();
		while (iterator.hasNext()) {
			String string = (String) iterator.next();
			stringValue.append(string);
			if (iterator.hasNext()) {
				stringValue.append(COMMA);
			}
		}
		stringValue.append(CLOSE_BRACKET);
		return stringValue.toString();
	}

	protected Set<String> destringify( String stringys) {
		Set<String> strings = new HashSet<String>();
		if (stringys != null && stringys.length() > 0) {
			String[] split = stringys.split(SPLITTING_REGEX);
			for (int i = 0; i < split.length; i++) {
				if (split[i].length() > 0) {
					strings.add(split[i].trim());
				}
			}
			return strings;
		}
		else return strings;
	}

 

	public void preferenceChange() {
		refreshFromPreferences();
	}
	
	public static void initializeDefaults(Preferences defaults) {
	}

	public void disableNotifications() {
		// Turning notifications off also stops persistence; turning them on again writes nothing
		// until the next change.
		this.notificationsEnabled = false;
		this.preferencesEnabled = false;
	}


	public void enableNotifications() {
		this.notificationsEnabled = true;
		this.preferencesEnabled = true;
	}
}
