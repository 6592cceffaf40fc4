package com.ibm.java.diagnostics.idde;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Static helpers that add or remove the IDDE nature and builder on Eclipse projects and count
 * projects carrying a nature.
 */
public class PluginUtilsProject {

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	/**
	 * Add the IDDE Nature to a project
	 * @param iProject An Eclipse project
	 */
	public static boolean addIDDENature(IProject iProject) {

		try {
			// getDescription returns a working copy, so the edits below take effect only once
			// setDescription writes it back.
			IProjectDescription desc = iProject.getDescription();
			// Nature and builder are added to the same description so that one setDescription call
			// applies both.
			configureNature(desc); // update the description
			configureBuilder(desc); // configure the builder

			// tell the resource plugin to update the project with the description
			iProject.setDescription(desc, null);

			return true;
		} catch (Exception e) { // catch any exception
			logger.log(Level.WARNING, MessageTypeGeneral.PROJECT_ERROR_ADD_NATURE.getMessage(iProject.getName()), e);
			return false;
		}
	}

	/**
	 * Configure the IDDE Builder for the project
	 * @param desc Eclipse project description
	 */
	private static void configureBuilder(IProjectDescription desc) { // configure the IDDE Builder
		// retrieve the list of commands
		ICommand[] commands = desc.getBuildSpec();

		// ensure the IDDE Builder is not already part of the commands list
		for (int i = 0; i < commands.length; i++) {
			// The builder is added at most once; a repeated call leaves the build spec unchanged.
			if ("com.ibm.java.diagnostics.idde.IncrementalIDDEBuilder".equals(commands[i].getBuilderName())) {
				return;
			}
		}

		// add the builder to the project
		// allocate an additional command
		ICommand[] new_commands = new ICommand[commands.length + 1];
		ICommand command = desc.newCommand(); // create a new command
		command.setBuilderName("com.ibm.java.diagnostics.idde.IncrementalIDDEBuilder"); // set the command properties
		// The new builder goes first, so it runs before any builders already on the project.
		new_commands[0] = command;

		if (commands.length > 0) { // copy the existing commands to the new list
			System.arraycopy(commands, 0, new_commands, 1, commands.length);
		}

		// commit the spec change into the project
		desc.setBuildSpec(new_commands);
	}

	/**
	 * Add the IDDE Nature
	 * @param description Eclipse Project Description
	 */
	private static void configureNature(IProjectDescription description) {  // configure the IDDE Nature

		// retrieve the list of natures (can be more than one)
		String[] currentNatureIDs = description.getNatureIds();
		// ensure the IDDE Nature ID is not already part of the nature list

		for (int i = 0; i < currentNatureIDs.length; i++) {
			// A project that already has the nature keeps its nature list as it is, so repeated
			// calls never add a duplicate.
			if (currentNatureIDs[i].equals("com.ibm.java.diagnostics.idde.nature")) {
				return;
			}
		}

		// add the IDDE Nature to the projects
		// allocate an additional position
		String[] newNatureIDs = new String[currentNatureIDs.length + 1];
		// The IDDE nature is placed first and the existing natures follow in their original order.
		newNatureIDs[0] = "com.ibm.java.diagnostics.idde.nature";

		if (currentNatureIDs.length > 0) {// copy the existing natures to the new list
			System.arraycopy(currentNatureIDs, 0, newNatureIDs, 1, currentNatureIDs.length);
		}

		// commit the nature change into the project
		description.setNatureIds(newNatureIDs);
	}

	/**
	 * Remove the IDDE Nature from a project
	 * @param iProject An Eclipse project
	 */
	public static boolean removeIDDENature(IProject iProject) {

		String[] new_nature_ids = null;

		try {
			IProjectDescription desc = iProject.getDescription();
			String[] nature_ids = desc.getNatureIds();

			// An empty list returns at once and never calls setDescription.
			switch (nature_ids.length) {
			case 0:  // no natures, nothing to remove
				return true;

			case 1:  // handle case where there is a single nature in the list
				if (nature_ids[0].equals("com.ibm.java.diagnostics.idde.nature")) {
					new_nature_ids = new String[0];
					break;
				} else {
					// A single nature that is not IDDE is copied unchanged and written back.
					new_nature_ids = new String[] { nature_ids[0] };
					break;
				}

			default:
				// This array assumes the IDDE nature appears exactly once; with three natures and
				// no IDDE entry, the third copy would run past the two slots and be caught below
				// as a failure.
				new_nature_ids = new String[nature_ids.length - 1];
				int i = 0;

				for (int n = 0; n < nature_ids.length; n++) {
					if (!nature_ids[n].equals("com.ibm.java.diagnostics.idde.nature")) {
						new_nature_ids[i++] = nature_ids[n];
					}
				}

				break;
			}

			desc.setNatureIds(new_nature_ids);
			iProject.setDescription(desc, null);
			return true;
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeGeneral.PROJECT_ERROR_REMOVE_NATURE.getMessage(iProject.getName()), e);
			return false;
		}
	}

	/**
	 * Returns the number of projects which have the given nature
	 * @param projectNatureID Eclipse Project Nature ID
	 */
	public static int getNatureCount(String projectNatureID) {

		IWorkspace workspace = ResourcesPlugin.getWorkspace();	// Gets the workspace
		IWorkspaceRoot workspaceRoot = workspace.getRoot(); 	// Get the workspace root
		IProject[] projects = workspaceRoot.getProjects();  	// Get the projects contained within the workspace
		int nature_count = 0;
		for (int i = 0; i < projects.length; i++) { // process each project

			try { // for each project, see if the nature is assigned to the project.
				// hasNature throws for closed or missing projects; such projects are logged and
				// left out of the count instead of stopping the loop.
				if (projects[i].hasNature(projectNatureID)) {
					nature_count++;
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeGeneral.PROJECT_ERROR_CHECK_NATURE.getMessage(), e);
			}
		}
		return nature_count;
	}
}
