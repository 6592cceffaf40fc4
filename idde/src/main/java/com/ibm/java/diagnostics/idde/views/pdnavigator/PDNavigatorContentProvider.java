package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.security.SecureFile;
import com.ibm.java.diagnostics.idde.views.pdnavigator.extensions.IPDArtifactNodeExtension;
import com.ibm.java.diagnostics.idde.views.pdnavigator.extensions.IPDShortcutExtension;
import com.ibm.java.diagnostics.idde.views.tree.TreeContentProvider;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

public class PDNavigatorContentProvider extends TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {

	private final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);
	private TreeParent	 ScanningInProgress = null;

	private ScanJob scanner = null;
	private IConfigurationElement[] extensions = null;
	private StartupWizardNode startup = new StartupWizardNode();
	// The shortcut instances of each project's latest scan, by project name
	private Map<String, List<IPDShortcutExtension>> shortcutExtensions = new TreeMap<>();
	/**
	 * Holds at most ten pending change lists; setInput blocks on put when the scanner has fallen
	 * ten lists behind.
	 */
	private ArrayBlockingQueue<List<IResource>> resourceQueue = new ArrayBlockingQueue<>(10);
	
	public PDNavigatorContentProvider(IJobChangeListener listener) {
		
		// Setup the temporary scanning object
		ScanningInProgress = new TreeParent(MessageTypeView.SCANNING_WORKSPACE.getMessage());
		ScanningInProgress.setImage("icons/ui_repository/waiting_ovr.gif"); //$NON-NLS-1$
		
		// Create the invisibleRoot node. This is always present and serves as a holder for the
		// workspace root nodes
		invisibleRoot = new TreeParent(""); //$NON-NLS-1$
		invisibleRoot.addChild(ScanningInProgress);
		
		// Create the workspace scanner thread, this handles the initial scan and subsequent updates
		scanner = new ScanJob(MessageTypeView.WORKSPACE_SCANNER.getMessage());
		scanner.setUser(true);

		// Retrieve any extensions to the PDNavigator extension point
		extensions = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.java.diagnostics.idde.views.pdnavigator"); //$NON-NLS-1$
		
		// Add the supplied listener (the view) to the scanner
		scanner.addJobListener(listener);
	}
	
	/**
	 * Returns the Shell for the Navigator
	 * 
	 * @return the Navigator Shell
	 */
	@Override
	public Shell getShell() {
		return viewer.getControl().getShell();
	}
		
	/**
	 * Returns true if the model has no root nodes
	 */
	public boolean isModelEmpty() {
		return (! invisibleRoot.hasChildren());
	}

	/**
	 * Notification that the current PDNavigator structured viewer input has changed
	 * 
	 * @param viewer viewer that a change has occurred in
	 * @param oldInput old structured viewer model that exists
	 * @param newInput new structured viewer model
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		// A null input means the viewer is being cleared, so no viewer is kept and no scan is
		// started.
		if (newInput == null) {
			return;
		}
		
		// Save off the viewer for later use
		this.viewer = viewer;
		// Kick off the initial Navigator scan
		scanner.schedule();
	}
	
	/**
	 * Add a changed resource to the set to scan
	 * 
	 * @param resources resources to be scanned
	 * @param listener listerner to receive notification that the scan is complete
	 */
	public synchronized void setInput(final List<IResource> resources, final IJobChangeListener listener) {
		
		// Add the resources to the queue that the scanner will examine
		try {
			// Blocks while the queue already holds ten lists; on interrupt the change is dropped
			// and the job is not rescheduled.
			resourceQueue.put(resources);
		} catch (InterruptedException e) {
			return;
		}

		// Remove the current listener from the thread
		scanner.clearJobListeners();
		// Add the supplied listener (the view) so that the view can know the
		// status of the update
		scanner.addJobListener(listener);
		// Schedule the ScanJob to process the resources
		scanner.schedule();
	}

	/**
	 * Locate the <code>ProjectNode</code> for the provided resource
	 * @param resource for which to search
	 * @return <code>ProjectNode</code>
	 */
	private ProjectNode getProjectNode(IResource resource) {
		
		// Expecting a resource
		if (resource == null) return null;
		
		// Iterate over the project nodes
		Object[] elements = getElements(null);
		for (Object child : elements) {
			// Matches ProjectNode itself or any subclass of it.
			if (child instanceof ProjectNode) {
				String name = ((ProjectNode)child).getName();
				if (name.equals(resource.getName())) return (ProjectNode) child;
			}
		}

		return null;
	}

	/**
	 * Cancel the <code>ScanJob</code> thread
	 */
	@Override
	public void dispose() {
		scanner.cancel();
	}
	
	/**
	 * The ScanJob is responsible for processing resources and updating the invisibleRoot list.
	 * This logic is executed on a thread separate from the main GUI thread to avoid slowing
	 * down other operations
	 */
	private class ScanJob extends Job {

		// Save the current progress monitor for sub-task communication
		private IProgressMonitor monitor = null;
		// Save the set of listeners associated with the Scanner job
		private final ArrayList<IJobChangeListener> listeners = new ArrayList<>();
		// Set once the first complete workspace scan has been performed
		private boolean initialScanDone = false;

		/**
		 * Create the job with the supplied name
		 * @param name name of the thread
		 */
		public ScanJob(String name) {
			super(name);
		}
		
		/**
		 * Add the listener to the queue
		 * @param listener listener to receive notifications
		 */
		public void addJobListener(IJobChangeListener listener) {
			
			if (listener != null) {
				listeners.add(listener);
				addJobChangeListener(listener);
			}
		}
		
		/**
		 * Clear the set of listeners associated with the job
		 */
		public void clearJobListeners() {
			
			for (IJobChangeListener listener : listeners) {
				removeJobChangeListener(listener);
			}
			
			listeners.clear();
		}

		/**
		 * This method executes on the separate thread for the job
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			
			// Save the monitor for sub-task communications
			this.monitor = monitor;

			// Only allow one scan to occur at a time
			try {
				// Waits up to 30 seconds for the shared model lock; if another scan still holds
				// it, this run returns CANCEL_STATUS and any queued lists stay in the queue for
				// the next scheduled run.
				if (modelAccessLock.tryLock(30, TimeUnit.SECONDS) == false) {
					// Just drop this scan on the floor
					return Status.CANCEL_STATUS;
				}
			} catch (InterruptedException e) {
				// Just drop this scan on the floor
				return Status.CANCEL_STATUS;
			}

			try {
		
				// Check if this is an update to the tree
				if (initialScanDone && resourceQueue.peek() != null) {
					
					// If there is one or more list in the queue, then process each one of the objects in the queue
					while (resourceQueue.peek() != null) {
						
						// Pull the resource change lists off the queue and initiate their scanning
						try {
							// Each take follows a successful peek on the same queue, so it
							// normally returns at once rather than waiting.
							scanResources(resourceQueue.take());
						} catch (InterruptedException e) {
							return Status.CANCEL_STATUS;
						}
					}
					
				} else {
					
					// Complete scan of the workspace, which covers any changes queued before it
					resourceQueue.clear();
					startWorkspaceScan();
					initialScanDone = true;
				}
			
			} finally {
			
				// Released in finally so an interrupted take or a failing scan never leaves the
				// model locked for later runs.
				modelAccessLock.unlock();
			}

			return Status.OK_STATUS;
		}

		/**
		 * Process the resources associated with an update to the model
		 * @param changes resources that have changed
		 */
		private void scanResources(List<IResource> changes) {

			// Build the list of changes that should be processed and cataloged
			List<NavigatorChangeDetail> list = new ArrayList<>();

			for (IResource details : changes) {
				NavigatorChangeDetail change = new NavigatorChangeDetail(details, PDNavigatorContentProvider.this);
				list.add(change);
			}
			
			// Iterate through the list of changes
			for (NavigatorChangeDetail change : list) {
				
				IResource resource = change.getResource();
				List<TreeParent> parents = change.getParents();
				
				if (resource.getType() == IResource.PROJECT) {
					if (! resource.exists()) change.removeNode();
				} else if (! resource.exists()) {
					
					// Need to determine if the resource exists elsewhere and also determine if any
					// curating of the Navigator is required
					boolean exit = true;
					// For a deleted investigation log whose image still exists, the image node is
					// detached and rescanned; for a deleted image, its log resource is rescanned
					// instead. In both cases exit becomes false so the scan below runs.
					if (change.hasNode() == true) {
						
						// If the resource is an Investigation Log, and the image has not been deleted, then go
						// ahead and process the image
						if (change.getNode() instanceof InvestigationLogNode) {
							AbstractImageSourceNode artifact = change.getNode().getParent(AbstractImageSourceNode.class);
							if (artifact != null) {
								resource = artifact.getResource();
								Object[] objects = artifact.getParents().toArray();
								// The parents list is reused, so the image is reinserted under the
								// same parents it was removed from.
								parents.clear();
								for (Object o : objects) {
									parents.add((TreeParent) o);
									((TreeParent)o).removeChild(artifact);
								}
								exit = false;
							}
						}
						
						if (change.getNode() instanceof AbstractImageSourceNode) {
							// If the resource is an image, and there is an associated
							// Investigation LOG, then process the IL
							InvestigationLogNode log = ((AbstractImageSourceNode) change.getNode()).getChild(InvestigationLogNode.class, true);
							if (log != null) {
								resource = log.getResource();
								exit = false;
							}
						}
					}

					// Navigate up each parent and remove and fully-empty nodes until we locate a non-empty parent
					change.removeNode();
					// Climbs from each former parent, removing nodes whose resources no longer
					// exist, and stops at the first existing resource or at a node without a
					// resource.
					for (TreeParent p : change.getParents()) {
						TreeParent node = p;
						TreeParent pnode;
						while (node != null && node.getResource() != null) {
							pnode = node.getParent();
							if (node.getResource().exists()) break;
							if (pnode != null) pnode.removeChild(node);
							node = pnode;
						}
					}

					// Deleted resources with nothing to rescan, or whose substitute resource is
					// also gone, skip the rescan switch.
					if ((exit) || (! resource.exists()) ) continue;
				}

				// Determine how much processing should be completed based on the change type
				switch(change.getResource().getType()) {
				
					case IResource.PROJECT:
						// Scan the entire project again
						startProjectScan( (IProject) resource);
						break;
						
					case IResource.FOLDER:
					case IResource.FILE:

						// Iterate through the parent nodes associated with each resource
						for (TreeParent parent : parents) {

							if (parent != null) {
								// Scan the single resource
								processResource(parent, resource);

								// If the parent is a project node, then move up the resource tree tracking each
								// resource, if there isn't a node associated with the resource then we need to
								// create a node and populate it with the child nodes
								
								if (parent.getParent() == null) {
									IResource pres = parent.getResource().getParent();
									TreeObject node = getNodeFromModel(pres);
									TreeParent child = parent;
									while ((node == null) && (pres != null) && (pres.getParent() != null)) {
										TreeParent pnode = new TreeParent(pres.getName());
										pnode.setResource(pres);
										pnode.addChild(child);
										child = pnode;
										pres = pres.getParent();
										node = getNodeFromModel(pres);
									}

									if ((node != null) && (node instanceof TreeParent)) {
										TreeParent p = (TreeParent) node;
										p.mergeChild(child);
									}
								}
							}
						}
						break;
				}
			}
		}
		
		/**
		 * Locate the associated <code>TreeObject</code> for the supplied <code>IResource</code>
		 * 
		 * @param resource
		 * @return <code>TreeObject</code>
		 */
		private TreeObject getNodeFromModel(IResource resource) {
			
			if (resource == null) return null;
			
			// Walks up to the owning project so the search covers only that project's subtree.
			IResource parent = (resource instanceof IProject) ? resource : resource.getParent();
			while ((parent != null) && (! (parent instanceof IProject)) ) parent = parent.getParent();
			ProjectNode project = getProjectNode(parent);
			if ((project != null) && (resource.equals(project.getResource()))) return project;

			if (project != null) {
				List<TreeParent> nodes = project.getChildren(TreeParent.class, true);
				for (TreeParent node : nodes) {
					if (resource.equals(node.getResource())) return node;
				}
			}
			
			return null;
		}
		
		/**
		 * Perform a complete scan of the workspace
		 */
		private void startWorkspaceScan() {
			
			// Replaces the root wholesale, which drops the scanning placeholder added by the
			// constructor.
			invisibleRoot = scanWorkspace();
			
			// An empty workspace shows the startup wizard node instead of an empty tree.
			if (! invisibleRoot.hasChildren()) {
				invisibleRoot.addChild(startup);
			}
		}
		
		/**
		 * Perform a Resource scan for a specific project
		 * @param project project for which to scan
		 */
		private void startProjectScan(IProject project) {
			
			// The task total is one unit, and scanProject reports one unit of work for an IDDE
			// project.
			monitor.beginTask(MessageTypeView.SCANNING_PROJECTS.getMessage(), 1);

			// The project root is already in the list, this is just incremental scan.
			ProjectNode projectNode = getProjectNode(project);
			if (projectNode == null) {
				projectNode = new ProjectNode(project);
			}
			
			// Only adds the project when no child of that name exists, so rescans do not duplicate
			// project nodes.
			if ((invisibleRoot != null) && (invisibleRoot.getChild(projectNode.getName()) == null)) invisibleRoot.addChild(projectNode);
			
			scanProject(projectNode);
			
			// Once any project is present, the startup wizard placeholder is removed.
			if (invisibleRoot.hasChild(startup, false)) invisibleRoot.removeChild(startup);
		}

		/**
		 * Process each project that is open in the current Workspace
		 * @return Workspace Root node
		 */
		private TreeParent scanWorkspace() {

			TreeParent root = new TreeParent(""); //$NON-NLS-1$
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			
			// Process each project that is in the Workspace
			IProject[] projects = ws.getRoot().getProjects();
			// With no projects there is nothing to report, and the empty root leads to the startup
			// node.
			if (projects.length == 0) return root;
			monitor.beginTask(MessageTypeView.SCANNING_PROJECTS.getMessage(), projects.length);
			for (IProject project: projects) {
				if (monitor.isCanceled() == false) {
					if (project.isOpen()) {
						ProjectNode node = new ProjectNode(project);
						node.setResource(project);
						scanProject(node);
						root.addChild(node);
					}
				} else{
					break;
				}
			}
			
			return root;
		}
		
		/**
		 * Scan each resource associated with a project
		 * @param project Project for which resources should be collected
		 */
		private void scanProject(ProjectNode project) {
			
			try {
				
				// Delete old nodes
				project.removeChildren();

				// If there is an open project, add its children
				if (!project.getProject().isOpen()) {
					// A closed project is detached from its parent; this assumes the node already
					// has one.
					project.getParent().removeChild(project);
				} else {
					// Only scan projects that have the IDDENature
					if (project.isIDDEProject()) {


						// Create the linked source roots
						createLinkedShortcuts(project);
						
						// Scan the resources under this node
						monitor.subTask(MessageTypeView.SCANNING_PROJECT.getMessage(project.getName()));
						scanContainer(project, project.getProject());
						monitor.worked(1);
					}
				}
			} catch (Exception e) {
				// Any failure during the scan leaves the project in the tree, marked with an error
				// image and tooltip.
				logger.log(Level.WARNING, MessageTypeView.ERROR_SCANNING_PROJECT.getMessage(project.getName()), e);
				
				project.setImage("icons/ui_repository/fldr_common.gif"); //$NON-NLS-1$
				project.setTooltip(MessageTypeView.ERROR_SCANNING_PROJECT.getMessage(project.getName()) + MessageTypeServices.ERROR_SEE_LOG.getMessage()); 
			}
		}
		
		/**
		 * Build the tree shortcuts for linked content
		 * 
		 * @param project
		 */
		private void createLinkedShortcuts(ProjectNode project) {
			
			TreeParent linkedSources = null;
			TreeParent linkedLocal = null;

			// Initialize the linked sources with the correct image and description
			linkedSources = new ShortcutRootNode(MessageTypeView.LINKED_SOURCES.getMessage());
			linkedSources.setTooltip(MessageTypeView.LINKED_SOURCES_TIP.getMessage());
			linkedSources.setImage("icons/ui_repository/ccfolderlink.gif"); //$NON-NLS-1$

			// Initialize the Local link tree structure
			linkedLocal = new LocalLinkRootNode(MessageTypeView.LOCAL_SOURCES.getMessage());
			linkedLocal.setTooltip(MessageTypeView.LOCAL_SOURCES_TIP.getMessage());
			
			// Add the local link root as a child of the shortcut
			linkedSources.addChild(linkedLocal);

			// The shortcut root is added before scanning so that linked-local files found later
			// can find it through getLinkedSources.
			project.addChild(linkedSources);
			
			// Initialize any extensions that have registered shortcuts
			invokeShortcutExtensions(linkedSources);
		}

		/**
		 * Return the Linked Sources root node
		 * @param node 
		 * @return Linked Sources root node or <code>null</code> if it doesn't exist
		 */
		private ShortcutRootNode getLinkedSources(TreeObject node) {
			
			ProjectNode project = node instanceof ProjectNode ? (ProjectNode) node : node.getParent(ProjectNode.class);
			if (project != null) {
				return project.getChild(ShortcutRootNode.class);
			}

			return null;
		}
		
		/**
		 * Scan the resources for the provided container
		 * @param root <code>TreeParent</code> for the container
		 * @param container container being examined
		 */
		private void scanContainer(TreeParent root, IContainer container) {

			try {

				// Build a map of resources so that they are processed in alphabetic order
				IResource[] members = container.members(IContainer.INCLUDE_PHANTOMS|IContainer.INCLUDE_TEAM_PRIVATE_MEMBERS);
				// Orders members by their OS path string, so sorting is case-sensitive and uses
				// the platform separator.
				Map<IPath, IResource> resources = new TreeMap<>(new Comparator<IPath>() {
					@Override
					public int compare(IPath object1, IPath object2) {
						return object1.toOSString().compareTo(object2.toOSString());
					}
				});

				for (IResource member : members) {
					resources.put(member.getProjectRelativePath(), member);
				}
				
				// Process each resource under the current resources parent node
				for (Map.Entry<IPath, IResource> entry : resources.entrySet()) {
					if (monitor.isCanceled()) {
						return;
					}
					
					monitor.subTask(MessageTypeView.PROCESSING.getMessage(entry.getKey()));
					processResource(root, entry.getValue());
					monitor.worked(1);
				}
				
			} catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_SCANNING_CONTAINER.getMessage(), e);
				// A failing container gets an error leaf in place of its contents.
				TreeObject obj = new TreeObject(MessageTypeView.ERROR_SCANNING_CONTAINER.getMessage() + e.getMessage());
				obj.setImage("icons/ui_repository/s_error.png"); //$NON-NLS-1$
				root.addChild(obj);
			}
		}

		/**
		 * Continue the scanning operation by processing the resource passed in this call
		 * @param root root for the resource being inspected
		 * @param resource resource being inspected
		 */
		private void processResource(TreeParent root, IResource resource) {

			switch (resource.getType()) {
				case IResource.FILE: 
					SecureFile sfile = new SecureFile((IFile) resource);
					List<PDArtifactNode> nodes = PDArtifactNodeFactory.getNodes(sfile);
					for (PDArtifactNode node : nodes) {
						
						// Invoke any extensions for the file
						invokeNodeExtensions(root, node);
						
						switch(node.getResourceType()) {
							case LINKED_LOCAL:
								// Add the node to the Linked Sources as well
								ShortcutRootNode linkedSources = getLinkedSources(root);
								if (linkedSources != null) {
									LocalLinkRootNode linkedLocal = linkedSources.getChild(LocalLinkRootNode.class);
									if (linkedLocal != null) {
										linkedLocal.addChild(node);
									}
								}
								break;
							default:
									break;
						}
						
						// Linked-local nodes are added both under the Linked Sources root and
						// under their normal parent.
						root.addChild(node);
					}
					
					break;
					
				case IResource.FOLDER:
					
					// Create a node for the folder
					TreeParent folder = new TreeParent(resource.getName());
					folder.setResource(resource);
					root.addChild(folder);
					
					// If the project resource is a folder then scan it for content
					if (resource instanceof IContainer) {
						scanContainer(folder, (IContainer) resource);
					}
					break;

				default:
					// Display a place holder for non-matching files
					TreeObject obj = new TreeObject(resource.getName());
					obj.setImage("icons/ui_repository/outline_masterpages.gif"); //$NON-NLS-1$
					root.addChild(obj);
					break;
			}
		}
		
		/**
		 * Pass each node off to all registered extensions
		 * @param root root the node is added under
		 * @param node node to process
		 */
		private void invokeNodeExtensions(TreeParent root, PDArtifactNode node) {

			// Process each of the extensions
			for (IConfigurationElement extension : extensions) {

				// If the extension is not a shortcut, then let it process the node
				if (! extension.getName().equals("shortcut")) { //$NON-NLS-1$
					NodeExtensionRunner runner = new NodeExtensionRunner(extension, node);
					SafeRunner.run(runner);
				}
			}
			
			// Provide the node to each of the shortcut extensions of its project
			ProjectNode project = root instanceof ProjectNode ? (ProjectNode) root : root.getParent(ProjectNode.class);
			List<IPDShortcutExtension> shortcuts = project == null ? null : shortcutExtensions.get(project.getName());
			if (shortcuts != null) {
				for (IPDShortcutExtension shortcut : shortcuts) {
					// Shortcut extensions are called directly, outside SafeRunner, so an exception
					// here propagates out of the scan.
					shortcut.processNode(node);
				}
			}
		}

		/**
		 * Provide the PDShortcutExtensions with their base shortcut root node
		 * 
		 * @param root shortcut root
		 */
		private void invokeShortcutExtensions(TreeParent root) {
			
			// The instances made here replace those of the project's earlier scan
			shortcutExtensions.put(root.getParent(ProjectNode.class).getName(), new ArrayList<IPDShortcutExtension>());
			
			// Process each of the extensions
			for (IConfigurationElement extension : extensions) {

				// If the extension is a shortcut, then initialize it with the root
				if (extension.getName().equals("shortcut")) { //$NON-NLS-1$
					ShortcutExtensionRunner runner = new ShortcutExtensionRunner(extension, root);
					SafeRunner.run(runner);
				}
			}
		}

		/**
		 * Safely runs a node extension against a node
		 */
		@SuppressWarnings("deprecation")
		private class NodeExtensionRunner implements ISafeRunnable {
			
			private final IConfigurationElement ext;
			private final PDArtifactNode node;
			
			public NodeExtensionRunner(IConfigurationElement extension, PDArtifactNode node) {
				super();

				this.ext = extension;
				this.node = node;
			}

			/**
			 * This occurs if an extension fails to process the node
			 */
			@Override
			public void handleException(Throwable exception) {
					// Logs the configuration element's class name, not the extension class.
					logger.log(Level.WARNING, MessageTypeView.ERROR_INVOKE_PDNAVEXT.getMessage(ext.getClass().getName()), exception);
			}

			/**
			 * Process the the node for the extension
			 */
			@Override
			public void run() throws Exception {
				Object obj = ext.createExecutableExtension("class");  //$NON-NLS-1$
				IPDArtifactNodeExtension pdext = (IPDArtifactNodeExtension) obj;
				pdext.processNode(node);
			}
			
		}

		/**
		 * Safely initializes a shortcut extension with its root node
		 */
		@SuppressWarnings("deprecation")
		private class ShortcutExtensionRunner implements ISafeRunnable {
			
			private final IConfigurationElement ext;
			private final TreeParent root;
			
			public ShortcutExtensionRunner(IConfigurationElement extension, TreeParent root) {
				super();

				this.ext = extension;
				this.root = root;
			}

			/**
			 * This occurs if an extension fails to process the node
			 */
			@Override
			public void handleException(Throwable exception) {
					logger.log(Level.WARNING, MessageTypeView.ERROR_INVOKE_PDNAVEXT.getMessage(ext.getClass().getName()), exception);
			}

			/**
			 * Initialize the shortcut extension and register it
			 */
			@Override
			public void run() throws Exception {
				Object obj = ext.createExecutableExtension("class");  //$NON-NLS-1$
				IPDShortcutExtension pdext = (IPDShortcutExtension) obj;
				pdext.init(root);
				// Registers the shortcut instance for the project being scanned, so that it
				// receives that project's nodes.
				shortcutExtensions.get(root.getParent(ProjectNode.class).getName()).add(pdext);
			}
			
		}
	}
	
}
