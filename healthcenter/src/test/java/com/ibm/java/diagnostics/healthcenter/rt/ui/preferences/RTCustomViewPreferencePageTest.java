/*
 * Both tests work on the live preference node returned by RTDisplayPreferenceHelper. Each test
 * reads the values it will change before changing them. Its finally block then puts them back
 * through restore. The second test also saves and resets the session's custom view store and the
 * view registry, because these are shared singletons.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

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
			// The instance initializer of an anonymous subclass calls performDefaults as soon as
			// the page has been constructed.
			new RTCustomViewPreferencePage() {
				{
					performDefaults();
				}
			};
			// The 80 written before the reset must still be there, which shows that the Display
			// page's value was left alone.
			assertEquals(80, new RTDisplayPreferenceHelper().getHistogramBuckets());
			assertEquals("", new RTCustomViewPreferenceHelper().getCustomStore());
		} finally {
			restore(node, "Histogram.divisions", divisions);
			restore(node, "", store);
		}
	}

	/** Naming a custom view file when none was named before loads the views it holds. */
	@Test
	void firstCustomStoreLoadsItsViews(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("CustomView.properties");
		Files.writeString(file, "viewlist=view1\nview1.name=Sync GC\nview1.type=2\n"
				+ "view1.entrypoint=j9mm:279\nview1.exitpoints=j9mm:280\n");
		Preferences node = new RTDisplayPreferenceHelper().getPreferences();
		String store = node.get("", null);
		SessionPreferences session = RTViewController.getInstance().getSessionPreferences();
		String sessionStore = session.getCustomViewStore();
		RTViewRegistry registry = RTViewRegistry.getInstance();
		// The test takes the current view count first, so the check that exactly one view was
		// added holds whatever views were already loaded.
		int views = registry.getViewList().size();
		try {
			// Emptying the session store makes the file named next the first custom store.
			session.setCustomViewStore("");
			new RTCustomViewPreferenceHelper().setCustomStore(file.toString());
			new RTCustomViewPreferencePage().performOk();
			assertEquals(views + 1, registry.getViewList().size());
		} finally {
			registry.loadCustomViews("", false, false);
			session.setCustomViewStore(sessionStore);
			restore(node, "", store);
		}
	}

	private static void restore(Preferences node, String key, String value) {
		if (value == null) {
			// A null from the earlier get means the key was absent, so it is removed rather than
			// stored.
			node.remove(key);
		} else {
			node.put(key, value);
		}
	}
}
