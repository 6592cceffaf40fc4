/*
 * Modal Yes/No dialog that shows license text in a scrolling read-only box. createDialogArea
 * chooses a license file from the default locale, reads it from the plug-in as UTF-8 and fills the
 * box. Yes closes the dialog with OK and No closes it with Cancel.
 */
package com.ibm.java.diagnostics.visualizer.gui.application;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseDialog extends Dialog {

	private static Logger LOG = Logger.getLogger(LicenseDialog.class.getName());
	
	public LicenseDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		String licenseFile = "LICENSE.txt";
		
		try {
			Locale locale = Locale.getDefault();
			// Comparing with new Locale(...).getLanguage() uses Java's normalized language code.
			// For example, a ja_JP default locale selects LICENSE_ja.txt, and any language other
			// than Japanese or Chinese keeps LICENSE.txt.
			if(locale.getLanguage().equals(new Locale("ja").getLanguage())) {
				licenseFile = "LICENSE_ja.txt";
			} else if(locale.getLanguage().equals(new Locale("zh").getLanguage())) { 
				licenseFile = "LICENSE_zh.txt";
			}
		} catch (Throwable t) {
			if (LOG.isLoggable(Level.FINE)) {LOG.log(Level.FINE, "Error processing locales", t);}
		}


		String license = readResource("platform:/plugin/com.ibm.java.diagnostics.visualizer.gui.application/"+licenseFile);

		Composite container = (Composite) super.createDialogArea(parent);
		
		Text licenseText = new Text(container,  SWT.WRAP | SWT.READ_ONLY | SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		licenseText.setText(license);
		licenseText.setLayoutData(new GridData(SWT.FILL,SWT.FILL, true, true));

		return container;
	}

	/**
	 * Reads the resource line by line and ends each line with the platform separator. Any failure,
	 * such as a missing file, is rethrown as an Error, so the dialog cannot open without its text.
	 */
	private String readResource(String resourceUri) {
		try {
			URL url = new URL(resourceUri);
			InputStream inputStream = url.openConnection().getInputStream();

			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			String inputLine;
			StringBuilder sb = new StringBuilder();
			String newline = System.getProperty("line.separator");
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine).append(newline);
			} 

			in.close();
			return sb.toString();
		} catch (Throwable t) {
			throw new Error(t);
		}
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("");
	}


	@Override
	protected Point getInitialSize() {
		// The dialog starts at half the primary monitor's width and height, so a 1920x1080 screen
		// gives 960x540.
		Rectangle screenSize = Display.getCurrent().getPrimaryMonitor().getBounds();

		return new Point(
				(int)(screenSize.width * 0.5), 
				(int)(screenSize.height * 0.5));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		
		createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
		createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);

	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// The base class maps only the OK and Cancel ids. Yes and No are routed here to okPressed
		// and cancelPressed, so open() returns OK or CANCEL.
		if (IDialogConstants.YES_ID == buttonId) {
			okPressed();
		} else if (IDialogConstants.NO_ID == buttonId) {
			cancelPressed();
		}
	}
	
 
}
