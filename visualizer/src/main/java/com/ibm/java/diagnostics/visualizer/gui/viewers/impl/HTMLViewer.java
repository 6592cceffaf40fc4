/*
 * Shows an HTML report in an embedded SWT browser. updateWithParsedResult treats a String result
 * as the report location, stores it and points the browser at it. The location listener lets
 * navigation to existing local files go ahead and cancels every other request: http or https links
 * go to the system's default program, and the rest are only logged. Resizing the browser re-runs
 * the displayer on the current data set and refreshes the page, and getContents reads the page
 * back from the browser's current URL.
 */
package com.ibm.java.diagnostics.visualizer.gui.viewers.impl;

import com.ibm.java.diagnostics.visualizer.display.DataDisplayer;
import com.ibm.java.diagnostics.visualizer.gui.actions.PrintAction;
import com.ibm.java.diagnostics.visualizer.gui.viewers.AbstractViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class HTMLViewer extends AbstractViewer implements ControlListener {

	/**
	 * This prefix is stripped from requested locations so they can be checked as file paths.
	 */
	private static final String FILE_PROTOCOL = "file://";

	private static final Logger TRACE = LogFactory.getTrace(HTMLViewer.class);

	private Browser browser;
	private Composite composite;
	/**
	 * Written only by updateWithParsedResult and read by the location listener, so it is volatile.
	 */
	protected volatile String reportLocation = null;

	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
	}

	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void createPartControl(final Composite parent) {
		super.createPartControl(parent);

		FillLayout layout = new FillLayout();
		parent.setLayout(layout);

		browser = new Browser(parent, 0);
		browser.addControlListener(this);
		
		browser.addLocationListener(new LocationListener(){

			public void changed(LocationEvent event) {
			}

			public void changing(LocationEvent event) {
				// reportLocation must already be set at this point, because a File cannot be built
				// from null.
				File reportFile = new File(reportLocation);
				String requestFileName = null;
				if (event.location.startsWith(FILE_PROTOCOL)) {
					requestFileName = event.location.substring(FILE_PROTOCOL.length());
				} else {
					requestFileName = event.location;
				}
				// The path is cut before the last '#' only when an anchor is present, starting
				// after its first character, and %20 is then turned into spaces; without an anchor
				// the path is used as it is.
				int anchorIndex = requestFileName.lastIndexOf("#");
				if (anchorIndex > -1) {
					requestFileName = requestFileName.substring(1, anchorIndex);
					requestFileName = requestFileName.replace("%20", " ");
				}
				File requestFile = new File(requestFileName);
				// Existing files, whether the report itself or another local file, are left for
				// the browser to load: event.doit is not touched, and IO errors are swallowed.
				if (requestFile.exists()) {
					try {
						if (requestFile.getCanonicalFile().equals(reportFile.getCanonicalFile())) {
							// let browser view it
						} else {
							// local file - let browser view it too
						}
					} catch (IOException e) {
						// bail out - something has gone wrong
					}
				} else {
					// not a local file - hand web links to the system's default program
					event.doit = false;
					// Only absolute http or https URIs with a host are handed to the external
					// program; the navigation itself was already cancelled above.
					if (isWebLocation(event.location)) {
						Program.launch(event.location);
					} else {
						TRACE.warning("Not opening location " + event.location);
					}
				}

			}
			
		});
		
		// The parent itself, not a new child, is what updateDisplay registers with the output
		// properties.
		composite = parent;

		IAction printAction = new PrintAction(this);
		getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.PRINT.getId(), printAction);
		actions.put(ActionFactory.PRINT.getId(), printAction);

		createContextMenu(browser);
	}

	@Override
	public void updateDisplay() {
		outputProperties.setDisplayerProperties(displayerName, composite);
		super.updateDisplay();
	}

	@Override
	public void setFocus() {
		browser.setFocus();
	}

	@Override
	protected void updateWithParsedResult(Object result) {
		if (result != null) {
			if (result instanceof String) {
				// Results that are not Strings are ignored, so the current page stays shown.
				reportLocation = result.toString();
				browser.setUrl(result.toString());
			}
		}
		if (TRACE.isLoggable(Level.FINER)) {TRACE.finer("Updating table data with fresh results.");}
	}

	private static boolean isWebLocation(String location) {
		try {
			URI uri = new URI(location);
			String scheme = uri.getScheme();
			// A relative path such as "docs/x.html" has no scheme or host, so it fails this test.
			return uri.getHost() != null && scheme != null
					&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
		} catch (URISyntaxException e) {
			// A location that cannot be parsed is treated as not being a web link.
			return false;
		}
	}

	protected DataDisplayer getDataDisplayer() {
		return displayer;
	}

	public String getContents() {
		String contents = null;
		try {
			// This reads whatever the browser has loaded now, which may differ from reportLocation
			// after navigation.
			URL url = new URL(browser.getUrl());
			InputStream in = url.openStream();
			try {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// stream as one token; an empty stream gives "".
				Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
				contents = scanner.hasNext() ? scanner.next() : "";
			} finally {
				// The stream is closed even if reading fails; on any URL or IO error the method
				// logs the error and returns null.
				in.close();
			}
		} catch (MalformedURLException e) {
			TRACE.warning(e.toString());
		} catch (IOException e) {
			TRACE.warning(e.toString());
		}
		return contents;
	}

	public Control getControl() {
		return browser;
	}

	protected Object getFoundation() {
		return null;
	}

	@Override
	public void print() {
	}

	public void controlMoved(ControlEvent e) {}

	public void controlResized(ControlEvent e) {
		// Until a data set exists, resizes do nothing; after that the displayer regenerates its
		// output with the current properties and the page reloads.
		if (dataSet != null) {
			displayer.display(dataSet, outputProperties);
			browser.refresh();
		}
	}

	public void dispose() {
		// Only the browser is disposed here; the composite is the parent that was passed in, not
		// one created by this class.
		if (browser != null) {
			browser.dispose();
		}
	}
}
