package com.ibm.java.diagnostics.idde.ddr.prefs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.Activator;

import java.lang.reflect.Field;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.Test;

class EditorPreferencePageTest {

	private static final String KEY = "com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen";

	/** The option was unticked in an earlier session: Restore Defaults on the reopened page still ticks it. */
	@Test
	void defaultIsTrueWhenFalseIsStored() throws Exception {
		PreferenceStore store = new PreferenceStore();
		store.setValue(KEY, "false");
		Field plugin = Activator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Object old = plugin.get(null);
		plugin.set(null, new Activator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		try {
			new EditorPreferencePage().init(null);
		} finally {
			plugin.set(null, old);
		}
		assertTrue(store.getDefaultBoolean(KEY));
	}
}
