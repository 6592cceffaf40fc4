package com.ibm.java.diagnostics.idde.ddr.prefs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;

import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class EditorPreferencePageTest {

	private static final String KEY = "com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen";

	/** The option was unticked in an earlier session: Restore Defaults on the reopened page still ticks it. */
	@Test
	void defaultIsTrueWhenFalseIsStored() throws Exception {
		PreferenceStore store = new PreferenceStore();
		store.setValue(KEY, "false");
		try (AutoCloseable plugin = TestSession.preferenceStore(store)) {
			new EditorPreferencePage().init(null);
		}
		assertTrue(store.getDefaultBoolean(KEY));
	}
}
