/*
 * Checks that a tip the user turned off is shown again after Restore Defaults and then Apply in
 * the tooltips preference editor. The plug-in's preference store is swapped for a fresh in-memory
 * one while the test runs. A shell on the test display hosts the editor and is disposed in the
 * finally block, even when an assertion fails.
 */
package com.ibm.java.diagnostics.idde.prefs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;
import com.ibm.java.diagnostics.idde.ui.TooltipMessageType;

import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class TooltipsFieldEditorTest {

	/** A tip turned off earlier: Restore Defaults, then Apply, shows it again. */
	@Test
	void restoreDefaultsShowsSuppressedTips() throws Exception {
		PreferenceStore store = new PreferenceStore();
		try (AutoCloseable plugin = TestSession.preferenceStore(store)) {
			Shell shell = new Shell(TestSession.display());
			try {
				TooltipMessageType tip = TooltipMessageType.INVLOG_STARTUP;
				// Storing NEVER under the tip's ID is what marks it suppressed before the editor
				// loads, as the first assertion confirms.
				tip.getStore().setValue(tip.getID(), MessageDialogWithToggle.NEVER);
				TooltipsFieldEditor editor = new TooltipsFieldEditor(shell);
				editor.setPreferenceStore(store);
				editor.load();
				assertTrue(tip.isSuppressed());
				editor.loadDefault(); // Restore Defaults
				editor.store(); // Apply
				assertFalse(tip.isSuppressed());
			} finally {
				shell.dispose();
			}
		}
	}
}
