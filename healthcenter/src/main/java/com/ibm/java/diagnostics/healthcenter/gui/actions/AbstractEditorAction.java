/*
 * Base for file actions whose dialog is a save dialog. The action is labelled with the initial
 * file path when one is given, and otherwise with the subclass title. It also offers a helper that
 * closes the welcome intro when that intro is the active part.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroPart;

@SuppressWarnings("restriction")
public abstract class AbstractEditorAction extends AbstractFileAction {
	
	protected static final String FILE_IS_NULL_MESSAGE = Messages.getString("CompareFileAction.null.file.message"); //$NON-NLS-1$
	
	/**
	 * Localized text that is compared with the active part's title to recognise the welcome page.
	 */
	private static final String WELCOME = Messages.getString("AbstractFileAction.welcome");	
	
	protected AbstractEditorAction () {
		setText (getTitle());
	}
	
	protected AbstractEditorAction (String initialFile) {
		super (initialFile);
		if (initialFile != null) {
			setText (initialFile);
		} else {
			setText (getTitle());
		}
	}
	
	protected AbstractEditorAction (TreeViewer viewer) {
		super (viewer);	
		setText (getTitle());
	}
	
	protected abstract String getTitle();
	
	protected final void closeWelcomePage(IWorkbenchPage page) {
		if (page != null) {
			//close any open welcome pages (external or internal)
			IWorkbenchPart part = page.getActivePart();
			if (part != null) {
				// The intro is closed only when the active part's title matches the welcome text;
				// any other active part is left alone.
				if (WELCOME.equals(part.getTitle())) {
					//this is in a try block because an NPE is sometimes thrown here
					try {
						IIntroPart intro = PlatformUI.getWorkbench()
								.getIntroManager().getIntro();
						PlatformUI.getWorkbench().getIntroManager()
								.closeIntro(intro);
					} catch (NullPointerException ignored) { }
				}
			}
		}
	}
	
	@Override
	protected int getDialogStyle() {
		return SWT.SAVE;
	}
}
