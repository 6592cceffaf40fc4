/*
 * Decides where plug-ins are loaded from and whether they run in a sandbox, then schedules a
 * plug-in reload and drives the service extensions contributed by other bundles. On initialize,
 * folder locations are derived from the bundle state location, each contributed extension is
 * created and kept, and startService runs. startService reads preferences, sets up security, then
 * builds search paths from the import folder and from the output folders and library jars of Java
 * workspace projects. Projects selected in the preference are added to the search path and the
 * others are removed. With sandboxing on, a policy file granting full permission to platform and
 * selected project code bases is written and a SecurityManager is installed.
 */
package com.ibm.java.diagnostics.idde.services.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.server.plugins.PluginManager;
import com.ibm.java.diagnostics.idde.jobs.PluginReloadJob;
import com.ibm.java.diagnostics.idde.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.prefs.WorkspaceProject;
import com.ibm.java.diagnostics.idde.prefs.WorkspaceProjects;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.IServiceLocator;
import org.eclipse.ui.services.ISourceProviderService;
import org.osgi.framework.Bundle;

/**
 * The {@code PluginMonitorService} configures the plug-in search paths from the work location and the
 * selected workspace projects, schedules a reload of the plug-ins and runs the registered service extensions.
 * When sandboxing is enabled it also creates the local {@link java.security.Policy} file and installs a
 * {@link java.lang.SecurityManager}.
 */
public class PluginMonitorService extends AbstractSourceProvider {


	@SuppressWarnings("nls")
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PLUGINMGR);

	/**
	 * The single source name returned by getProvidedSourceNames; getService looks the provider up
	 * by the same string.
	 */
	@SuppressWarnings("nls")
	private static final String[] sources = { "com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService" };
	
	/**
	 * Classpath resource whose text is copied into the generated policy file ahead of the
	 * per-code-base grants.
	 */
	private static final String DEFAULT_OPEN_POLICY = "/data/policy/default_open.policy"; //$NON-NLS-1$
	
	/**
	 * Returned by getCurrentState; nothing in this class puts entries into it.
	 */
	private final Map<String,Object> state = new TreeMap<String,Object>();
	
	private static final String PLUGIN_FOLDER = "plugins"; //$NON-NLS-1$
	private static final String IMPORT_FOLDER = "imported";   //$NON-NLS-1$
	@SuppressWarnings("nls")
	private static final String SANDBOX_FOLDER = "sandbox";
	
	/**
	 * Null until initialize runs initialiseFolderLocations; configureImportPath and
	 * configureSecurity dereference it and the two folders below.
	 */
	private IPath rootFolder;

	private IPath sandboxFolder = null;
	
	private IPath importFolder = null;
	
	/**
	 * Copy of the sandbox preference, refreshed by every start and stop.
	 */
	private boolean sandboxPlugins = false;
	
	/**
	 * True only when configureSecurity has finished every step, including the permission check.
	 */
	private boolean sandboxActive = false;
	
	/**
	 * Workspace projects chosen in the preferences; membership decides whether a project's paths
	 * are added or removed and whether its location gets a full-permission grant.
	 */
	private WorkspaceProjects wsprojects = new WorkspaceProjects();
	
	/**
	 * Jar file names, matched against the last path segment, that are never added to or removed
	 * from the search path.
	 */
	private static final Set<String> excludedJars = new HashSet<String>();
	
	static {
		
		excludedJars.add("dtfj.jar");
		excludedJars.add("dtfj-interface.jar");
		excludedJars.add("dtfjview.jar");
		excludedJars.add("j9ddr.jar");
		excludedJars.add("dtfjext1.jar");
	}
	
	/**
	 * The manager this service installed, kept so a later restart can tell its own manager apart
	 * from one set by someone else.
	 */
	private SecurityManager securityManager = null;
	
	private PluginJob pluginReloadJob = new PluginJob(MessageTypeServices.PM_PLUGIN_RELOAD.getMessage());

	/**
	 * Filled by ExtensionRunner during initialize; the whole list is started, stopped and disposed
	 * together.
	 */
	private List<IPluginServiceExtension> svcexts = new ArrayList<IPluginServiceExtension>();

	public boolean isSandboxActive() {
		return sandboxActive;
	}

	public  IPath getSandboxFolder() {
		return sandboxFolder;
	}

	
	public IPath getRootFolder() {
		return rootFolder;
	}

	/**
	 * Stops the extensions, then disposes each one; search paths and any installed security
	 * manager are not undone here.
	 */
	public void dispose() {
		this.stopService();
		for(IPluginServiceExtension ext : this.svcexts) {
			ext.dispose();
		}
	}
	
	/**
	 * @return the {@code PluginMonitorService} or {@code null} if the service has not been registered or
	 * cannot be located.
	 */
	public static PluginMonitorService getService() {
		// Returns null when the workbench has no source provider service or when the provider
		// found under the source name is not this class.
		Object service = PlatformUI.getWorkbench().getService(ISourceProviderService.class);
		if(service!=null && service instanceof ISourceProviderService) {
			ISourceProviderService source = (ISourceProviderService)service;
			Object pms = source.getSourceProvider("com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService"); //$NON-NLS-1$
			if(pms instanceof PluginMonitorService) {
				return (PluginMonitorService)pms;
			}
		}
		return null;
	}
	
	public IPath getImportFolder() {
		return importFolder;
	}

	public Map<String,Object> getCurrentState() {
		return state;
	}

	public String[] getProvidedSourceNames() {
		return sources;
	}
	
	/**
	 * Order matters: folders must exist before startService uses them, and extensions must be in
	 * the list before startService so that each one receives start().
	 */
	@Override
	public void initialize(IServiceLocator locator) {
		super.initialize(locator);
		this.initialiseFolderLocations();
		this.addServiceExtensions();
		this.startService();
	}
	
	/**
	 * Only elements named "service" are used; each runs inside SafeRunner, so one failing
	 * extension is logged and the loop carries on with the rest.
	 */
	private void addServiceExtensions() {
		  IConfigurationElement[] extensions = Platform.getExtensionRegistry().
				  getConfigurationElementsFor("com.ibm.java.diagnostics.idde.services.PluginMonitorService"); //$NON-NLS-1$
				  for (IConfigurationElement extension : extensions) {
					  if (extension.getName().equals("service")) { //$NON-NLS-1$
						  ExtensionRunner runner = new ExtensionRunner(extension);
						  SafeRunner.run(runner);
					  }
				  }		
	}

	/**
	 * For a state location S this gives S/plugins, S/plugins/imported and S/plugins/sandbox; no
	 * directory is created here.
	 */
	private void initialiseFolderLocations() {
		rootFolder = Activator.getDefault().getStateLocation().append(PLUGIN_FOLDER);
		this.importFolder = rootFolder.append(IMPORT_FOLDER);
		this.sandboxFolder = rootFolder.append(SANDBOX_FOLDER);
	}
	
    /**
     * The import folder is added before the workspace paths; the two debug lines log the system
     * properties that hold the resulting search paths.
     */
    private void configurePaths() {
		
    	this.configureImportPath();
    	this.configureWorkspacePaths();
		logger.fine(MessageTypeServices.PM_SERACH_PATH.getMessage(System.getProperty("plugins"))); //$NON-NLS-1$
	    logger.fine(MessageTypeServices.PM_SEARCH_DIAGNOSTICS.getMessage(System.getProperty("com.ibm.java.diagnostics.plugins"))); //$NON-NLS-1$
	}    
    
    private void configureWorkspacePaths() {

    	IWorkspace ws = ResourcesPlugin.getWorkspace();
    	IProject[] projects = ws.getRoot().getProjects();
    	for(IProject project: projects) {
    		
    		WorkspaceProject wsproject = new WorkspaceProject(project.getName());
    		try {
				if(project.isAccessible() && project.hasNature("org.eclipse.jdt.core.javanature")) { //$NON-NLS-1$
					
					IJavaProject jproject = JavaCore.create(project);
					// Output and library paths are workspace-relative and start with the project
					// name, so they are appended to the project's parent directory: a project at
					// /ws/proj with output /proj/bin gives /ws/proj/bin.
					IPath base = project.getLocation().removeLastSegments(1);
					
					File bin = base.append(jproject.getOutputLocation()).toFile();
					String binPath = bin.getAbsolutePath();
					// configure the path regardless of the active state
					if(this.wsprojects.contains(wsproject)) {
						// Removing the paths of unselected projects lets a restart drop projects
						// that were deselected since the last start.
						PluginManager.addToPluginSearchPath(binPath);
					} else {
						PluginManager.removeFromPluginSearchPath(binPath);
					}
					IClasspathEntry[] entries = jproject.getRawClasspath();
					for(IClasspathEntry entry:entries) {
						// Only library entries are considered; source, project and container
						// entries are ignored.
						if(entry.getEntryKind()==IClasspathEntry.CPE_LIBRARY && !excludedJars.contains(entry.getPath().lastSegment())) {
							bin = base.append(entry.getPath()).toFile();
							if(this.wsprojects.contains(wsproject)) {
								PluginManager.addToPluginSearchPath(bin.getAbsolutePath());
							} else {
								PluginManager.removeFromPluginSearchPath(bin.getAbsolutePath());
							}
 						} 
					}
				}
			} catch (Exception e) {
				// A failure on one project warns the user and logs, then the loop moves on to the
				// next project.
				PluginUtils.showWarning(MessageTypeServices.PM_ERROR_PATH.getMessage(), 
						MessageTypeServices.PM_ERROR_PATH_LOG.getMessage(project.getName())+ MessageTypeServices.PM_ERROR_SEE_LOG.getMessage());
				logger.log(Level.WARNING,MessageTypeServices.PM_ERROR_PATH_LOG.getMessage(project.getName()),e);
			}
    	}
    }
    
    private void configureImportPath() {
    	File root = rootFolder.toFile();
    	logger.fine(MessageTypeServices.PM_MONITOR_PATH.getMessage(root.getAbsolutePath()));
    	// The directories are created only when the root is missing; an existing root without an
    	// imported folder is left as it is.
    	if(!root.exists()) {
    		root.mkdirs();
    		this.importFolder.toFile().mkdir();
    	}
    	PluginManager.addToPluginSearchPath(this.importFolder.toFile().getAbsolutePath());
    
    }
	    
    /**
     * Read on every start and stop, so a restart picks up changed preferences.
     */
    private void getServicePreferences() {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		this.sandboxPlugins = store.getBoolean("prfCommunityPluginSandbox"); //$NON-NLS-1$
		this.wsprojects.loadFromPreferenceStore("prfPluginsWorkspaceProjects"); //$NON-NLS-1$
	}
    
    private void configureSecurity() {
    	
    	// Cleared first so that every early return below leaves the sandbox reported as inactive.
    	this.sandboxActive = false;
    	if(!this.sandboxPlugins) {
    		return;
    	}
    	
    	// A manager not installed by this service blocks sandboxing; the user is warned and
    	// nothing else is changed.
    	if(System.getSecurityManager()!=null && System.getSecurityManager()!=this.securityManager) {
    		PluginUtils.showWarning(MessageTypeServices.PM_ERROR_TITLE_SECURITY_DETECTED.getMessage(),
				MessageTypeServices.PM_ERROR_SECURITY_DETECTED.getMessage());
    	} else {
    	
    		File policy = Activator.getDefault().getStateLocation().append("default.policy").toFile(); //$NON-NLS-1$
    		// The policy file is rebuilt on every start; if the old file cannot be deleted,
    		// sandboxing is abandoned.
    		if(policy.exists() && !policy.delete()) {
    			logger.log(Level.WARNING, MessageTypeServices.PM_ERROR_POLICY_DELETE.getMessage());
    			PluginUtils.showWarning(MessageTypeServices.PM_ERROR.getMessage(), 
    					MessageTypeServices.PM_ERROR_NO_SECURITY.getMessage());
    			return;
    		}
    	
    		try {
    			String[] codeBases = this.getPlatformCodebases();
    			this.createDefaultSecurityPolicy(policy,codeBases);
    		} catch(Exception e) {
    			logger.log(Level.WARNING, MessageTypeServices.PM_ERROR_POLICY_CREATE.getMessage(),e);
    			PluginUtils.showWarning(MessageTypeServices.PM_ERROR.getMessage(), 
    					MessageTypeServices.PM_ERROR_POLICY_CREATE.getMessage()+MessageTypeServices.PM_ERROR_SEE_LOG.getMessage());
    			return;
    			
    		}

    		try {
    			// The policy location is given as a file URL, and the sandbox folder URL with a
    			// trailing "-" is exposed as a property that the policy text can reference.
    			System.setProperty("java.security.policy", policy.toURI().toURL().toString()); //$NON-NLS-1$
    			File codeBase = new File(this.sandboxFolder.makeAbsolute().toString());
    			System.setProperty("idde.plugins.community",codeBase.toURI().toURL().toString()+"-");//$NON-NLS-1$ //$NON-NLS-2$
    			// Refresh makes the policy re-read its location property before the manager starts
    			// enforcing it.
    			Policy.getPolicy().refresh();
    			this.securityManager = new SecurityManager();
    			System.setSecurityManager(this.securityManager);
    			// An empty permission set for the sandbox code base means the policy did not load
    			// as expected, and the exception below reports it.
    			if(!this.permissionsActive(codeBase)) {
    				throw new IllegalStateException(MessageTypeServices.PM_ERROR_NO_PERMS.getMessage());
    			}
    		} catch(Exception e) {
    			logger.log(Level.WARNING, MessageTypeServices.PM_ERROR_TITLE_SECURITY_MANAGER.getMessage(),e);
    			PluginUtils.showWarning(MessageTypeServices.PM_ERROR_TITLE_SECURITY_MANAGER.getMessage(), 
    				MessageTypeServices.PM_ERROR_SECURITY_MANAGER.getMessage()+ MessageTypeServices.PM_ERROR_SEE_LOG.getMessage());
    			return;
   			}
    
    		this.sandboxActive = true;
    	}
    }
  
    /**
     * Collects the eclipse.workspace property, then the directory part of each bundle location
     * with the "reference:" prefix, then the location URL of each selected project. For example,
     * reference:file:/opt/eclipse/plugins/a.jar yields file:/opt/eclipse/plugins. Bundle
     * directories are de-duplicated; project URLs are not.
     */
    private String[] getPlatformCodebases() throws Exception {
    	
    	ArrayList<String> locations = new ArrayList<String>();
    	
    	if(System.getProperty("eclipse.workspace")!=null) {
    		locations.add(System.getProperty("eclipse.workspace"));
    	}
    	
    	for(IBundleGroupProvider provider: Platform.getBundleGroupProviders()) {
    		for(IBundleGroup group : provider.getBundleGroups()) {
    			for(Bundle bundle : group.getBundles()) {
    				String location = bundle.getLocation();
    				if(location.startsWith("reference:")) { //$NON-NLS-1$
    					String url = location.substring("reference:".length()); //$NON-NLS-1$
    					@SuppressWarnings("nls")
						int pos = url.lastIndexOf('/');
    					if(pos!=-1) {
    						url = url.substring(0,pos);
    						if(!locations.contains(url)) {
    							locations.add(url);
    						}
    					}
    				}
    			}
    		}
    	}
    	
    	IWorkspace ws = ResourcesPlugin.getWorkspace();
    	IProject[] projects = ws.getRoot().getProjects();
    	for(IProject project: projects) {
    		
    		WorkspaceProject wsproject = new WorkspaceProject(project.getName());
    		if(this.wsprojects.contains(wsproject)) {
    			locations.add(project.getLocation().toFile().toURI().toURL().toString());
    		}
    	}
    		
		String[] result = new String[locations.size()];
    		locations.toArray(result);
    	
    	return result;
}

	/**
	 * Returns true when the current policy grants at least one permission to an unsigned code
	 * source at the given folder.
	 */
	private boolean permissionsActive(File codeBase) throws Exception {
		
		SecurityManager sm = System.getSecurityManager();
		if(sm==null)
			return false;
		
		CodeSource cs = new CodeSource(codeBase.toURI().toURL(), (Certificate[])null);
		PermissionCollection perms = Policy.getPolicy().getPermissions(cs);
		return perms.elements().hasMoreElements();
	}

	/**
	 * Writes the template first, then one grant per code base with "/-" appended so the grant
	 * covers everything below it. For example, file:/opt/eclipse/plugins becomes grant codeBase
	 * "file:/opt/eclipse/plugins/-" with AllPermission.
	 */
	private void createDefaultSecurityPolicy(File policy, String[] codeBases) throws IOException {
			
		InputStream stream = this.getClass().getResourceAsStream(DEFAULT_OPEN_POLICY);
		// With no template the file is not written at all, and configureSecurity still goes on to
		// point the policy property at it.
		if(stream==null) {
			logger.log(Level.WARNING, MessageTypeServices.PM_ERROR_NO_TEMPLATE.getMessage(DEFAULT_OPEN_POLICY));
			return;
		}
		
		StringBuilder builder = new StringBuilder();
		for(String codeBase : codeBases) {

			builder.append("grant codeBase \""); //$NON-NLS-1$
			builder.append(codeBase);
			builder.append("/-\" {\n"); //$NON-NLS-1$
			builder.append("\tpermission java.security.AllPermission;\n"); //$NON-NLS-1$
			builder.append("};\n"); //$NON-NLS-1$
		}
		
		// Reader and writer use the platform default character encoding.
		InputStreamReader 	in = new InputStreamReader(stream);
		FileWriter out = new FileWriter(policy);
		
		char[] buffer = new char[4096];
		int read = 0;
		while((read=in.read(buffer))!=-1) {
			out.write(buffer,0,read);
		}
		out.write(builder.toString());

		in.close();
		out.close();
	}
	
	public void startService()
	{
		this.startService(false);
	}
	
	/**
	 * Preferences are read before security and paths because both depend on sandboxPlugins and
	 * wsprojects. The reload job is scheduled only after the paths are set, and it runs
	 * asynchronously, so extensions may start before the reload finishes.
	 */
	public void startService(boolean override)
	{
		this.getServicePreferences();
		this.configureSecurity();
		this.configurePaths();		
    	pluginReloadJob.setUser(true);
    	pluginReloadJob.schedule();
		for(IPluginServiceExtension ext: this.svcexts) {
			ext.start();
		}

	}
	/**
	 * Stops the extensions only; search paths, the policy and the security manager remain as the
	 * last start left them.
	 */
	public void stopService()
	{
		this.getServicePreferences();
		for(IPluginServiceExtension ext : this.svcexts) {
			ext.stop();
		}
	}
	
	public void restart()
	{
		this.stopService();		
		this.startService(false);
	}


 
	/**
	 * Reload job that reports the service's source name as its client ID.
	 */
	private class PluginJob extends PluginReloadJob {

		public PluginJob(String name) {
			super(name);
		}

		@Override
		protected String getClientID() {
			return "com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService";
		}

	}
	
	
	/**
	 * Wraps one configuration element so that creating and initializing its extension runs under
	 * SafeRunner, with any exception going to handleException.
	 */
	private class ExtensionRunner implements ISafeRunnable {

		private final IConfigurationElement ext;
		
		public ExtensionRunner(IConfigurationElement extension) {
			this.ext = extension;
		}

		public void handleException(Throwable exception) {
			logger.log(Level.WARNING,  MessageTypeServices.PM_ERROR_INVOKE_EXT.getMessage(ext.getClass().getName()), exception);
		}
		
		public void run() throws Exception {
			Object obj = ext.createExecutableExtension("class");
			// This local ext is the newly created extension and shadows the configuration element
			// field for the rest of the method.
			IPluginServiceExtension ext = (IPluginServiceExtension)obj;
			ext.initialize(PluginMonitorService.this);
			// Only extensions that were created, cast and initialized without an exception reach
			// the list.
			svcexts.add(ext);
		}
		
	}

}
