package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.Wizard;

/**
 * This class represents the new project wizard that is loaded up when IDDE is
 * first run. Essentially a wizard to allow users to set up a new IDDE project
 *
 */
public class StartupWizard extends Wizard {

	/** A single page wizard */
	private final NewProjectPage projectPage = new NewProjectPage("Create a new IDDE project");

	/** The logger */
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);

	@Override
	public void addPages() {
		addPage(projectPage);
	}

	@Override
	public boolean performFinish() {
		// create and open the project
		final IWorkspace ws = ResourcesPlugin.getWorkspace();
		// The description and the project handle both use the name from the page, so the
		// description applied later matches the created project.
		final IProjectDescription projdesc = ws.newProjectDescription(projectPage.getProjectName());
		// The IDDE nature marks the project as one the navigator treats as an IDDE project.
		projdesc.setNatureIds(new String[]{"com.ibm.java.diagnostics.idde.nature"});
		final IProject project = ws.getRoot().getProject(projectPage.getProjectName());
		try {
			IProgressMonitor monitor = new NullProgressMonitor();
			// The project is created and opened before the description is set, because the nature
			// can only be applied to an existing open project.
			project.create(monitor);
			project.open(monitor);
			project.setDescription(projdesc, monitor);
		} catch (final Exception e) {
			// Any failure is logged with the project name and shown to the user; returning false
			// keeps the wizard open so another name can be tried.
			logger.log(Level.WARNING, MessageTypePrefs.WORKSPACEPROJECT_ERROR_PROJECT.getMessage() + projectPage.getProjectName()  , e);
			PluginUtils.showWarning(MessageTypeWizard.ERROR_TITLE_INTERNAL.getMessage(), MessageTypeWizard.ERROR_INTERNAL.getMessage());
			return false;
		}
		return true;
	}
}
