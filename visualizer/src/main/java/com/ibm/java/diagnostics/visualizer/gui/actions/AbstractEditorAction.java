/*
 * Base class for actions that open a chosen log file in an editor. It turns a File into a
 * path-based editor input, names the tabbed visualizer editor as the target, and can close the
 * welcome page when that page is the active part. The constructor sets the action text from
 * getTitle, so a subclass's getTitle must work before the subclass's own fields are set.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.editors.text.PathEditorInput;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;

public abstract class AbstractEditorAction extends AbstractFileAction{

    protected static final String PROBLEM = Messages.getString("CompareFileAction.problem");
    protected static final String FILE_IS_NULL_MESSAGE = Messages.getString("CompareFileAction.null.file.message");
	protected static final String MULTIPAGE_EDITOR_CLASSNAME = GCAndMemoryVisualizerTabbedEditor.class.getName();
	
	private static final String WELCOME = Messages.getString("AbstractFileAction.welcome");

	
	protected AbstractEditorAction(){
		super();
		setText(getTitle());
	}

	/**
	 * The absolute path keeps the input independent of the process's working directory.
	 */
	protected IEditorInput createEditorInput(File file) {
		IPath location = new Path(file.getAbsolutePath());
		PathEditorInput input = new PathEditorInput(location);
		return input;
	}

	/*
	 * Every file opens in the tabbed editor by default
	 */
	protected String getEditorId(File file) {
		return MULTIPAGE_EDITOR_CLASSNAME ;
	}
	

	/**
	 * The intro is closed only when the active part's title matches the localised welcome text. A
	 * null page, a null part or any other active part leaves the workbench as it is.
	 */
	protected final void closeWelcomePage(IWorkbenchPage page) {
		
		if (page != null) {
			IWorkbenchPart existingPart = page.getActivePart();
			if (existingPart != null) {
				
				if (WELCOME.equals(existingPart.getTitle())) {
					try {
						IIntroPart introPart = PlatformUI.getWorkbench().getIntroManager().getIntro();
						
						PlatformUI.getWorkbench().getIntroManager().closeIntro(introPart);
					} catch (NullPointerException e) {
						// introPart can be null, even if we never do anything about it
					}
				} 
			} 
		}

		
	}

	/**
	 * This is a single-file open dialog, which subclasses may override; CompareFileAction does so
	 * to allow several files.
	 */
	@Override
	protected int getDialogStyle(){
		return SWT.OPEN;
	}
	
	protected abstract String getTitle();

	
}
