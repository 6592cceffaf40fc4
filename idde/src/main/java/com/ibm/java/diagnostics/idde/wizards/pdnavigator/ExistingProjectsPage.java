/*
 * Lets the user sort workspace projects into two lists, those lacking and those having the
 * "com.ibm.java.diagnostics.idde.nature" project nature, and move a selected name across with Add,
 * Remove or a double-click. Both lists are filled once from the workspace when the controls are
 * built. After that the two SWT lists are the only record of the user's choice, and the wizard
 * reads them back through getIDDEProjects and getNoIDDEProjects. Every getter needs createControl
 * to have run first, because the list fields stay null until then.
 */
package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;

public class ExistingProjectsPage extends WizardPage{

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	private List projectListIDDE;
	private List projectListNoIDDE;

	public ExistingProjectsPage(String pageName) {
		super(pageName);
		setTitle(MessageTypeWizard.TITLE_PROJECT_ENABLE_IDDE.getMessage());
		setMessage(MessageTypeWizard.PROJECT_ENABLE_IDDE.getMessage());
	}

	@Override
	public void createControl(Composite parent) {
		// create a layout for this composite
		final Composite container = new Composite(parent, SWT.NULL);
		final int cols = 3;
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.verticalAlignment = SWT.TOP;
		container.setLayout(layout);
		container.setLayoutData(gd);

		// start with the project with no IDDE enabled
		createProjectList(container, false);
		// The call order fixes grid placement. Each list group spans two rows, so Add takes the
		// middle column's first row and Remove, created last, drops into the second row beneath
		// it.
		createAddButton(container);
		createProjectList(container, true);
		createRemoveButton(container);

		// done
		setControl(container);
	}

	private void createAddButton(Composite container) {
		Button add = new Button(container, SWT.NULL);
		add.setText(MessageTypeWizard.ADD.getMessage());
		GridData gd = new GridData(SWT.NULL);
		// Add sits at the bottom of a vertically grabbing cell and Remove at the top of the one
		// below, so the two buttons meet near the vertical centre between the lists.
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.BOTTOM;
		add.setLayoutData(gd);
		add.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				swapSelectedItem(projectListNoIDDE, projectListIDDE);
			}
		});
	}

	private void swapSelectedItem(List from, List to){
		// move the item from one group to the other
		if (from.getSelectionIndex() != -1){
			// getSelectionIndex is -1 when nothing is selected, so a click without a selection
			// does nothing. Otherwise the name is appended to the end of the target and removed
			// from the source, moving it rather than copying it.
			to.add(from.getItem(from.getSelectionIndex()));
			from.remove(from.getSelectionIndex());
		}
	}
	private void createRemoveButton(Composite container) {
		Button remove = new Button(container, SWT.NULL);
		remove.setText(MessageTypeWizard.REMOVE.getMessage());
		GridData gd = new GridData(SWT.NULL);
		gd.horizontalAlignment = SWT.CENTER;
		gd.verticalAlignment = SWT.TOP;
		gd.grabExcessVerticalSpace  = true;
		remove.setLayoutData(gd);
		remove.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}

			@Override
			public void widgetSelected(SelectionEvent e) {
				swapSelectedItem(projectListIDDE, projectListNoIDDE);
			}
		});
	}

	private void createProjectList(Composite container, boolean hasIDDENature ) {

		// create a component to hold the list
		Group group = new Group(container, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 2;
		group.setLayoutData(gd);

		// add the project list for the requested nature
		List projectList = null;
		// Double-clicking a list moves its selection to the opposite list. That is the same as
		// Remove for the enabled list and Add for the other.
		if (hasIDDENature == true){
			projectListIDDE = new List(group, SWT.READ_ONLY);
			projectList = projectListIDDE;
			group.setText(MessageTypeWizard.PROJECTS_IDDE_ENABLED.getMessage());
			projectListIDDE.addMouseListener(new MouseListener() {

				@Override
				public void mouseUp(MouseEvent e) {}

				@Override
				public void mouseDown(MouseEvent e) {}

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					swapSelectedItem(projectListIDDE, projectListNoIDDE);
				}
			});
		} else {
			projectListNoIDDE = new List(group, SWT.READ_ONLY);
			projectList = projectListNoIDDE;
			group.setText(MessageTypeWizard.PROJECTS_IDDE_DISABLED.getMessage());
			projectListNoIDDE.addMouseListener(new MouseListener() {

				@Override
				public void mouseUp(MouseEvent e) {}

				@Override
				public void mouseDown(MouseEvent e) {}

				@Override
				public void mouseDoubleClick(MouseEvent e) {
					swapSelectedItem(projectListNoIDDE, projectListIDDE);
				}
			});
		}
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 2;
		projectList.setLayoutData(gd);

		// add the projects whose nature matches this list
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projects =  ws.getRoot().getProjects();
		for (IProject project : projects){
			try {
				// == binds tighter than ^, so this reads hasNature ^ !hasIDDENature. A project
				// with the nature gives true ^ false = true for the enabled list and true ^ true =
				// false for the other list, so each project lands only in the list matching its
				// nature.
				if (project.hasNature("com.ibm.java.diagnostics.idde.nature") ^ hasIDDENature == false){ //$NON-NLS-1$
					projectList.add(project.getName());
				}
			}catch (Exception e){
				// If the nature check throws, the name is still listed but with an error suffix,
				// in whichever list hit the failure, so the entry no longer equals the plain
				// project name.
				logger.log(Level.WARNING, MessageTypeWizard.ERROR_PROJECT_NATURE.getMessage(project.getName()), e);
				projectList.add(project.getName() + MessageTypeWizard.TITLE_ERROR.getMessage());
			}
		}
	}

	/**
	 * Returns the names currently in the enabled list, including any the user moved there.
	 */
	public String[] getIDDEProjects() {
		return projectListIDDE.getItems();
	}

	public String[] getNoIDDEProjects() {
		return projectListNoIDDE.getItems();
	}

	/** Get the name of the currently selected project
	 *  @return the selected project
	 */
	public String getProjectName(){
		// The selection in the enabled list, else in the other list; null when neither has one.
		List list = projectListIDDE.getSelectionCount() > 0 ? projectListIDDE : projectListNoIDDE;
		return list.getSelectionCount() > 0 ? list.getSelection()[0] : null;
	}
}
