package com.ibm.java.diagnostics.idde.wizards;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * An IDDE base class for basic Wizards that create projects, directories, and files.
 */
public abstract class IDDEWizard extends Wizard implements INewWizard {
	protected ISelection selection;
	protected IWorkbench bench;
		
	/**
	 * Constructor.
	 */
	public IDDEWizard() {
		super();
		setNeedsProgressMonitor(true);
	}
	
	/**
	 * Create a file
	 * @param container project containing the file to create
	 * @param folder folder to create the file in
	 * @param contents contents to write to the file
	 * @return The file that was created
	 */
	public IFile createFile(IContainer container, IPath folder, final String contents)
	throws CoreException {
		// The folder path is resolved against the project, not the given container, so it must be
		// project relative.
		final IFile file = container.getProject().getFile(folder);
		final InputStream stream;
		
		try {
			// getBytes uses the platform default charset.
			stream = new ByteArrayInputStream(contents.getBytes());
			
			if(file.exists()){
				// Overwrite confirmation needs the UI thread; syncExec blocks this thread until
				// the user answers, so the stream is still open when setContents reads it.
				Display.getDefault().syncExec(new Runnable(){

					Shell shell = Display.getDefault().getActiveShell();
					@Override
					public void run() {
						boolean overwrite = MessageDialog.openQuestion(shell, 
								MessageTypeWizard.ERROR_EXT_EXISTS.getMessage(), 
								MessageTypeWizard.EXT_CONFIRM_OVERWRITE.getMessage());
						// If the user declines, the existing file is left as is but is still
						// returned below.
						if(overwrite){
							try {
								file.setContents(stream, true, true, null);
							} catch (CoreException e) {
								MessageDialog.openError(shell, MessageTypeWizard.ERROR_EXT_CREATE.getMessage(), e.getMessage());								
							}
						}						
					}					
				});
			} else {			
				file.create(stream, true, null);
			}
			
			// An IOException from close makes the method return null even though the file was
			// already written.
			stream.close();
		} catch (IOException e) { return null; }
		
		return file;		
	}
	
	/**
	 * Create a folder
	 * @param container project containing the folder to create
	 * @param path path to the folder to create
	 * @return The folder that was created
	 */
	public IPath createFolder(IContainer container, String path) throws CoreException {
		IPath packagePath = new Path(path);
		return createFolder(container, packagePath);
	}

	/**
	 * Create a folder, dropping a leading project name segment from the path
	 * @param container project containing the folder to create
	 * @param folderPath path to the folder to create
	 * @return The project relative path of the folder
	 * @throws CoreException
	 */
	public IPath createFolder(IContainer container, IPath folderPath) throws CoreException {
		// A path that starts with the project name is treated as workspace relative and its first
		// segment is dropped, e.g. "/proj/src/a" in project "proj" becomes "src/a".
		if (folderPath.segment(0).equals(container.getProject().getName()))
			folderPath = folderPath.removeFirstSegments(1);
		
		if (!container.exists(folderPath)) {
			IFile relativeFile = container.getProject().getFile(folderPath);
			// The directories are made directly on disk, so the workspace must be refreshed
			// afterwards or it will not see them.
			File absoluteFile = PluginUtils.resolveToFile(relativeFile);
			absoluteFile.mkdirs();
			
			container.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		}
		return folderPath;
	}

	/**
	 * Create a folder based on a fully qualified classname
	 * @param container project a folder is to be created in
	 * @param fullClassName fully qualified classname
	 * @return The path of the Java file within the created folder
	 */
	public IPath createFolder(IContainer container, String srcpath, String fullClassName)
	throws CoreException {
		// A name with no dot gives pos -1, so substring(0, -1) throws
		// StringIndexOutOfBoundsException; a package is required.
		int pos = fullClassName.lastIndexOf('.');
		//Getting the simple class name
		String classname = fullClassName.substring(pos + 1);
		String packageName = fullClassName.substring(0, pos);
		return createFolder(container, srcpath, packageName, classname);
	}
	
	/**
	 * Create a folder based on the package name and the simple class name
	 * @param container project a folder is to be created in
	 * @param classname simple classname
	 * @return The path of the Java file within the created folder
	 */
	public IPath createFolder(IContainer container, String srcpath, String packageName, String classname)
	throws CoreException {
		StringBuilder fullPath = new StringBuilder();
		//appending /srcpath/
		fullPath.append('/'); 
		fullPath.append(srcpath); 
		fullPath.append('/');
		
		//appending package name
		fullPath.append(packageName.replace('.', '/'));
		
		IPath packagePath = createFolder(container, fullPath.toString());
		
		//Append the Java file name
		if(classname.endsWith(".java")){ //$NON-NLS-1$
			// The ".java" suffix is added only when missing, so "Foo" and "Foo.java" both give
			// "Foo.java".
			packagePath = packagePath.append(classname);
		} else {
			packagePath = packagePath.append(classname+".java"); //$NON-NLS-1$
		}
		
		return packagePath;
	}

	/**
	 * Throw a CoreException with an error status carrying the given message.
	 */
	public void throwCoreException(String message) throws CoreException {
		IStatus status =
			new Status(IStatus.ERROR, MessageTypeWizard.WIZARD_EXT_TITLE.getMessage(), IStatus.OK, message, null);
		throw new CoreException(status);
	}

	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.bench = workbench;
	}	
	
	/**
	 * Open a file for editing
	 * @param file File to open in file
	 */
	public void openForEditing(final IFile file) throws CoreException {
		// The editor opens later on the UI thread, so this returns before the editor exists and an
		// open failure is ignored.
		getShell().getDisplay().asyncExec(new Runnable(){
			@Override
			public void run() {
				IWorkbenchPage page =
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					IDE.openEditor(page, file, true);
				} catch (PartInitException e) {}
			}
		});
	}
	
}
