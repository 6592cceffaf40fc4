/*
 * Builds the Plugin Manager tree from a background job that fetches the plug-in list over a REST
 * session and sorts each plug-in into a category root. The constructor shows a placeholder node
 * and loads extra content providers from the extension registry, and scheduling the job through
 * inputChanged or update starts a scan. Each scan rebuilds the tree from the PluginType roots and
 * inserts SDK, workspace and imported plug-ins at once. It then hands the unknown and local
 * entries to the extension providers, inserts those entries itself and sorts every root. The
 * PluginType roots are enum singletons, so every scan clears and refills the same nodes.
 */
package com.ibm.java.diagnostics.idde.views.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsURL;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.jobs.AsyncConnectionJob;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;
import com.ibm.java.diagnostics.idde.views.tree.TreeContentProvider;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.eclipse.core.resources.IProject;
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
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PluginContentProvider extends TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PLUGINMGR);
	/**
	 * File URL of the filesystem root, passed to the job as its plug-in store; it is left null if
	 * the URL cannot be built, and the job then receives null.
	 */
	private static URL localPluginStore;
	
	/**
	 * Placeholder node shown under the invisible root until the first successful scan calls
	 * resetTree, which removes it.
	 */
	private TreeParent ScanningInProgress = null;
	private PluginJob scanner = null;
	private final TreeParent rootLocal = new TreeParent(MessageTypeView.LOCAL_PLUGINS.getMessage());
	/**
	 * Providers created from the extension registry in the constructor, in registry order; each
	 * one is called on every scan.
	 */
	private List<IPluginContentProvider> providers = new ArrayList<IPluginContentProvider>();
	
	static {
		try {
			localPluginStore = new URL("file:///");
		}
		catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_STORE.getMessage(), e);
			localPluginStore = null;
		}
	}
	
	/**
	 * Loads each provider element of the plugins extension point; SafeRunner runs each creation,
	 * so one failing extension is logged by ExtensionRunner.handleException and the rest still
	 * load.
	 */
	private void addProviderExtensions() {
		IConfigurationElement[] exts = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ibm.java.diagnostics.idde.views.plugins");
		for (IConfigurationElement ext : exts) {
			if (ext.getName().equals("provider")) {
				ExtensionRunner run = new ExtensionRunner(ext);
				SafeRunner.run(run);
			}
		}
	}
	/**
	 * The job is created here but not scheduled, so the first scan starts from inputChanged; the
	 * listener is told when each scan finishes.
	 */
	public PluginContentProvider(final IJobChangeListener listener){
		ScanningInProgress = new TreeParent(MessageTypeView.BUILD_PLUGIN_LIST.getMessage());
		ScanningInProgress.setImage("icons/ui_repository/waiting_ovr.gif");
		invisibleRoot = new TreeParent("");
		invisibleRoot.addChild(ScanningInProgress);
		scanner = new PluginJob(MessageTypeView.PLUGIN_SCANNER.getMessage(),localPluginStore);
		scanner.setUser(true);
		addProviderExtensions();
		scanner.addJobListener(listener);
	}
	
	/**
	 * Relies on the viewer field being set, which inputChanged does before it starts a scan.
	 */
	public Shell getShell() {
		return viewer.getControl().getShell();
	}
	/**
	 * checks if we have data in the viewer
	 * @return true if the model has no children
	 */
	public boolean isModelEmpty() {
	  // Returns false right after construction, because the scanning placeholder is already a
	  // child.
	  return !invisibleRoot.hasChildren();
	}
	
	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// A null input neither records the viewer nor starts a scan.
		if(newInput == null) return;
		viewer=v;
	    scanner.schedule();
	}
	
	public void update(final IJobChangeListener listener){
		// Clearing first means only the newest listener hears about this scan and any later ones.
		scanner.clearJobListeners();
		scanner.addJobListener(listener);
		scanner.schedule();
	}
	
	@Override
	public void dispose() {
		// Cancel comes first so a scan in progress is asked to stop before the job is disposed.
		scanner.cancel();
		scanner.dispose();
	}
	
	/**
	 * Poll plug-in store to get the plug-in list.
	 */
	private class PluginJob extends AsyncConnectionJob {
		
		/**
		 * Set from the plug-in monitor service when the workspace cache is first built; while it
		 * is null, no plug-in is typed IMPORTED.
		 */
		private File importedPluginFolder = null;
		/**
		 * Search paths from the latest successful result; LOCAL plug-ins are grouped under the
		 * first of these that their file path starts with.
		 */
		private List<String> searchPaths = null;
		/**
		 * Result entries typed UNKNOWN or LOCAL, held back by processResult so the extension
		 * providers see them before processUnhandledNodes inserts them.
		 */
		private List<Node> nodesForExtensions = null;

		/**
		 * Create a new job object.
		 * @param name - name of the job object.
		 * @param src - URL of the Plug-in Store.
		 */
		public PluginJob(String name,URL src) {
			super(name,src);
		}

		/**
		 * Overrides the methods to get the client id for this connection
		 */
		@Override
		protected String getClientID(){
			return "com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView";
		}
		
		/**
		 * getSession task - runs as a background task
		 * @param monitor - progress monitor for the task 	
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(MessageTypeView.PLUGINS_INFORMATION_GET.getMessage(),3);
			// An existing session is reused across scans; only a missing one triggers connect, and
			// a failed connect ends the run with its status and leaves the tree as it was.
			if(session==null){
				monitor.subTask(MessageTypeView.PLUGINS_CON_ESTABLISH.getMessage());
				IStatus retval = connect();
				if(!retval.isOK()) {
					return retval;
				}
			}
			else {
				monitor.subTask(MessageTypeView.PLUGINS_CON_REUSE.getMessage());
			}
			monitor.worked(1);
			monitor.subTask(MessageTypeView.PLUGINS_GET.getMessage());
			OpResult plugins = session.rest("/plugins");
			// The order matters: processResult fills nodesForExtensions and searchPaths, which the
			// providers and processUnhandledNodes then read.
			processResult(plugins);
			processExtensionProviders(plugins);
			processUnhandledNodes(plugins, searchPaths);

			// Sorting after all three passes also orders the deferred entries added by
			// processUnhandledNodes.
			for(PluginType type : PluginType.values()) {
				type.getRootNode().sort();
			}
			return Status.OK_STATUS;
		}
		
		/**
		 * Every provider gets the same invisible root, result, deferred node list and search
		 * paths, in the order the providers were loaded.
		 */
		private void processExtensionProviders(final OpResult result) {
			for(IPluginContentProvider provider : providers) {
				provider.populate(invisibleRoot, result, nodesForExtensions, searchPaths);
			}
		}
		
		/**
		 * Clears the shared type roots as well as the visible nodes, since the enum roots keep
		 * their children between scans. It then rebuilds the invisible root with rootLocal as its
		 * only child and each type root under rootLocal in enum order, which also drops the
		 * scanning placeholder and any earlier error node.
		 */
		private void resetTree() {
			for(PluginType type : PluginType.values()) {
				type.getRootNode().removeChildren();
			}
			rootLocal.removeChildren();
			invisibleRoot.removeChildren();
			invisibleRoot.addChild(rootLocal);
			for(PluginType type : PluginType.values()) {
				rootLocal.addChild(type.getRootNode());
			}
		}
		
		private void processResult(OpResult result) {
			// An error result adds an error node without clearing the tree, so the previous list
			// stays visible below it.
			if(result.isError()) {
				invisibleRoot.addChild(new PluginErrorNode(result.getData()));
			}
			else {
				resetTree();
				// A fresh list on each successful scan, so deferred entries from an earlier scan
				// are not inserted again.
				nodesForExtensions = new ArrayList<Node>();
				try {
					searchPaths = getSearchPaths(result);
					NodeList plugins = (NodeList) result.xpath("//ext", XPathConstants.NODESET);
					for(int i = 0; i < plugins.getLength(); i++) {
						Node pluginPath = plugins.item(i).getAttributes().getNamedItem("path");
						String path = pluginPath.getNodeValue();
						PluginType type = getPluginType(path);
						// UNKNOWN and LOCAL entries are deferred; SDK, workspace and imported
						// entries go straight under their roots.
						if(type.equals(PluginType.UNKNOWN) || type.equals(PluginType.LOCAL))
							nodesForExtensions.add(plugins.item(i));
						else
							insertNodes(result, plugins.item(i), type, path);
					}
				}
				catch (Exception e) {
					// Any failure stops the loop; entries already inserted stay, and an error node
					// is added under the local root.
					logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_LIST.getMessage(), e);
					rootLocal.addChild(new PluginErrorNode(MessageTypeView.PLUGIN_ERROR_NODE.getMessage()));
				}
			}
		}
		
		private void processUnhandledNodes(final OpResult result, final List<String> searchPaths) {
			try {
				// Inserts whatever nodesForExtensions holds after the providers ran, working out
				// each entry's type again from its path attribute.
				for(Node plugin : nodesForExtensions) {
						Node pluginPath = plugin.getAttributes().getNamedItem("path");
						String path = pluginPath.getNodeValue();
						PluginType type = getPluginType(path);
						insertNodes(result, plugin, type, path);
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_LIST.getMessage(), e);
				rootLocal.addChild(new PluginErrorNode(MessageTypeView.PLUGIN_ERROR_NODE.getMessage()));
			}
		}
		
		/**
		 * Adds one leaf for each names/name text of the entry, each using the entry's trimmed help
		 * text as tooltip and all under the same parent; an entry with no names adds no leaf. If
		 * the entry carries an exception message, one more leaf named by its id attribute shows
		 * that message with an error icon.
		 */
		private void insertNodes(OpResult result, Node plugin, PluginType type, String path) throws Exception {
			NodeList names = (NodeList) result.xpath("names/name/text()", plugin, XPathConstants.NODESET);
			for(int k = 0; k< names.getLength(); k++) {
				TreeObject node = new TreeObject(names.item(k).getNodeValue());
				node.setImage("icons/ui_repository/plugins.gif");
				Node help = (Node) result.xpath("help/text()", plugin, XPathConstants.NODE);
				if(help!=null) {
					node.setTooltip(help.getNodeValue().trim());
				}
				TreeParent parent = getParentNode(type, path, searchPaths);
				parent.addChild(node);
			}
			Node error = (Node) result.xpath("exception/message/text()", plugin, XPathConstants.NODE);
			if(error!=null) {
				Node id = plugin.getAttributes().getNamedItem("id");
				TreeObject node = new TreeObject(id.getNodeValue());
				node.setImage("icons/ui_repository/s_error.png");
				node.setTooltip(error.getNodeValue());
				TreeParent parent = getParentNode(type, path, searchPaths);
				parent.addChild(node);
			}
		}
		
		/**
		 * Workspace plug-ins go under a child of the type root named after their project, and
		 * LOCAL plug-ins go under a child named after the first matching search path; both
		 * children are created on first use and reused after that. For example, search paths
		 * /opt/a and /opt/b with a file /opt/b/x.jar give the child /opt/b. A LOCAL file under no
		 * search path, and every other type, goes directly under the type root.
		 */
		private TreeParent getParentNode(PluginType type, String path, List<String> searchPaths) throws Exception {
			TreeObject parent = null;
			switch(type) {
				case WORKSPACE_PROJECT: {
					File file = PluginUtilsURL.getFileFromURL(path);
					String projectName = getWorkspaceProject(file.getAbsolutePath());
					if(type.getRootNode().getChild(projectName)!=null) {
						parent = type.getRootNode().getChild(projectName);
					}
					else {
						parent = new TreeParent(projectName);
						type.getRootNode().addChild(parent);
					}
					return (TreeParent) parent;
				}
				case LOCAL: {
					File file = PluginUtilsURL.getFileFromURL(path);
					for (String curr : searchPaths) {
						if(file.getAbsolutePath().startsWith(curr)) {
							if(type.getRootNode().getChild(curr)!=null) {
								parent = type.getRootNode().getChild(curr);
							}
							else {
								parent = new TreeParent(curr);
								type.getRootNode().addChild(parent);
							}
							break;
						}
					}
					if(parent!=null && parent instanceof TreeParent)
						return (TreeParent) parent;
					else
						return type.getRootNode();
				}
				default: {
					return type.getRootNode();
				}
			}
		}
		
		/**
		 * Collects the text of every path element anywhere in the result; on failure it logs and
		 * returns whatever was collected, possibly an empty list.
		 */
		private List<String> getSearchPaths(OpResult result) {
			List<String> paths = new ArrayList<String>();
			try {
				NodeList searchPaths =	(NodeList) result.xpath("//path/text()", XPathConstants.NODESET);
				for(int i = 0; i< searchPaths.getLength(); i++) {
					paths.add(searchPaths.item(i).getNodeValue());
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_PATH.getMessage(), e);
			}
			return  paths;
		}

		/**
		 * A jar:file URL is turned into its jar file, and a jar ending in dtfjview.jar is SDK;
		 * other jars and plain file URIs are typed by where the file lies. Any other scheme, or
		 * any failure while parsing the path, gives UNKNOWN.
		 */
		private PluginType getPluginType(String path) {
			try {
				if(path.startsWith("jar:file")) {
					File file = PluginUtilsURL.convertJarReference(path);
					if(file.getAbsolutePath().endsWith("dtfjview.jar")) {
						return PluginType.SDK;
					}
					return checkFileLocation(file);
				}
				else {
					URI uri = new URI(path);
					if(uri.getScheme().equals("file")) {
						File file = new File(uri);
						return checkFileLocation(file);
					}
				}
			}
			catch (Exception e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_URI.getMessage(path), e);
			}
			
			return PluginType.UNKNOWN;
		}
		
		/**
		 * Workspace projects are checked first, so a file inside a project is WORKSPACE_PROJECT
		 * even if it also lies under the import folder. That lookup also builds the cache that
		 * sets importedPluginFolder, so this order lets the IMPORTED check see the folder.
		 */
		private PluginType checkFileLocation(File file) {
			if(getWorkspaceProject(file.getAbsolutePath())!=null) {
				return PluginType.WORKSPACE_PROJECT;
			}
			else if(importedPluginFolder!=null && file.getAbsolutePath().startsWith(importedPluginFolder.getAbsolutePath())) {
				return PluginType.IMPORTED;
			}
			return PluginType.LOCAL;
		}
		
		/**
		 * Maps each project's absolute location to its name; it is built on the first lookup and
		 * kept for the life of the job, so later scans reuse it.
		 */
		Map<String, String> wspathCache = null;
		
		private void populateWSCache() {
			wspathCache = new HashMap<String, String>();
			IWorkspace ws = ResourcesPlugin.getWorkspace();
			IProject[] projects = ws.getRoot().getProjects();
			for(IProject project : projects) {
				File location = project.getLocation().toFile();
				wspathCache.put(location.getAbsolutePath(), project.getName());
			}
			
			IPath path = getImportedPath();
			if(path!=null) {
				importedPluginFolder = path.toFile();
			}
		}
		
		/**
		 * Returns the name of the first cached project, in the map's iteration order, whose
		 * location is a string prefix of path, or null if there is none.
		 */
		private String getWorkspaceProject(String path) {
			if(wspathCache==null) {
				populateWSCache();
			}
			for(String wspath : wspathCache.keySet()) {
				if(path.startsWith(wspath)) {
					return wspathCache.get(wspath);
				}
			}			
			return null;
		}
		
		/**
		 * Returns null when the plug-in monitor service is not available, which leaves
		 * importedPluginFolder unset.
		 */
		private IPath getImportedPath() {
			PluginMonitorService service = PluginMonitorService.getService();
			if(service==null) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_CONNECT.getMessage());
				return null;
			}
			else {
				return service.getImportFolder();
			}
		}
	}
	
	/**
	 * Creates one provider from an extension element under SafeRunner; a failure in creation or in
	 * the cast goes to handleException and is logged, and nothing is added.
	 */
	private class ExtensionRunner implements ISafeRunnable {
		private final IConfigurationElement ext;
		
		public ExtensionRunner(IConfigurationElement extension) {
			this.ext = extension;
		}
		
		public void handleException(Throwable exception) {
			logger.log(Level.WARNING, MessageTypeView.ERROR_PLUGIN_EXT.getMessage(ext.getClass().getName()), exception);
		}

		public void run() throws Exception {
			Object obj = ext.createExecutableExtension("class");
			IPluginContentProvider provider = (IPluginContentProvider) obj;
			providers.add(provider);
		}
	}
}
