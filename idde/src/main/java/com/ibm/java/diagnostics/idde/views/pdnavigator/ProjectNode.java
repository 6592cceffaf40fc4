package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.PluginUtilsProject;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * This node class represents projects (and any project artifacts) in the
 * navigator.
 * 
 */
public class ProjectNode extends PDNavigatorTreeParent {
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);
	private static final String TOOLTIP_ADD_IDDE = MessageTypeView.ADD_IDDE_DBLCLICK.getMessage();

	/**
	 * The project that this node represents
	 */
	private final IProject project;

	/**
	 * Constructor for projects
	 * 
	 * @param project The project
	 */
	public ProjectNode(IProject project) {
		// The node is named after the project and keeps the project as its resource.
		super(project.getName());

		this.project = project;
		setResource(project);
	}

	/**
	 * Get the image for the project node. Differentiates between an IDDE project and a project that can be converted to
	 * one (adds plus sign icon in this case).
	 */
	@Override
	public String getImage() {
		if (isIDDEProject()) {
			return "icons/ui_repository/reqro-pkg_obj.gif";
		}
		return "icons/ui_repository/addfolder_co.png";
	}

	/**
	 * Get the tooltip for a project node. Returns a tooltip inviting the user to add an IDDE nature if the project is
	 * not already an IDDE project.
	 * 
	 * @return The tool tip
	 */
	@Override
	public String getTooltip() {
		if (isIDDEProject()) {
			return super.getTooltip();
		}
		// Project cannot currently be used by IDDE so suggest to the user
		// that they should add an IDDE nature.
		return TOOLTIP_ADD_IDDE;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Checks if this project has the IDDE nature.
	 * 
	 * @return boolean indicating whether a project is an IDDE project
	 */
	public boolean isIDDEProject() {
		boolean hasNature = false;
		try {
			// Project could have been deleted before this is invoked.
			if (!project.exists()) {
				return false;
			}
			// Only this exact nature id marks a project as usable by IDDE.
			hasNature = project.hasNature("com.ibm.java.diagnostics.idde.nature");
		} catch (CoreException e) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_NATURE_IDDE.getMessage(), e);
		}
		return hasNature;
	}

	/**
	 * Dispose of all image source children in a background job.
	 * 
	 * @param listener Optional listener notified of the job's progress
	 */
	public void disposeOfResources(IJobChangeListener listener) {
		// Scheduled rather than run inline, so disposing image source children happens off the
		// calling thread; setUser(true) makes it a user-visible job.
		Job job = new DeleteResourceJob("delete");
		job.setUser(true);
		// A null listener is allowed; the job then runs with no one notified when it ends.
		if (listener != null) {
			job.addJobChangeListener(listener);
		}
		job.schedule();
	}

	/**
	 * Class used to dispose of the image source children
	 * 
	 */
	private class DeleteResourceJob extends Job {

		public DeleteResourceJob(String name) {
			super(name);
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// Only AbstractImageSourceNode children are disposed; other children are left in
			// place. Each is passed its own resource.
			for (TreeObject child : getChildren()) {
				if (child instanceof AbstractImageSourceNode) {
					((AbstractImageSourceNode) child).dispose(null, child.getResource());
				}
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Handle double click action on the {@link ProjectNode} to add or remove the IDDE nature depending on whether it
	 * already exists or not.
	 */
	@Override
	public void dblClick(IJobChangeListener listener) {
		// The nature is toggled: one double click adds it, the next removes it. The listener is
		// not used.
		if (isIDDEProject()) {
			// Remove the nature
			removeIDDENature();
		} else {
			// Add the nature
			addIDDENature();
		}
	}

	private void addIDDENature() {
		boolean result = PluginUtilsProject.addIDDENature(project);
		// On failure only a warning is shown; details are expected in the log.
		if (!result) {
			PluginUtils.showWarning(
					MessageTypeView.ERROR_TITLE_PROJECT.getMessage(),
					MessageTypeView.ERROR_TITLE_NATURE_ADD.getMessage()
							+ MessageTypeServices.ERROR_SEE_LOG.getMessage());
		}
	}

	private void removeIDDENature() {
		boolean result = PluginUtilsProject.removeIDDENature(project);
		if (!result) {
			PluginUtils.showWarning(
					MessageTypeView.ERROR_TITLE_PROJECT.getMessage(),
					MessageTypeView.ERROR_TITLE_NATURE_REMOVE.getMessage()
							+ MessageTypeServices.ERROR_SEE_LOG.getMessage());
		}
	}

	/**
	 * Intentionally empty, so expanding a project never triggers population.
	 */
	@Override
	public void nodeExpanded(IJobChangeListener listener) {
		// Don't populate children when a project is expanded
	}

	/**
	 * Adds right click menu options to this node. Options differ slightly depending on whether the {@link ProjectNode}
	 * is an IDDE project.
	 */
	@Override
	public void addMenuOptions(IMenuManager manager) {
		Action action = null;
		// Nature state is read when the menu is built, so the single menu item offered is
		// whichever toggle applies at that moment.
		if (isIDDEProject()) {
			// project has IDDE nature so add "Remove IDDE" menu item.
			action = new Action(MessageTypeView.REMOVE_IDDE.getMessage()) {
				@Override
				public ImageDescriptor getImageDescriptor() {
					return Activator.getImageDescriptor("icons/ui_repository/folder_cut.gif");
				}

				@Override
				public void run() {
					removeIDDENature();
				}
			};
		} else {
			// Project does not have IDDE nature so add "Add to IDDE" menu item.
			action = new Action(MessageTypeView.ADD_IDDE.getMessage()) {
				@Override
				public ImageDescriptor getImageDescriptor() {
					return Activator.getImageDescriptor("icons/ui_repository/addfolder_co.png");
				}

				@Override
				public void run() {
					addIDDENature();
				}
			};
		}
		manager.add(action);
	}

	/**
	 * Deletes the project from the workspace, but only after the disposal job finishes with an OK
	 * result; the monitor argument is not used.
	 */
	public void dispose(IProgressMonitor monitor) {
		this.disposeOfResources(new IJobChangeListener() {

			@Override
			public void sleeping(IJobChangeEvent event) {
			}

			@Override
			public void scheduled(IJobChangeEvent event) {
			}

			@Override
			public void running(IJobChangeEvent event) {
			}

			@Override
			public void done(IJobChangeEvent event) {
				// A non-OK disposal result leaves the project in place and shows nothing.
				if (event.getResult().isOK()) {

					boolean allChildrenDeleted = false;

					// Wait until no image source children remain before deleting the project
					while (allChildrenDeleted == false) {
						allChildrenDeleted = true;
						for (TreeObject child : getChildren()) {
							if (child instanceof AbstractImageSourceNode) {
								allChildrenDeleted = false;
							}
						}

						try {
							// An interrupt is swallowed and polling simply continues.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					try {
						// The true flag forces deletion even if the workspace is out of sync with
						// the file system.
						project.delete(true, null);
					} catch (CoreException e) {
						logger.log(Level.WARNING, MessageTypeView.ERROR_TITLE_DELETE_PROJECT.getMessage(), e);
						PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_DELETE_PROJECT.getMessage(),
								MessageTypeView.ERROR_TITLE_DELETE_PROJECT.getMessage() + project.getName()
										+ MessageTypeServices.ERROR_SEE_LOG.getMessage());
					}
				}
			}

			@Override
			public void awake(IJobChangeEvent event) {
			}

			@Override
			public void aboutToRun(IJobChangeEvent event) {
			}
		});
	}

}
