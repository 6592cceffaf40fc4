package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.extensions.ILocationPage;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/** Wizard page for specifying the location where an artifact will be created/ added.
 *  This page shows all the possible locations that have been added to it.
 */
public class ArtifactLocationPage extends WizardPage {

	public static final String DEFAULT_LOCATION = "local";
	/**
	 * Stays null when the page was opened with a non-empty selection, because the project controls
	 * are only built when nothing is selected.
	 */
	private CCombo projectCombo = null;
	private List<ILocationPage> locations = new ArrayList<ILocationPage>();
	/**
	 * Starts as the local location's ID, so that radio button is preselected when the controls are
	 * built.
	 */
	private String selectedLocation = DEFAULT_LOCATION;
	private IStructuredSelection selected = null;

	/** Add a location to the page.
	 * @param location the location to add
	 */
	public void addLocation(ILocationPage location) {
		// add it to the possible pages
		locations.add(location);
	}

	/** Return the ID of the selected location, as defined by the location page
	 *  that provides it.
	 *
	 * @return  the ID of the selected location
	 */
	public String getSelectedLocation() {
		return selectedLocation;
	}

	/**
	 * Only takes effect on the preselected radio button if called before createControl builds the
	 * location buttons.
	 */
	public void setLocationType(String type) {
		selectedLocation = type;
	}

	public String getProjectName() {
		// Null means the project came from the selection, not from this page.
		if (projectCombo == null) {
			// project selected only if none was selected originally
			return null;
		}
		return projectCombo.getText();
	}

	/** Create a new ArtifactLocationPage.
	 *
	 * @param sel the current selection in the view.
	 */
	public ArtifactLocationPage(IStructuredSelection sel) {
		super("ArtifactLocationPage"); //$NON-NLS-1$
		selected = sel;
		setTitle(MessageTypeWizard.TITLE_ARTIFACT_LOCATION.getMessage());
		setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/location_obj.gif")); //$NON-NLS-1$
		String message = MessageTypeWizard.ARTIFACT_LOCATION.getMessage();
		setMessage(message);
	}

	@Override
	public void createControl(Composite parent) {
		// create general layout for the page
		final int cols = 1;
		final Composite container = new Composite(parent, SWT.NULL);
		final GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		container.setLayout(layout);

		// Location controls are built first so their group sits above the optional project group
		// in the single-column layout.
		createLocationControls(container);
		createProjectControls(container);

		//done
		setControl(container);
	}

	private void createProjectControls(Composite composite) {
		// a project is only chosen here when nothing is selected
		if (!selected.isEmpty()){
			// a selection exists, nothing to do
			return;
		}

		setMessage(getMessage() + MessageTypeWizard.ARTIFACT_LOCATION_PROJECT.getMessage());

		Group group = new Group(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns  = 2;
		group.setLayout(layout);
		Label label = new Label(group, SWT.NONE);
		label.setText(MessageTypeWizard.TITLE_PROJECT.getMessage());
		projectCombo = new CCombo(group, SWT.READ_ONLY | SWT.BORDER);
		// get the list of roots
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projects = ws.getRoot().getProjects();
		for (IProject project : projects) {
			projectCombo.add(project.getName());
		}
		// select the first item
		switch (projectCombo.getItemCount()){
		// Falls through to case 0 on purpose: with exactly one project it is selected and the
		// group is still hidden.
		case 1:
			// only one project: select it and hide the group
			projectCombo.select(0);
		case 0:
			// no choice to make, hide the group
			group.setVisible(false);
			break;
		default:
			projectCombo.select(0);
			break;
		}
	}

	private void createLocationControls(Composite composite) {
		Group locationGroup = new Group(composite, SWT.NONE);
		locationGroup.setText(MessageTypeWizard.ARTIFACT_LOCATION.getMessage());
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		locationGroup.setLayout(layout);
		for (final ILocationPage location : locations) {
			// create controls
			Button option = new Button(locationGroup, SWT.RADIO);
			option.setText(location.getText());
			option.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {};
				@Override
				public void widgetSelected(SelectionEvent e) {
					selectedLocation = location.getID();
				}
			});
			// select the default radio button
			if (selectedLocation.equals(location.getID())){
				option.setSelection(true);
			}
		}
	}
}
