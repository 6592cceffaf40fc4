/*
 * Draws the marshaller's data as one StatusViewRow per SubsystemData child inside an SWT form. The
 * grid has two columns, or three when status text is shown. createPartControl builds the toolkit
 * and form, then pulls the current data at once. Later data-changed and output-property events all
 * go through updateView, which reuses rows by position in sorted order, creates rows for new
 * subsystems and disposes surplus ones. dispose releases the rows, then the toolkit and the form.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.status;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.DataView;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.StatusManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Shows the data as an array of status light images
 *
 */
@SuppressWarnings({ "restriction", "requires-transitive" })
public class StatusView extends DataView {

	/**
	 * The ID for this view
	 */
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.gui.views.StatusView"; //$NON-NLS-1$

	private Form form;
	private FormToolkit toolkit;
	// Set by the constructors before createPartControl runs; it picks the column count and margins
	// and is passed to every new row.
	protected boolean showStatusText;
	// Holds rows in the order of the sorted subsystem children, so position i is matched to the
	// i-th SubsystemData seen.
	private List<StatusViewRow> statusRows = new ArrayList<StatusViewRow>();
	
	/**
	 * Constructor sets the showStatusText flag to false 
	 */
	public StatusView () {
		showStatusText = false;
	}

	public void createPartControl(Composite parent) {
		IViewSite viewSite = getViewSite();
		if (viewSite != null) {
			// StatusManager is initialised only when the view has a workbench site.
			StatusManager.initialise();
		}
		
		toolkit = new FormToolkit(parent.getDisplay());
		toolkit.setBorderStyle(SWT.NULL);
		form = toolkit.createForm(parent);
		GridLayout layout = new GridLayout();
		// Three columns when status text is shown, two otherwise; the 100-pixel side margins apply
		// only to the three-column layout.
		layout.numColumns = showStatusText ? 3 : 2;
		if(showStatusText) {
			layout.marginLeft = 100;
			layout.marginRight = 100;
		}
		form.getBody().setLayout(layout);
		// Fills the form straight away from the marshaller's current data instead of waiting for
		// the first event.
		internalDataChanged();
	}

	public void setFocus() {
		if (this.form == null || form.isDisposed()) return;
		this.form.setFocus();
	}

	@Override
	public void dispose() {
		if (isDisposed()) return;
		super.dispose();
		for (StatusViewRow row : statusRows) {
			row.dispose();
		}
		if (this.toolkit != null) {
			this.toolkit.dispose();
			this.toolkit = null;
		}
		if (this.form != null) {
			this.form.dispose();
			this.form = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void updateView(Data data) {
		// Returns early when an update arrives after the view or its form has been disposed.
		if (isDisposed() || form.isDisposed()) return;

		Display display = form.getDisplay();

		Color foreground = display.getSystemColor(SWT.COLOR_LIST_FOREGROUND);
		Color backgroundColour = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);

			
		// work out if the foreground and background have been swapped
		float brightness = backgroundColour.getRGB().getHSB()[2];
		// A background whose HSB brightness is below 0.4 counts as dark, for example 0 for black,
		// so hyperlinks switch to the list foreground to stay readable.
		if (brightness < 0.4) {
			// swap hyperlink colours
			toolkit.getHyperlinkGroup().setActiveForeground(foreground);
			toolkit.getHyperlinkGroup().setForeground(foreground);
		} else {
			// use the defaults
			toolkit.getHyperlinkGroup().setActiveForeground(JFaceColors.getActiveHyperlinkText(display));
			toolkit.getHyperlinkGroup().setForeground(JFaceColors.getHyperlinkText(display));
		}
		form.setBackground(backgroundColour);
		form.setForeground(foreground);
		form.getBody().setBackground(backgroundColour);
		form.getBody().setForeground(foreground);
		toolkit.setBackground(backgroundColour);
		
		if (data == null || data.getChildren() == null) {
			return;
		}
		Data[] subsystems = data.getChildren();
		// Sorting gives a stable order, so each row keeps the same position across updates;
		// children that are not SubsystemData are skipped and take no index.
		Arrays.sort(subsystems);
		int index = 0;
		for (Data subsystem : subsystems) {
			if (subsystem instanceof SubsystemData) {

				SubsystemData subsystemData = (SubsystemData) subsystem;
				if (index < statusRows.size()) {
					//existing section
					StatusViewRow row = statusRows.get(index);
					row.setData(subsystemData);
					index++;
				} else {
					// new section
					StatusViewRow row = new StatusViewRow(toolkit, form.getBody(), subsystemData, showStatusText);
					statusRows.add(row);
					index++;
				}
			}
		}

		// remove any redundant sections
		while (statusRows.size() > index) {
			StatusViewRow row = statusRows.remove(index);
			row.dispose();
		}

		// Layout must run again because rows may have been added or removed.
		form.layout();
		form.redraw();
	}

	@Override
	protected void internalDataChanged(DataChangedEvent event) {
		if (event == null) return;
		updateView(event.getData());
	}

	@Override
	protected void internalDataChanged() {
		// force an update from the marshaller's current data
		needsRedisplay = true;
		Data data = MarshallerImpl.getMarshaller().getData(this);
		updateView(data);
	}

	@Override
	protected void internalDataChanged(OutputPropertiesChangedEvent event) {
		// A change to output properties is handled as a full refresh from the marshaller's current
		// data.
		internalDataChanged();
	}
}
