/*
 * Lets the user edit a custom view's name and description and adjust the trace point events held
 * in the shared ViewData. Each table row mirrors the element of vData.viewEvents at the same
 * index: setVisible rebuilds the rows in list order and deletion removes from both at one index.
 * Text edits are written into vData at once, and the row selected in the table drives which
 * ViewEvent the lower controls show and update. After every event, enableButtons recomputes
 * whether the wizard may finish. This page ends the wizard, so it never offers a next page.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.pages;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.CustomViewManageWizard;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;

import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TypedEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ManageTracePointsPage extends WizardPage implements
		ModifyListener, SelectionListener {

	private static final String CONNECTION_DIALOG_ICON = "icons/type_wiz.gif";
	private static final String COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI = "com.ibm.java.diagnostics.healthcenter.gui";
	private static final String SPACE = " ";

	private static final Logger TRACE = LogFactory
			.getTrace(ManageTracePointsPage.class);

	private static final String PAGE_DESCRIPTION_LABEL1 = Messages
			.getString("ManageTracePointsPage.description1"); //$NON-NLS-1$
	private static final String PAGE_DESCRIPTION_LABEL2 = Messages
			.getString("ManageTracePointsPage.description2"); //$NON-NLS-1$

	private static final String LABEL_VIEW_NAME = Messages
			.getString("viewname.label"); //$NON-NLS-1$
	private static final String LABEL_VIEW_DESC = Messages
			.getString("viewdesc.label"); //$NON-NLS-1$

	private static final String LABEL_TP_SELECTION = Messages
			.getString("selected.list.label"); //$NON-NLS-1$
	private static final String LABEL_FORMAT_TEXT = Messages
			.getString("format.text.label"); //$NON-NLS-1$
	private static final String LABEL_EVENT_TYPE = Messages
			.getString("event.type.label"); //$NON-NLS-1$
	private static final String LABEL_INFO_PARAM = Messages
			.getString("info.param.label"); //$NON-NLS-1$

	private static final String LABEL_UPDATE = Messages
			.getString("update.label"); //$NON-NLS-1$
	private static final String LABEL_DELETE = Messages
			.getString("delete.label"); //$NON-NLS-1$

	private static final String LABEL_COMPONENT = Messages
			.getString("ManageTracePointsPage.label.component"); //$NON-NLS-1$
	private static final String LABEL_TPID = Messages
			.getString("ManageTracePointsPage.label.tpid"); //$NON-NLS-1$
	private static final String LABEL_TYPE = Messages
			.getString("ManageTracePointsPage.label.type"); //$NON-NLS-1$
	private static final String LABEL_TOTAL_PARAMS = Messages
			.getString("ManageTracePointsPage.label.totalparams"); //$NON-NLS-1$
	private static final String LABEL_HOVERINDEX = Messages
			.getString("ManageTracePointsPage.label.hoverindex"); //$NON-NLS-1$
	private static final String LABEL_SYMBOL = Messages
			.getString("ManageTracePointsPage.label.symbol"); //$NON-NLS-1$
	private static final String LABEL_ENTRY = Messages
			.getString("ManageTracePointsPage.label.entry"); //$NON-NLS-1$
	private static final String LABEL_EXIT = Messages
			.getString("ManageTracePointsPage.label.exit"); //$NON-NLS-1$
	private static final String LABEL_INFO = Messages
			.getString("ManageTracePointsPage.label.info"); //$NON-NLS-1$
	private static final String LABEL_NONE = Messages
			.getString("ManageTracePointsPage.label.none"); //$NON-NLS-1$

	private ViewData vData;
	private Label nameLabel;
	private Text nameText;
	private Label descLabel;
	private Text descText;

	private Label listLabel;
	private Table eventList;
	private Label formatLabel;
	private Text formatText;
	private Label eventTypeLabel;
	private Combo eventType;
	private Button updateEntry;
	private Label infoParamLabel;
	private Combo infoParam;
	private Button deleteEntry;

	private ViewEvent selectedEvent;

	public ManageTracePointsPage(String pageTitle, ViewData view) {
		super("event_select");
		this.vData = view;
		setTitle(pageTitle);
		// The two description parts are joined with a space here, so they appear as one line.
		setDescription(PAGE_DESCRIPTION_LABEL1 + SPACE
				+ PAGE_DESCRIPTION_LABEL2);
		try {
			ImageDescriptor icon = AbstractUIPlugin
					.imageDescriptorFromPlugin(
							COM_IBM_JAVA_DIAGNOSTICS_HEALTHCENTER_GUI,
							CONNECTION_DIALOG_ICON);
			if (icon != null) {
				setImageDescriptor(icon);
			}
		} catch (Throwable e) {
			// Failed to load an image
			TRACE.warning(e.toString());
		}
	}

	public void createControl(Composite pageContainer) {
		Composite composite = new Composite(pageContainer, SWT.NONE);
		composite.setData(new GridData());
		// Three columns: a label, a field, and a third cell used either by a spanning field or by
		// the Update and Delete buttons.
		GridLayout layout = new GridLayout(3, false);
		composite.setLayout(layout);

		GridData gd = new GridData();
		nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(LABEL_VIEW_NAME);

		// Next we create the view name text field.
		nameText = new Text(composite, SWT.BORDER);
		nameText.setText(vData.name);
		// In edit mode the view name is fixed and only the other settings may be changed.
		nameText.setEnabled(!vData.editMode);
		nameText.addModifyListener(this);
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		nameText.setLayoutData(gd);

		descLabel = new Label(composite, SWT.NONE);
		descLabel.setText(LABEL_VIEW_DESC);

		// Next we create the view description text field.
		descText = new Text(composite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
		descText.setText(vData.description);
		descText.addModifyListener(this);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalSpan = 2;
		// The description box spans two columns and five rows, so the labels and controls that
		// follow wrap into the next free grid cells.
		gd.verticalSpan = 5;
		descText.setLayoutData(gd);

		listLabel = new Label(composite, SWT.NONE);
		listLabel.setText(LABEL_TP_SELECTION);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 3;
		listLabel.setLayoutData(gd);

		// Create list table
		eventList = new Table(composite, SWT.BORDER | SWT.V_SCROLL
				| SWT.SINGLE | SWT.FULL_SELECTION);
		// Create the table columns
		TableColumn c1 = new TableColumn(eventList, SWT.LEFT);
		c1.setText(LABEL_COMPONENT);
		c1.setWidth(80);
		TableColumn c2 = new TableColumn(eventList, SWT.LEFT);
		c2.setText(LABEL_TPID);
		c2.setWidth(50);
		TableColumn c3 = new TableColumn(eventList, SWT.LEFT);
		c3.setText(LABEL_TYPE);
		c3.setWidth(50);
		TableColumn c4 = new TableColumn(eventList, SWT.LEFT);
		c4.setText(LABEL_TOTAL_PARAMS);
		c4.setWidth(100);
		TableColumn c5 = new TableColumn(eventList, SWT.LEFT);
		c5.setText(LABEL_HOVERINDEX);
		c5.setWidth(100);
		TableColumn c6 = new TableColumn(eventList, SWT.LEFT);
		c6.setText(LABEL_SYMBOL);
		c6.setWidth(300);
		eventList.setHeaderVisible(true);
		eventList.addSelectionListener(this);
		// These placeholder rows do not last, because setVisible clears the table before filling
		// it from vData.
		eventList.setItemCount(3);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 3;
		gd.grabExcessVerticalSpace = true;
		gd.verticalSpan = 10;
		gd.verticalAlignment = SWT.FILL;
		eventList.setLayoutData(gd);

		gd = new GridData();
		formatLabel = new Label(composite, SWT.NONE);
		formatLabel.setText(LABEL_FORMAT_TEXT);

		formatText = new Text(composite, SWT.READ_ONLY | SWT.BORDER);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		formatText.setLayoutData(gd);

		eventTypeLabel = new Label(composite, SWT.NONE);
		eventTypeLabel.setText(LABEL_EVENT_TYPE);
		eventType = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		// The order of these items matters: combo index 0, 1 and 2 are written straight back as
		// the selected event type, and enableButtons reads types 0 and 1 as entry and exit.
		eventType.add(LABEL_ENTRY);
		eventType.add(LABEL_EXIT);
		eventType.add(LABEL_INFO);
		eventType.setEnabled(false);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		eventType.setLayoutData(gd);
		updateEntry = new Button(composite, SWT.NONE);
		updateEntry.setText(LABEL_UPDATE);
		updateEntry.addSelectionListener(this);

		infoParamLabel = new Label(composite, SWT.NONE);
		infoParamLabel.setText(LABEL_INFO_PARAM);
		infoParam = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		infoParam.setLayoutData(gd);
		eventType.setEnabled(false);
		deleteEntry = new Button(composite, SWT.NONE);
		deleteEntry.setText(LABEL_DELETE);
		deleteEntry.addSelectionListener(this);
		setControl(composite);
		enableButtons();
	}

	/**
	 * Update and Delete act on the selected row, so both are enabled only when a row is selected.
	 */
	private void enableButtons() {
		int index = eventList.getSelectionIndex();
		updateEntry.setEnabled(index >= 0);
		deleteEntry.setEnabled(index >= 0);
		boolean hasEntry = false;
		boolean hasExit = false;
		Iterator<ViewEvent> it = vData.viewEvents.iterator();
		while (it.hasNext()) {
			ViewEvent e = it.next();
			if (e.getSelectedEventType() == 0) {
				hasEntry = true;
			} else if (e.getSelectedEventType() == 1) {
				hasExit = true;
			}
		}
		// Finishing needs a non-empty name and description plus at least one event marked as entry
		// (type 0) and one marked as exit (type 1). For example, two events that are both entry
		// keep Finish disabled.
		boolean canFinish = vData.name.length() > 0
				&& vData.description.length() > 0 && hasEntry && hasExit;
		((CustomViewManageWizard) getWizard()).setCanFinish(canFinish);
		try {
			getWizard().getContainer().updateButtons();
		} catch (Exception e) {
			// Failures to update the wizard buttons are ignored.
		}
	}

	public void modifyText(ModifyEvent event) {
		handleEvent(event);
	}

	/**
	 * Copies selectedEvent into the lower controls; it must be non-null when this is called.
	 */
	private void selectEvent() {
		// Events currently marked entry or exit can have their type changed only when their actual
		// type is not 2 or 4. Events in any other selected type leave the combo enabled.
		switch (selectedEvent.getSelectedEventType()) {
		case 0:
			eventType.select(0);
			eventType
					.setEnabled(selectedEvent.getActualEventType() != 2
							&& selectedEvent.getActualEventType() != 4
							&& selectedEvent.getActualEventType() != 4);
			break;
		case 1:
			eventType.select(1);
			eventType
					.setEnabled(selectedEvent.getActualEventType() != 2
							&& selectedEvent.getActualEventType() != 4
							&& selectedEvent.getActualEventType() != 4);
			break;
		default:
			eventType.select(2);
			eventType.setEnabled(true);
			break;
		}

		formatText.setText(selectedEvent.getFormatString());
		int nParams = selectedEvent.getParameterCount();
		// The parameter combo is rebuilt for each event: item 0 is "none" and parameter i sits at
		// item i + 1. For example, three parameters give items none, 0, 1 and 2.
		infoParam.removeAll();
		infoParam.add(LABEL_NONE);
		if (nParams > 0) {
			for (int i = 0; i < nParams; i++) {
				infoParam.add(Integer.toString(i), i + 1);
			}
		}

		// An info index of -1 selects item 0, "none". An info index of 1 selects item 2.
		infoParam.select(selectedEvent.getInfoIndex() + 1);
	}

	private void handleEvent(TypedEvent event) {

		// Because the rows and vData.viewEvents share indexes, the table selection index picks the
		// matching ViewEvent.
		if (event.getSource() == eventList) {
			int selection = eventList.getSelectionIndex();
			selectedEvent = vData.viewEvents.get(selection);
			selectEvent();
		} else if (event.getSource() == updateEntry) {
			// The combo index is stored as the event type, relying on the entry, exit and info
			// item order set in createControl.
			selectedEvent.setSelectedType((byte) eventType.getSelectionIndex());
			// Item 0 is "none", so choosing it leaves the existing info index unchanged. Any other
			// item is shifted back by one, so item 3 stores parameter 2.
			if (infoParam.getSelectionIndex() > 0) {
				selectedEvent.setInfoIndex(infoParam.getSelectionIndex() - 1);
			}
			int index = eventList.getSelectionIndex();
			// Only the selected row is rewritten, with the same six columns that setVisible
			// writes.
			TableItem item = eventList.getItem(index);
			item.setText(new String[] {
					selectedEvent.getComponent(),
					Integer.toString(selectedEvent.getTpID()),
					selectedEvent.getSelectedEventTypeString(),
					Integer.toString(selectedEvent.getParameterCount()),
					selectedEvent.getInfoIndex() >= 0 ? Integer
							.toString(selectedEvent.getInfoIndex()) : LABEL_NONE,
					selectedEvent.getSymbol() });
		} else if (event.getSource() == deleteEntry) {
			int index = eventList.getSelectionIndex();
			// The row and the list element are removed at the same index, so the two stay aligned.
			eventList.remove(index);
			vData.viewEvents.remove(index);
			int count = vData.viewEvents.size();
			// Selection moves to the event that took the deleted one's place, or to the new last
			// one. For example, deleting index 2 of three events leaves two, so index becomes 1.
			if (index > count - 1) {
				index = count - 1;
			}
			// When the last event is deleted, nothing is selected and the lower controls keep
			// their old values.
			if (!vData.viewEvents.isEmpty()) {
				selectedEvent = vData.viewEvents.get(index);
			} else {
				selectedEvent = null;
			}
			if (selectedEvent != null) {
				eventList.setSelection(index);
				selectEvent();
			}
		} else if (event.getSource() == nameText) {
			// Name and description are trimmed before being stored, so whitespace-only text counts
			// as empty for the finish check.
			vData.name = nameText.getText().trim();
		} else if (event.getSource() == descText) {
			vData.description = descText.getText().trim();
		}
		// Runs after every event so that the Finish state always matches the current vData.
		enableButtons();
	}

	public boolean canFlipToNextPage() {
		// Finish is the only way forward from this page.
		return false;
	}

	@Override
	public void setVisible(boolean visible) {

		super.setVisible(visible);
		if (visible) {
			// The table is rebuilt each time the page is shown, so changes made to
			// vData.viewEvents on earlier pages appear here.
			eventList.removeAll();
			Iterator<ViewEvent> it = vData.viewEvents.iterator();
			while (it.hasNext()) {
				ViewEvent e = it.next();
				TableItem item = new TableItem(eventList, SWT.NONE);
				item.setText(new String[] {
						e.getComponent(),
						Integer.toString(e.getTpID()),
						e.getSelectedEventTypeString(),
						Integer.toString(e.getParameterCount()),
						e.getInfoIndex() >= 0 ? Integer.toString(e
								.getInfoIndex()) : LABEL_NONE, e.getSymbol() });
			}
			// Assumes at least one event exists when the page is shown, because the first element
			// is read directly to fill the lower controls.
			eventList.setSelection(0);
			selectedEvent = vData.viewEvents.get(0);
			selectEvent();
			enableButtons();
		}
	}

	public IWizardPage getNextPage() {
		return null;
	}

	public void widgetDefaultSelected(SelectionEvent event) {
		handleEvent(event);

	}

	public void widgetSelected(SelectionEvent event) {
		handleEvent(event);

	}
}
