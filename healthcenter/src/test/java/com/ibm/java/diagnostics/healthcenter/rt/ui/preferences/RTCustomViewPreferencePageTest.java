package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;

class RTCustomViewPreferencePageTest {

	/** Restore Defaults on the Custom Views page resets its own store location, not the Display page's settings. */
	@Test
	void restoreDefaultsResetsOnlyTheCustomStore() throws Exception {
		Preferences node = new RTDisplayPreferenceHelper().getPreferences();
		String divisions = node.get("Histogram.divisions", null);
		String store = node.get("", null);
		try {
			node.putInt("Histogram.divisions", 80);
			new RTCustomViewPreferenceHelper().setCustomStore("views.xml");
			new RTCustomViewPreferencePage() {
				{
					performDefaults();
				}
			};
			assertEquals(80, new RTDisplayPreferenceHelper().getHistogramBuckets());
			assertEquals("", new RTCustomViewPreferenceHelper().getCustomStore());
		} finally {
			restore(node, "Histogram.divisions", divisions);
			restore(node, "", store);
		}
	}

	private static void restore(Preferences node, String key, String value) {
		if (value == null) {
			node.remove(key);
		} else {
			node.put(key, value);
		}
	}
}
