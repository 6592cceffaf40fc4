/*
 * Wizard holding the single project page. On finish it applies the user's sorting, adding the
 * nature to each project in the enabled list and removing it from each project in the other list.
 */
package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsProject;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.Wizard;

public class NatureWizard extends Wizard {

	private final ExistingProjectsPage projectPage = new ExistingProjectsPage(MessageTypeWizard.NATURE_EXISTING.getMessage());

	@Override
	public void addPages() {
		addPage(projectPage);
	}

	@Override
	public boolean performFinish() {
		// test the selections and alter the existing project settings to add or remove them from tool analysis
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		for (String name : projectPage.getIDDEProjects()){
			IProject project = ws.getRoot().getProject(name);
			// getProject returns a handle even for an unknown name, so exists() skips names with
			// no matching project, such as a name marked with an error suffix. A failed change
			// warns about that project and the loop continues, and performFinish returns true
			// regardless.
			if (project.exists() && !PluginUtilsProject.addIDDENature(project)){
				PluginUtils.showWarning(MessageTypeWizard.NATURE_IDDE_ALTERATION.getMessage(),
						MessageTypeWizard.ERROR_NATURE_ADD.getMessage(project.getName())
						);
			}
		}
		for (String name : projectPage.getNoIDDEProjects()){
			IProject project = ws.getRoot().getProject(name);
			if (project.exists() && !PluginUtilsProject.removeIDDENature(project)){
				PluginUtils.showWarning(MessageTypeWizard.NATURE_IDDE_ALTERATION.getMessage(),
						MessageTypeWizard.ERROR_NATURE_REMOVE.getMessage(project.getName())
						);
			}
		}

		// done
		return true;
	}
}
