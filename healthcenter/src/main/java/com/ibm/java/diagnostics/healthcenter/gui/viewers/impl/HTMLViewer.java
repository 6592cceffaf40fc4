/*
 * Shows displayer output in an SWT Browser placed inside the composite inherited from
 * CompositeViewer. A String result is taken as a file path and loaded as a file URL, and
 * getContents reads the current page back through that URL. When the browser is resized, the
 * displayer renders again, rewriting the file the browser points at, and the browser reloads it.
 */
package com.ibm.java.diagnostics.healthcenter.gui.viewers.impl;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

/**
 * A viewer to display plain text and HTML. 
 */
public class HTMLViewer extends CompositeViewer implements ControlListener {

	private static final String FILE_URL_PREFIX = "file://"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(HTMLViewer.class);
	private Browser browser;

	/**
	 * Creates a new HTML Viewer
	 */
	public HTMLViewer() {
	}

	public void init(IEditorSite site, IEditorInput input)
	throws PartInitException {
		setSite(site);
	}

	public boolean isSaveAsAllowed() {
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		
		// The browser is a child of the inherited composite, so the super call that creates the
		// composite must come first.
		browser= new Browser(composite, SWT.NORMAL);
		browser.addControlListener(this);
		createContextMenu(browser);
	}
	
	public void setFocus() {
		browser.setFocus();
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.AbstractViewer#updateWithParsedResult(java.lang.Object)
	 */
	protected void updateWithParsedResult(Object result) {
		if (result != null && result instanceof String) {
			// just set the url on the browser and away it goes
			browser.setUrl(FILE_URL_PREFIX + result.toString());
		}
		
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Updating tabbed data with fresh results."); //$NON-NLS-1$
		}
	}

	public String getContents(){
		try{
			// A malformed or unreadable URL is logged as a warning and the method returns null.
			// Text is read in 4096-char chunks with the platform default charset, and the stream
			// is closed in the finally block even when a read fails.
			URL url=new URL(browser.getUrl());
			// Reads the text of the current page and returns it.
			InputStream in = url.openStream();
			try {
				Reader reader = new InputStreamReader(in);
				StringBuilder text = new StringBuilder();
				char[] buf = new char[4096];
				int n;
				while ((n = reader.read(buf)) != -1) {
					text.append(buf, 0, n);
				}
				return text.toString();
			} finally {
				in.close();
			}
		}
		catch(MalformedURLException e){
			TRACE.warning(e.toString());
		}
		catch (IOException e){
			TRACE.warning(e.toString());
		}
		return null;
	}

	public Control getControl() {
		return browser;
	}
		
	public void print() {
	}

	public void controlMoved(ControlEvent e) {
		// do nothing
	}

	public void controlResized(ControlEvent e) {
		// Nothing is re-rendered until data has been set; display writes the output again and
		// refresh reloads it at the new size.
		if (dataSet != null) {
			// need to re-initialise the temp file
			displayer.display(dataSet, outputProperties);
			// this will refresh
			browser.refresh();
		}
	}
	
	public void dispose() {
		// This overrides CompositeViewer.dispose, so only the browser is released by this method.
		if (browser != null) {
			browser.dispose();
		}
	}
}
