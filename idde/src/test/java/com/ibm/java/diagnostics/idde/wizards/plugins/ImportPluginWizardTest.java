package com.ibm.java.diagnostics.idde.wizards.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.editors.invlog.TestSession;
import com.ibm.java.diagnostics.idde.wizards.ValidateChecksumPage;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.jar.JarOutputStream;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import plug-in wizard in its dialog: the jar page accepts only a file that opens as a jar, and
 * Next hands that file to the checksum page, which accepts no digest or the file's MD5 in any case.
 */
class ImportPluginWizardTest {

	@TempDir
	Path dir;

	@Test
	void acceptsAJarAndChecksItsDigest() throws Exception {
		// The test is skipped without a display.
		Shell shell = new Shell(TestSession.display());
		try {
			Path jar = dir.resolve("plugin.jar");
			// A jar with no entries still opens as a jar and must be accepted.
			try (OutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
				// an empty jar
			}
			Path text = Files.writeString(dir.resolve("plugin.txt"), "not a jar");
			ImportPluginWizard wizard = new ImportPluginWizard();
			WizardDialog dialog = new WizardDialog(shell, wizard);
			dialog.create();
			IWizardPage jarPage = wizard.getStartingPage();
			Text path = text(jarPage.getControl());
			// A missing file and a file that is not a jar must both leave the page incomplete.
			path.setText(dir.resolve("missing.jar").toString());
			assertFalse(jarPage.isPageComplete());
			path.setText(text.toString());
			assertFalse(jarPage.isPageComplete());
			path.setText(jar.toString());
			assertTrue(jarPage.isPageComplete());

			IWizardPage checksumPage = jarPage.getNextPage(); // as the Next button asks
			assertTrue(checksumPage instanceof ValidateChecksumPage);
			// showPage makes the checksum page current before canFinish is asked.
			dialog.showPage(checksumPage);
			assertTrue(wizard.canFinish()); // no digest given
			Text digest = text(checksumPage.getControl());
			// This has the right length, 32 hex digits, but the wrong value, so finishing is
			// refused.
			digest.setText("0123456789abcdef0123456789abcdef");
			assertFalse(wizard.canFinish());
			// Upper-case hex shows that the digest is compared without regard to case.
			String md5 = HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(jar)));
			digest.setText(md5);
			assertTrue(wizard.canFinish());
			// The regex pulls the 32 lower-case hex digits out of the tooltip text.
			assertEquals(md5.toLowerCase(), digest.getToolTipText().replaceAll("(?s).*([0-9a-f]{32}).*", "$1"));
		} finally {
			shell.dispose();
		}
	}

	/** The first text field under the control. */
	private static Text text(Control control) {
		// The search is depth-first over children and returns null when there is no Text.
		if (control instanceof Text) {
			return (Text) control;
		}
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = text(child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
