package com.ibm.java.diagnostics.idde.wizards.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.prefs.WorkspaceProjects;
import com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService;
import com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.Bundle;

public class NewDTFJPluginWizard extends Wizard implements INewWizard {

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.WIZARDS);
	
	private DTFJConfigurationPage dtfjPage;
	private CommandPage commandPage;
	private ProjectSelectionPage projectPage;
	private IWorkbench bench;
	
	public NewDTFJPluginWizard() {
		super();
		dtfjPage = new DTFJConfigurationPage();
		commandPage = new CommandPage();
		projectPage = new ProjectSelectionPage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		setWindowTitle(MessageTypeWizard.WIZARD_NEW_DTFJ_PLUGIN_WINDOW_TITLE.getMessage());
		addPage(projectPage);
		addPage(commandPage);
		addPage(dtfjPage);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	@Override
    public boolean canFinish() {
		// Every page must be complete, since Finish reads values from all three.
		if (dtfjPage.isPageComplete() && commandPage.isPageComplete() && projectPage.isPageComplete()) {
			return true;
		} else {
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	@Override
    public boolean performFinish() {
		
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException {
				try {
					// The total of 5 matches the worked() calls only when exactly one of the two
					// optional steps runs; with both there are 6 and with neither there are 4.
					monitor.beginTask(MessageTypeWizard.DTFJ_CREATE.getMessage(commandPage.getName()), 5);
					
					// Get the container
					IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
					IResource resource = root.findMember(new Path(projectPage.getSourcePath()));
					// throwCoreException always throws, so the cast below is reached only when the
					// resource is an existing container.
					if (resource == null || !resource.exists() || !(resource instanceof IContainer)) {
						NewDTFJPluginWizard.this.throwCoreException(MessageTypeWizard.ERROR_DTFJ_CONTAINER.getMessage(projectPage.getSourcePath()));
					}
					IContainer container = (IContainer) resource;
					
					// Create the Java code folder
					IPath folder = NewDTFJPluginWizard.this.createFolder(container);
					monitor.worked(1);
					
					// Read the Java code template
					String data = NewDTFJPluginWizard.this.loadResource();
					monitor.worked(1);
					
					// Customize the code
					data = NewDTFJPluginWizard.this.doReplacements(data);
					monitor.worked(1);
					
					// Create the Java code file
					IFile file = NewDTFJPluginWizard.this.createFile(container, folder, data);
					monitor.worked(1);
					
					// Open the Java code file
					monitor.setTaskName(MessageTypeWizard.DTFJ_OPEN_FILE.getMessage());
					
					// Update the Java build path with the required jars
					if (projectPage.updateClasspath()) {
						monitor.setTaskName(MessageTypeWizard.DTFJ_ADD_JARS.getMessage());
						NewDTFJPluginWizard.this.updateClasspath();
						monitor.worked(1);
					}
					
					// Update workspace project references
					if (projectPage.updatePreferences()) {
						monitor.setTaskName(MessageTypeWizard.DTFJ_ADD_PROJECTS.getMessage());
						NewDTFJPluginWizard.this.updatePreferences();
						monitor.worked(1);
					}
					
					// This must follow the file creation and classpath changes so the refreshed
					// view lists the new plugin.
					NewDTFJPluginWizard.this.updatePluginMgrView();
					monitor.worked(1);
					// The editor is opened through asyncExec, so it opens after this operation has
					// returned.
					NewDTFJPluginWizard.this.openForEditing(file);
					
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			}
		};
		try {
			IProgressService service = bench.getProgressService();
			// runInUI runs the operation on the UI thread while blocking the wizard container,
			// which allows the syncExec and dialog calls made during creation.
			service.runInUI(getContainer(), op,  null);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Only CoreExceptions are wrapped, so the target is one of those raised while creating
			// the folder or file, or from the container check.
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), MessageTypeWizard.ERROR.getMessage(), realException.getMessage());
			return false;
		}
		return true;
	}


	/**
	 * Save the selected Workspace project setting
	 */
	private void updatePreferences() {
		WorkspaceProjects wsprojects = new WorkspaceProjects();
		wsprojects.loadFromPreferenceStore("prfPluginsWorkspaceProjects");
		// The project is added only once, so running the wizard repeatedly for the same project
		// leaves a single entry.
		if (!wsprojects.contains(projectPage.getWorkspaceProject())) {
			wsprojects.add(projectPage.getWorkspaceProject());
		}
		wsprojects.saveToPreferenceStore("prfPluginsWorkspaceProjects");
		
		// Restart the plugin monitor so that it picks up the new setting
		PluginMonitorService service  = PluginMonitorService.getService();
		if (service != null) {
			service.stopService();
			service.startService();
		}
	}

	
	/**
	 * Ask the PluginManagerView to refresh now
	 */
	private void updatePluginMgrView() {
		IWorkbench bench = PlatformUI.getWorkbench();
		if (bench.getActiveWorkbenchWindow() == null) { // Happens before the workbench has 'started-up' - safe to stop processing
			return;
		}
		if (bench.getActiveWorkbenchWindow().getActivePage() == null) { // happens if the perspective has not been initialised.
			return;
		}
		IViewReference refs[] = bench.getActiveWorkbenchWindow().getActivePage().getViewReferences();
		for (IViewReference ref : refs) {
			if (ref.getId().equals("com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView")) {
				// Passing false does not restore the view, so a view that was never created is
				// left alone and the loop stops.
				IViewPart part = ref.getView(false);
				if (part == null) {
					return;
				} else {
					( (PluginManagerView)part ).refreshView();
				}
			}
		}
	}
	
	
	/**
	 * Add additional jars to the project classpath and copy them in to the project
	 */
	private void updateClasspath() {
		IJavaProject project = projectPage.getJavaProject();
		IClasspathEntry[] entries;
		
		// Get the existing class path entries
		try {
			entries = project.getRawClasspath();
		} catch (JavaModelException e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_DTFJ_CLASSPATH.getMessage(), e);
			return;
		}
		
		// Get the JAR files in the build path
		Set<String> buildJars = new HashSet<String>();
		for (IClasspathEntry entry: entries) {
			String name = entry.getPath().lastSegment().toLowerCase();
			if (name.endsWith(".jar")) {
				buildJars.add(name);
			}
		}
		
		// Make sure the lib folder exists
		IPath libfolder = new Path("/lib");
		// The lib folder is created on disk and the project refreshed so that the IFile create
		// calls below find an existing parent.
		if (!project.getProject().exists(libfolder)) {
			project.getProject().getFile(libfolder).getLocation().toFile().mkdirs();
			try {
				project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null); 
			} catch (CoreException e) {
				logger.log(Level.WARNING, MessageTypeWizard.ERROR_DTFJ_LIB.getMessage(), e);
				return;
			}
		}

		// Copy the required JAR files into the project
		Map<String,String> requiredJars = projectPage.getRequiredJars();
		ArrayList<String> addedJars = new ArrayList<String>();
		try {
			// For each JAR...
			for (String requiredJar: requiredJars.keySet()) {
				// JAR names are compared in lower case against the last segment of each build path
				// entry, so a required key whose case differs from an existing entry will not
				// match and the JAR is copied and added a second time.
				if (!buildJars.contains(requiredJar)) {
					// Access the required JAR resource (also indicates where in the project the JAR will be created
					IFile file = project.getProject().getFile(libfolder.append(requiredJar));
					// Get the required file from the plugin bundle
					File jar = resolveBundledJar(requiredJars.get(requiredJar), "lib/"+requiredJar);
					// An existing file in lib is left untouched, but the JAR is still recorded as
					// added so that it is put on the build path.
					if (!file.exists()) {
						FileInputStream in = new FileInputStream(jar);
						file.create(in, true, null);
					}
					addedJars.add(requiredJar);
				}
			}
			
			// Add the required JARs to the Java build path
			if (addedJars.size() > 0) {
				// The new array keeps every existing entry in its original order and appends one
				// library entry per copied JAR, so its length is the old count plus
				// addedJars.size(); with 4 entries and 2 added JARs it holds 6.
				IClasspathEntry[] newcp = new IClasspathEntry[entries.length + addedJars.size()];
				System.arraycopy(entries, 0, newcp, 0, entries.length); // Copy the existing build path to the new path
				for (int i = entries.length, j = 0; i < newcp.length; i++,j++) { // Add new JAR files
					IPath path = project.getPath().append("lib/"+addedJars.get(j));
					newcp[i] = JavaCore.newLibraryEntry(path, null, null);
				}
				project.setRawClasspath(newcp, null);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_DTFJ_JAR_COPY.getMessage(), e);
		}
	}
	
	
	/**
	 * Resolve a Jar file from within the IDDE plugin bundle
	 * @param bundleName Bundle name
	 * @param entryName Relative path to jar file within bundle
	 * @return File representing the jar file
	 */
	private File resolveBundledJar(String bundleName, String entryName) {
		Bundle bundle = Platform.getBundle(bundleName);
		URL libURl = bundle.getEntry(entryName);
		try {
			libURl = FileLocator.resolve(libURl);
		} catch (IOException e) {
			logger.log(Level.WARNING, MessageTypeWizard.ERROR_DTFJ_JAR_RESOLVE.getMessage(), e);
			return null;
		}
		return new File(libURl.getFile());
	}
	
	/**
	 * Create the java code folder
	 * @param container
	 * @return Path to the Java code file
	 * @throws CoreException Indicates folder creation problems
	 */
	private IPath createFolder(IContainer container) throws CoreException {
		// Get the IPath to the Java code from the project page
		StringBuilder fullPath = new StringBuilder();
		fullPath.append('/');
		fullPath.append(projectPage.getSourcePath());
		fullPath.append('/');
		fullPath.append(projectPage.getPackage().replace('.', '/'));
		IPath packagePath = new Path(fullPath.toString());
		// The source path usually starts with the project name, while the container's project
		// expects a path relative to itself, so that leading segment is dropped; with source path
		// "proj/src" and package "a.b" the result is "src/a/b".
		if (packagePath.segment(0).equals(container.getProject().getName())) {
			packagePath = packagePath.removeFirstSegments(1);
		}
		// The folders are made directly on disk, so the project must be refreshed before the
		// workspace model can see them.
		if (!container.exists(packagePath)) {
			IFile relativeFile = container.getProject().getFile(packagePath);
			File absoluteFile = PluginUtils.resolveToFile(relativeFile);  // Convert an Iresource to a File
			absoluteFile.mkdirs();
			container.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		// A class name already ending in ".java" is used unchanged, so "Foo" and "Foo.java" both
		// give Foo.java.
		if (commandPage.getClassName().endsWith(".java")) {
			packagePath = packagePath.append(commandPage.getClassName());
		} else {
			packagePath = packagePath.append(commandPage.getClassName()+".java");
		}
		return packagePath;
	}
	
	/**
	 * Customize the Java code
	 * @param data Java code template
	 * @return Customized Java code
	 */
	private String doReplacements(String data) {
		String result = data;
		
		// The user-entered values are quoted with Matcher.quoteReplacement, so a '$' or '\' in
		// them is copied literally.
		result = result.replaceAll("\\$\\{annotation\\}", Matcher.quoteReplacement(dtfjPage.getAnnotation()));
		String name = commandPage.getName().toLowerCase();
		result = result.replaceAll("\\$\\{name\\}", Matcher.quoteReplacement(name));
		result = result.replaceAll("\\$\\{classname\\}", Matcher.quoteReplacement(commandPage.getClassName()));
		result = result.replaceAll("\\$\\{parameters\\}", Matcher.quoteReplacement(commandPage.getParameters()));
		result = result.replaceAll("\\$\\{help\\}", Matcher.quoteReplacement(commandPage.getHelp()));
		result = result.replaceAll("\\$\\{detailedHelp\\}", Matcher.quoteReplacement(getSafeMultilineText(commandPage.getDetailedHelp())));
		result = result.replaceAll("\\$\\{package\\}", Matcher.quoteReplacement(projectPage.getPackage()));
		// The year is taken from the local calendar at the time the wizard finishes.
		result = result.replaceAll("\\$\\{year\\}", Integer.toString(Calendar.getInstance().get(Calendar.YEAR)));
		
		return result;
	}
	
	/**
	 * Clean the help text ready for insertion into the Java code
	 * @param text Help text
	 * @return Help text
	 */
	private String getSafeMultilineText(String text) {
		// The result is inserted literally later, so a quote is written as \" in the generated
		// Java code.
		String result = text.replace("\"", "\\\"");
		result = result.replace('\r', ' ');
		// Each newline closes the current string literal and opens a new one on the next line, so
		// "a\nb" becomes "a\\n" + then a line break and "b" inside the generated source; carriage
		// returns are first turned into spaces so CRLF text yields one break per line.
		result = result.replace("\n", "\\n\" + \n\"");
		return result;
	}
	
	/**
	 * Load the Java code template
	 * @return String to the Java code template
	 */
	private String loadResource() {
		// The jdmpview variant and the raw variant use different templates; a missing template is
		// replaced by an error text so a file is still written.
		String template = commandPage.extendFromJdmpview() ? "NewDTFJPlugin.txt" : "NewDTFJPlugin_Raw.txt";
		
		InputStream stream = getClass().getResourceAsStream("/data/templates/"+template);
		if (stream == null) {
			stream = new ByteArrayInputStream(MessageTypeWizard.DTFJ_ERROR_TEMPLATE.getMessage().getBytes());
		}
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader in = new BufferedReader(reader);
		StringBuilder contents = new StringBuilder();
		String line = null;
		try {
			while ((line = in.readLine()) != null) {
				// Lines are rejoined with "\n" whatever the template's own line endings were.
				contents.append(line);
				contents.append("\n");
			}
			in.close();
		} catch (IOException e) {
			// return contents anyway
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// return contents anyway
				}
			}
		}
		return contents.toString();
	}
	
	/**
	 * Create the Java code file
	 * @param container Project
	 * @param folder Java code folder
	 * @param contents Java code
	 * @return IFile reference to the created file
	 * @throws CoreException
	 */
	private IFile createFile(IContainer container, IPath folder, String contents) throws CoreException {
		final IFile file = container.getProject().getFile(folder);
		final InputStream stream = new ByteArrayInputStream(contents.getBytes());
		
		try {
			if (file.exists()) {
				// The overwrite question needs the UI thread, so it runs synchronously and the
				// stream is closed only after the dialog has returned and any overwrite has
				// finished.
				Display.getDefault().syncExec(new Runnable() {
					Shell shell = Display.getDefault().getActiveShell();
					public void run() {
						boolean overwrite = MessageDialog.openQuestion(shell, 
								MessageTypeWizard.DTFJ_EXTENSION_EXISTS.getMessage(), 
								MessageTypeWizard.DTFJ_EXTENSION_OVERWRITE.getMessage());
						if (overwrite) {
							try {
								file.setContents(stream, true, true, null);
							} catch (CoreException e) {
								MessageDialog.openError(shell, MessageTypeWizard.ERROR_DTFJ_EXTENSION_CREATE.getMessage(), e.getMessage());
							}
						}
					}
				});
			} else {
				file.create(stream, true, null);
			}
			stream.close();
		} catch (IOException e) {
			return null;
		}
		return file;
	}
	
	/**
	 * Throw a CoreException with the given message
	 */
	private void throwCoreException(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, MessageTypeWizard.DTFJ_EXTENSION_NEW.getMessage(), IStatus.OK, message, null);
		throw new CoreException(status);
	}
	
	/**
	 * Open the Java code for editing
	 * @param file IFile reference to the Java code
	 * @throws CoreException
	 */
	private void openForEditing(final IFile file) throws CoreException {
		getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				IWorkbenchPage page =
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {
					// Do nothing (the file will not be opened)
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The command page reads the package and project from the project page, so the link is set
		// here before any page is shown.
		projectPage.setSelection(selection);
		
		// Provide a reference to the project page
		commandPage.setNewTypePage(projectPage);
		
		bench = workbench;
	}
}
