package com.ibm.java.diagnostics.idde.wizards.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ProjectNode;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;
import com.ibm.java.diagnostics.idde.wizards.WizardErrorPage;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.extensions.ILocationPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for creating a problem determination artifact. It picks a location page from the built-in
 * "local" page and the "location" extensions, then places that page's output in a workspace
 * resource worked out from the selection.
 */
public class NewPDArtifactWizard extends Wizard implements INewWizard {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);

	private enum ContextType {
		ANY, UNKNOWN, NONE, EXTENSION
	};

	private ArtifactLocationPage locationPage = null;
	private boolean isLastPage = false;
	/**
	 * This field is initialised while locationPage is still null, so currentPage starts out null.
	 * It stays null if init returns early.
	 */
	private IWizardPage currentPage = locationPage;
	private IResource folder = null;
	private boolean blockFinish = false;
	private ContextType ctxtype = ContextType.UNKNOWN;
	private Map<String, WizardPage> locationPages = new HashMap<String, WizardPage>();
	private IConfigurationElement[] extensions = null;
	/**
	 * Set by getContext when an extension page claims the selection, or later by init or
	 * getNextPage. performFinish calls finish on it.
	 */
	private ILocationPage selectedLocation = null;

	/**
	 * This method checks if the current workspace contains any projects and
	 * adds an error page if not.
	 * 
	 * @return returns true if the workspace is valid or not.
	 */
	private boolean isWorkspaceValid() {
		// With no projects, the only page added is the error page. init then returns before any
		// location page or folder is set up.
		IWorkspace ws = ResourcesPlugin.getWorkspace();

		if (ws.getRoot().getProjects().length == 0) {
			addPage(new WizardErrorPage(""));
			return false;
		}
		return true;
	}

	public void init(IWorkbench bench, IStructuredSelection sel) {
		if (!isWorkspaceValid())
			return;

		// put the local page as an option
		locationPages.put("local", new LocalArtifactPage());

		// load extensions
		extensions = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(
						"com.ibm.java.diagnostics.idde.wizards.pdnavigator");
		// Extension pages go into the same map as the local page. An extension whose getID is
		// "local" would replace the local page.
		findLocationExtensions();

		// Work out the context that we're initializing the wizard in and decide
		// on the appropriate course of action.
		ctxtype = getContext(sel);
		setWindowTitle(MessageTypeWizard.WIZARD_NEW_PD_ARTIFACT_WINDOW_TITLE
				.getMessage());
		// setWorkspaceFolder reads locationPage in the NONE case, so this page has to exist before
		// that call.
		locationPage = new ArtifactLocationPage(sel);

		try {
			setWorkspaceFolder(sel);
		} catch (Exception e) {
			// After this point no page has been added except possibly the error page. canFinish
			// stays false for the whole session.
			blockFinish = true;
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_LOCATION
					.getMessage(), e);
			PluginUtils.showWarning(MessageTypeWizard.WIZARD_ERROR_TITLE
					.getMessage(), MessageTypeWizard.ERROR_WIZARD_INIT
					.getMessage());
			return;
		}

		switch (ctxtype) {
		case EXTENSION:
			/*
			 * The context allows the use of an extension page, so give it the
			 * information it requires.
			 */
			isLastPage = true;
			// selectedLocation was set by getContext, and its ID is a key in locationPages, so
			// this lookup finds that same page.
			currentPage = locationPages.get(selectedLocation.getID());
			addPage(currentPage);
			((ILocationPage) currentPage).setCreationLocation(folder);
			break;

		case UNKNOWN:
			/*
			 * Unable to work out which location we should be using, so abandon
			 * the creation of the wizard.
			 */
			blockFinish = true;
			PluginUtils.showWarning(
					MessageTypeWizard.ERROR_TITLE_UNABLE_CONTINUE.getMessage(),
					MessageTypeWizard.ERROR_UNABLE_CONTINUE.getMessage());
			return;

		// This branch covers ANY and NONE. UNKNOWN returns earlier, and EXTENSION is handled
		// above.
		default:
			/*
			 * The context requires a location page, however if there is only
			 * one applicable location we can use that and skip the location
			 * selection page.
			 */
			if (locationPages.size() == 1) {
				// Skip the location selection page
				String key = locationPages.keySet().iterator().next();
				// With one page, for example only "local", the selection page is skipped and that
				// page is the first and last page.
				currentPage = locationPages.get(key);
				addPage(currentPage);
				ILocationPage location = (ILocationPage) currentPage;
				location.setCreationLocation(folder);
				selectedLocation = location;
				isLastPage = true;
			} else {
				// Multiple possible locations, add the location selection page
				isLastPage = false;
				locationPage.setLocationType("local");
				addPage(locationPage);
				// Each location page is added after the selection page. It still gets shown only
				// through getNextPage, never by the default page order.
				for (WizardPage page : locationPages.values()) {
					addPage(page);
					ILocationPage location = (ILocationPage) page;
					location.setCreationLocation(folder);
					locationPage.addLocation(location);
				}
			}
			break;
		}
	}

	/**
	 * NONE means the wizard was opened with nothing selected. UNKNOWN means the first element is
	 * not a tree node. EXTENSION means a location page claimed the selection. ANY means a tree
	 * node was selected but no page claimed it. The first page to claim the selection wins, in
	 * HashMap order.
	 */
	private ContextType getContext(IStructuredSelection sel) {
		if (sel.isEmpty() || sel.size() == 0)
			return ContextType.NONE;

		if (!(sel.getFirstElement() instanceof TreeObject))
			return ContextType.UNKNOWN;

		for (WizardPage page : locationPages.values()) {
			if (page instanceof ILocationPage) {
				ILocationPage location = (ILocationPage) page;
				if (location.isApplicable(sel)) {
					selectedLocation = location;
					return ContextType.EXTENSION;
				}
			}
		}
		return ContextType.ANY;
	}

	/**
	 * canFinish returns true when all of the conditions for finishing have been
	 * met. - The wizard is currently on the last page - The wizard is not in a
	 * blocked state - The page is currently complete
	 * 
	 * @return true if the last page is currently complete
	 */
	@Override
	public boolean canFinish() {
		// Finish is only offered on the final location page, and never after init has set
		// blockFinish.
		if ((isLastPage) && (!blockFinish))
			return currentPage.isPageComplete();
		return false;
	}

	/**
	 * Performs the finish operation by calling the finish method for the
	 * relevant location extension.
	 * 
	 * @return true if the action was successful, false otherwise
	 */
	@Override
	public boolean performFinish() {
		if (!currentPage.isPageComplete())
			return false;

		return selectedLocation.finish();
	}

	/**
	 * Sets up the variable folder with the IResource corresponding to the
	 * currently selected node
	 * 
	 * @param sel
	 *            The current selection
	 * @throws CoreException
	 *             If there was a problem setting the folder
	 */
	private void setWorkspaceFolder(IStructuredSelection sel)
			throws CoreException {

		// UNKNOWN is not handled here, so folder stays null for that context.
		switch (ctxtype) {
		case NONE:
			/*
			 * Entry through "File => New => ..."
			 * 
			 * In this case we just use the first available project.
			 */
			IProject project;
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			String projectName = null;

			// locationPage was built from the current selection during init, so this checks what
			// that page worked out from it.
			if (locationPage.getProjectName() == null) {
				/*
				 * Project name is null if the user opened the wizard using
				 * "File => New => ..." on the main workbench menu. In this case
				 * we use the first available project.
				 */
				if (ws.getRoot().getProjects().length > 0)
					projectName = ws.getRoot().getProjects()[0].getName();
			} else {
				/*
				 * Otherwise we have been given a project name by the
				 * location page
				 */
				projectName = locationPage.getProjectName();
			}
			// If the workspace has no projects, projectName stays null here. In practice
			// isWorkspaceValid has already ended init in that case.
			project = ws.getRoot().getProject(projectName);
			folder = project;
			break;

		case ANY:
			/*
			 * Entry through right-click ...
			 * 
			 * We use the folder that was selected.
			 */
			TreeObject selectedNode = (TreeObject) sel.getFirstElement();
			folder = getResourceForFolder(selectedNode);
			break;

		case EXTENSION:
			/*
			 * If we've given an extension this shortcut lets us create a log
			 * that's not directly under a given node on the tree, so use the
			 * resource of the enclosing project node.
			 */
			TreeObject node = (TreeObject) sel.getFirstElement();

			// Walks up the tree to the nearest enclosing ProjectNode. If there is none, node ends
			// up null.
			while ((node != null) && (!(node instanceof ProjectNode))) {
				node = node.getParent();
			}

			if (node == null) {
				blockFinish = true;
				logger.log(Level.WARNING, MessageTypeWizard.ERROR_NO_ROOT
						.getMessage());
				PluginUtils.showWarning(
						MessageTypeWizard.ERROR_TITLE_INTERNAL.getMessage(),
						MessageTypeWizard.ERROR_INTERNAL.getMessage());
				return;
			}

			folder = ((ProjectNode) node).getResource();
			break;

		}
	}

	/**
	 * Load the IResource corresponding to the node that was selected.
	 * 
	 * @param node
	 *            the tree node that was selected
	 * @return the {@link IResource} corresponding to the selection
	 * @throws CoreException
	 *             if there was an error finding the resource
	 */
	private IResource getResourceForFolder(TreeObject node)
			throws CoreException {

		ArrayList<String> path = new ArrayList<String>();

		// A leaf node stands for a file, so its parent container is used instead.
		if (!(node instanceof TreeParent)) {
			node = node.getParent();
		}

		// The path is collected leaf first, and the root node's name is left out. For tree a/b/c,
		// where c is a container, path is [c, b] and scanning starts at index 1, which is b.
		while (node.getParent() != null) {
			path.add(node.getName());
			node = node.getParent();
		}

		// A selection at the tree root gives no path, so folder stays null.
		if (path.isEmpty())
			return null;

		IResource folder;
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IResource resource = scanResources(ws.getRoot().getProjects(), path,
				path.size() - 1);

		// Climbs from a matched file to the container that holds it.
		while ((resource != null) && (resource.getType() == IResource.FILE))
			resource = resource.getParent();
		folder = resource;

		return folder;
	}

	/**
	 * Matches path[index] against resources, descending one level for each lower index. A partial
	 * match returns the deepest container that matched. Because index is decremented in place, a
	 * later sibling that matches is compared against the next path element.
	 */
	private IResource scanResources(IResource[] resources,
			ArrayList<String> path, int index) throws CoreException {
		IResource result = null;

		for (IResource resource : resources) {
			// Names are compared ignoring case
			if (resource.getName().equalsIgnoreCase(path.get(index))) {
				if (index == 0) {
					return resource;
				}
				if (resource instanceof IContainer) {
					IResource scan = scanResources(((IContainer) resource)
							.members(), path, --index);
					if (scan == null)
						result = resource;
					else
						result = scan;
				}
			}
			if (result != null)
				break;
		}
		return result;
	}

	/**
	 * Get the next page for the wizard. By definition if we have a location
	 * page then the current page is not the last one. If we get a non-location
	 * page then we know that it's the last one.
	 * 
	 * @param page
	 *            the current page
	 * @return the next wizard page
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		// Leaving the selection page makes the chosen location page current and final. No page
		// follows a location page.
		if (page instanceof ArtifactLocationPage) {
			isLastPage = true;
			currentPage = locationPages.get(locationPage.getSelectedLocation());
			selectedLocation = (ILocationPage) currentPage;
			return currentPage;
		}
		return null;
	}

	/**
	 * Get the previous page from the current page. The only time we'll be
	 * returning something is if we've gone on from the location page.
	 * 
	 * @param page
	 *            the current page
	 * @return the previous page
	 */
	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		// Without the selection page in the wizard there is no previous page. Otherwise any
		// backward move clears isLastPage, and from a location page Back returns to the
		// selection page.
		if ((locationPage == null) || (locationPage.getWizard() != this))
			return null;
		isLastPage = false;
		if (page instanceof ArtifactLocationPage)
			return null;
		currentPage = locationPage;
		return currentPage;
	}

	/**
	 * Traverses the extensions for creating new wizard pages.
	 */
	private void findLocationExtensions() {
		for (IConfigurationElement extension : extensions) {
			if (extension.getName().equals("location")) {
				LocationExtensionRunner runner = new LocationExtensionRunner(
						extension);
				// SafeRunner keeps an extension that fails from stopping the wizard.
				// handleException logs the failure and the extension is skipped.
				SafeRunner.run(runner);
			}
		}
	}

	/**
	 * This class protects the wizard from malfunctioning extensions.
	 * 
	 */
	private class LocationExtensionRunner implements ISafeRunnable {

		private final IConfigurationElement ext;

		public LocationExtensionRunner(IConfigurationElement extension) {
			this.ext = extension;
		}

		public void handleException(Throwable exception) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_EXT_PDARTIFACT
					.getMessage(ext.getClass().getName()), exception);
		}

		public void run() throws Exception {
			Object obj = ext.createExecutableExtension("page");
			// Ensure that the page object supports the ILocationPage interface
			WizardPage page = (WizardPage) obj;
			ILocationPage location = (ILocationPage) page;
			locationPages.put(location.getID(), page);
		}
	}
}
