package com.ibm.java.diagnostics.idde;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.IDDEFileEditorInput;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog;
import com.ibm.java.diagnostics.idde.messages.MessageTypeEditor;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.messages.MessageTypeWizard;
import com.ibm.java.diagnostics.idde.views.pdnavigator.ConnectionNode;
import com.ibm.java.diagnostics.idde.views.pdnavigator.InvestigationLogNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.WorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.IViewDescriptor;
import org.osgi.framework.Bundle;

/**
 * A class containing handy helper methods that can be used to perform commonly
 * used actions during plugin development
 * 
 * 
 */
public class PluginUtils {

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	/**
	 * Creates the JavaScript console view from its registered descriptor
	 */
	public static IViewPart openConsoleView() {
		IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry()
				.find("com.ibm.java.diagnostics.idde.views.jsconsole.JSConsoleView");
		if (desc == null) {
			getLogger().log(Level.WARNING,
					MessageTypeView.VIEW_MISSING_ID.getMessage("com.ibm.java.diagnostics.idde.views.jsconsole.JSConsoleView"));
			return null;
		}
		try {
			return desc.createView();
		} catch (CoreException e) {
			getLogger().log(Level.WARNING, MessageTypeView.VIEW_FAILURE_NOID.getMessage(), e);
			return null;
		}
	}

	/**
	 * Opens the file in the investigation log editor, then moves the cursor to -1 so the editor
	 * can position it itself; any other part type is returned unchanged.
	 */
	public static IEditorPart openFileInIDDE(IFile file) {
		IEditorPart part = null;
		part = PluginUtils.openEditor("com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog", file);
		if (part instanceof InvestigationLog) {
			((InvestigationLog) part).setCursorPosition(-1);
		}
		return part;
	}

	/**
	 * Same as the IFile variant but takes a prepared input, so no existence check happens here.
	 */
	public static IEditorPart openFileInIDDE(IDDEFileEditorInput input) {
		IEditorPart part = null;
		part = PluginUtils.openEditor("com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog", input);
		if (part instanceof InvestigationLog) {
			((InvestigationLog) part).setCursorPosition(-1);
		}
		return part;
	}

	/**
	 * Open the editor with the given id on the specified file
	 * 
	 * @param id
	 * @param file
	 */
	public static IEditorPart openEditor(String id, IFile file) {
		// An unknown editor id is logged and yields null before any page is touched.
		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor(id);
		if (desc == null) {
			getLogger().log(Level.WARNING, MessageTypeEditor.EDITOR_MISSING_ID.getMessage(id));
			return null;
		}
		IWorkbenchPage page = null;
		try {
			// Without an active page a new one is opened on the active window, which itself must
			// not be null or the catch below runs.
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page == null) {
				page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().openPage(null);
			}
			// A missing file returns null silently, without logging or a dialog.
			if (!file.exists())
				return null;
			IEditorInput in = new FileEditorInput(file);
			IEditorPart part = page.openEditor(in, id);
			return part;
		} catch (Exception e) {
			getLogger().log(Level.WARNING, MessageTypeEditor.EDITOR_FAILURE.getMessage(id), e);
			// On failure a warning is shown and the page stays open. The warning reads the cause's
			// message, or the exception's own message when there is no cause.
			if (page != null) {
				showWarning(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Allow the user to specify their own editor input. This might be useful if
	 * we also want to specify some extra parameters for how to open a file.
	 * 
	 * @param id
	 * @param in
	 */
	public static IEditorPart openEditor(String id, IDDEFileEditorInput in) {
		// Unlike the IFile overload there is no existence check; the input decides what gets
		// opened.
		IEditorDescriptor desc = PlatformUI.getWorkbench().getEditorRegistry().findEditor(id);
		if (desc == null) {
			getLogger().log(Level.WARNING, MessageTypeEditor.EDITOR_MISSING_ID.getMessage(id));
			return null;
		}
		IWorkbenchPage page = null;
		try {
			page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page == null) {
				page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().openPage(null);
			}
			IEditorPart part = page.openEditor(in, id);
			return part;
		} catch (Exception e) {
			getLogger().log(Level.WARNING, MessageTypeEditor.EDITOR_FAILURE.getMessage(id), e);
			// The failure path is the same as in the IFile overload, including reading the
			// exception's cause when present.
			if (page != null) {
				showWarning(e.getMessage(), e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Returns null when there is no window, no page, or the active editor is not a text editor.
	 */
	public static ITextEditor getCurrentTextEditor() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return null;
		IEditorPart part = page.getActiveEditor();
		if (part instanceof ITextEditor) {
			return (ITextEditor) part;
		}
		return null;
	}

	/**
	 * This method will show the view which is associated with the viewID
	 * passed. If the view is all ready displayed then this method will just
	 * bring it to the front. If the view could not be found then this method
	 * will return a null IViewPart
	 */
	public static IViewPart openView(String viewID) {
		IViewPart part = null;
		try {
			// Only PartInitException is caught; a missing window or page throws
			// NullPointerException to the caller.
			part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(viewID);
		} catch (PartInitException e) {
			getLogger().log(Level.WARNING, MessageTypeView.VIEW_FAILURE.getMessage(viewID), e);
		}
		return part;
	}

	/**
	 * Returns a reference to the core IDDE messages logger.
	 * 
	 * @return The instance of the core IDDE messages logger
	 */
	private static Logger getLogger() {
		return LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	}

	/**
	 * Converts the resource to a file
	 * 
	 * @param ifile
	 */
	public static File resolveToFile(IFile ifile) {
		// Resolves the workspace-relative full path against the workspace root location, so the
		// first segment of the path is the project name, e.g. /proj/a.txt becomes
		// <root>/proj/a.txt.
		File root = ifile.getProject().getWorkspace().getRoot().getLocation().toFile();
		return new File(root, ifile.getFullPath().toOSString());
	}

	public static void hookContextMenu(WorkbenchPart site, String menuID, Viewer viewer, final ArrayList<Action> actions) {
		MenuManager menuMgr = new MenuManager(menuID);
		// The menu is emptied before each showing and rebuilt from the action list, so changes to
		// the list appear the next time the menu opens.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager, actions);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site lets contributions target this menu, and they land at the
		// "additions" separator.
		site.getSite().registerContextMenu(menuMgr, viewer);
	}

	public static void fillContextMenu(IMenuManager manager, ArrayList<Action> actions) {
		for (Action action : actions) {
			manager.add(action);
		}
		// This separator is the slot where contributed actions appear after the local ones.
		manager.add(new Separator("additions"));
	}

	/**
	 * Show a dialog box with the supplied title and information. An
	 * information icon is used on this dialog
	 * 
	 * @param title
	 * @param message
	 */
	public static void showInformation(String title, String message) {
		showMessage(2, title, message);
	}

	/**
	 * Show a dialog box with the supplied title and warning. A warning icon
	 * will be used on this dialog
	 * 
	 * @param title
	 * @param message
	 */
	public static void showWarning(String title, String message) {
		showMessage(4, title, message);
	}

	/**
	 * Show a dialog box with the supplied title and information with the
	 * specified parent shell. An information icon is used on this dialog
	 * 
	 * @param title
	 * @param message
	 */
	public static void showInformation(String title, String message, Shell shell) {
		showMessage(2, title, message, shell);
	}

	/**
	 * Show a dialog box with the supplied title and warning with the specified
	 * parent shell. A warning icon will be used on this dialog
	 * 
	 * @param title
	 * @param message
	 */
	public static void showWarning(String title, String message, Shell shell) {
		showMessage(4, title, message, shell);
	}

	public static void showMessage(int kind, final String title, final String message) {
		showMessage(kind, title, message, null);
	}

	/**
	 * Kind 4 shows a warning and any other value shows information. The dialog is queued
	 * asynchronously on the UI thread, so this returns before the user sees it.
	 */
	private static void showMessage(final int kind, final String title, final String message, final Shell shell) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				Shell s = shell == null ? getShell() : shell;
				switch (kind) {
				case 4:
					MessageDialog.openWarning(s, title, message);
					break;
				case 2:
				default:
					MessageDialog.openInformation(s, title, message);
					break;
				}
			}
		});
	}

	/**
	 * Show a question dialog with the supplied title and message and return
	 * whether the user answered yes
	 * 
	 * @param title
	 * @param message
	 */
	public static boolean showQuestionInformation(String title, String message) {
		return showQuestion(2, title, message, null);
	}

	/**
	 * Show a question dialog with the supplied title and message and return
	 * whether the user answered yes
	 * 
	 * @param title
	 * @param message
	 */
	public static boolean showQuestionInformation(String title, String message, Shell shell) {
		return showQuestion(2, title, message, shell);
	}

	/**
	 * Show a question dialog with the supplied title and message and return
	 * whether the user answered yes
	 * 
	 * @param title
	 * @param message
	 */
	public static boolean showQuestionWarning(String title, String message) {
		return showQuestion(4, title, message, null);
	}

	/**
	 * Show a question dialog with the supplied title and message and return
	 * whether the user answered yes
	 * 
	 * @param title
	 * @param message
	 */
	public static boolean showQuestionWarning(String title, String message, Shell shell) {
		return showQuestion(4, title, message, shell);
	}

	/**
	 * Internal class for showing a question dialog and returning the answer to
	 * the calling method
	 * 
	 *
	 */
	private static class QuestionRunner implements Runnable {
		private boolean result = false;
		private final int kind;
		private final String title;
		private final String message;
		private final Shell shell;

		public QuestionRunner(int kind, String title, String message, Shell shell) {
			super();
			this.kind = kind;
			this.title = title;
			this.message = message;
			this.shell = shell;
		}

		@Override
		public void run() {
			// Both branches open the same question dialog, so kind has no effect on the outcome.
			Shell s = shell == null ? getShell() : shell;
			switch (kind) {
			case 4:
				result = MessageDialog.openQuestion(s, title, message);
				break;
			case 2:
			default:
				result = MessageDialog.openQuestion(s, title, message);
				break;
			}
		}

		public boolean getResult() {
			return result;
		}
	}

	public static boolean showQuestion(final int kind, final String title, final String message) {
		return showQuestion(kind, title, message, null);
	}

	/**
	 * syncExec blocks until the dialog closes, which is why the answer can be read right after it
	 * returns.
	 */
	private static boolean showQuestion(final int kind, final String title, final String message, final Shell shell) {
		QuestionRunner runner = new QuestionRunner(kind, title, message, shell);
		Display.getDefault().syncExec(runner);
		return runner.getResult();
	}

	/**
	 * Returns the active shell, or the first shell of the display if none is
	 * active
	 * 
	 * @return the shell, or null if the display has no shells
	 */
	public static Shell getShell() {
		// Off the UI thread Display.getCurrent() is null, so the default display is used instead.
		Display display = (Display.getCurrent() == null) ? Display.getDefault() : Display.getCurrent();
		Shell shell = display.getActiveShell();
		if (shell == null) {
			// Falls back to the first shell, or null when the display has none; dialogs then open
			// without a parent.
			if (display.getShells().length != 0) {
				return display.getShells()[0];
			} else {
				return null;
			}
		} else {
			return display.getActiveShell();
		}
	}

	public static String showInputDialog(String title, String message, String defaultValue) {
		InputDialog dialog = new InputDialog(getShell(), title, message, defaultValue, null);
		dialog.open();

		// Returns null on cancel, so callers can tell it apart from an empty string that was
		// entered.
		if (dialog.getReturnCode() == Window.CANCEL) {
			return null;
		}
		return dialog.getValue();
	}

	public static int openWizard(Class<? extends Wizard> clazz, Object selection) {
		try {
			IWorkbench workbench = PlatformUI.getWorkbench();
			Wizard wizard = clazz.newInstance();
			if (wizard instanceof IWorkbenchWizard) {
				// A null selection becomes an empty selection, so init never receives null.
				IStructuredSelection sel = selection == null ? new EmptySelection() : new StructuredSelection(selection);
				((IWorkbenchWizard) wizard).init(workbench, sel);
			}
			WizardDialog dialog = new WizardDialog(PluginUtils.getShell(), wizard);
			// Blocking open means the return value is the dialog's final code, e.g. OK or CANCEL.
			dialog.setBlockOnOpen(true);
			dialog.setHelpAvailable(false);
			dialog.create();
			int created = dialog.open();
			return created;
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeWizard.WIZARD_FAILURE_NOID.getMessage(), e);
			showWarning(MessageTypeWizard.WIZARD_FAILURE_NOID.getMessage(), MessageTypeWizard.WIZARD_FAILURE_REASON.getMessage(clazz.getName(), e.getMessage()));
			// Any failure, including instantiation of a class without a public no-arg constructor,
			// is reported as CANCEL_ID.
			return IDialogConstants.CANCEL_ID;
		}
	}

	@SuppressWarnings("unchecked")
	public static int openWizard(String classname, Object selection) {

		try {
			Class<?> inputClass = Class.forName(classname);
			// A class that is not a Wizard is refused quietly as CANCEL_ID, with no log or dialog.
			if (!Wizard.class.isAssignableFrom(inputClass))
				return IDialogConstants.CANCEL_ID;
			return openWizard((Class<Wizard>) inputClass, selection);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to open wizard", e);
			PluginUtils.showWarning("Failed to open wizard", "Failed to open the wizard " + classname + " due to " + e.getMessage());
			return IDialogConstants.CANCEL_ID;
		}

	}

	/**
	 * Empty selection used only when the wizard is given no selection.
	 */
	private static class EmptySelection implements IStructuredSelection {

		@Override
		public boolean isEmpty() {
			return true;
		}

		@Override
		public Object getFirstElement() {
			return null;
		}

		@SuppressWarnings("rawtypes")
		@Override
		public Iterator iterator() {
			return Collections.EMPTY_LIST.iterator();
		}

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Object[] toArray() {
			return new Object[0];
		}

		@SuppressWarnings("rawtypes")
		@Override
		public List toList() {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Look for the internal version of the IDDE plugin from IUO
	 * 
	 * @return True if the IUO IDDE plugin is installed, False otherwise
	 */
	public static boolean isIBMIUOInstalled() {
		Bundle bundle = Platform.getBundle("com.ibm.java.diagnostics.idde.internal");
		if (bundle != null) {
			return true;
		}
		return false;
	}

	/**
	 * Prefix the folder's path to the given system property, unless the
	 * property already contains it
	 *
	 * @param name
	 * @param folder
	 */
	public static void prefixPathToSysProp(final String name, final File folder) {
		String search = System.getProperty(name);
		if (search == null) {
			System.setProperty(name, folder.getAbsolutePath());
		} else {
			// A substring match counts as present, so a folder whose path is a prefix of one
			// already listed is not added.
			if (!search.contains(folder.getAbsolutePath())) {
				System.setProperty(name, folder.getAbsolutePath() + File.pathSeparator + search);
			}
		}

	}

	/**
	 * Remove a known path from the given system property
	 *
	 * @param name
	 * @param folder
	 */
	public static void removePathFromSysProp(final String name, final File folder) {
		String search = System.getProperty(name);
		if (search == null) {
			return;
		}
		// Only matches the folder followed by a path separator, so an entry at the very end of the
		// list with no trailing separator is never found.
		String path = folder.getAbsolutePath() + File.pathSeparator;
		int pos = search.indexOf(path);
		if (pos != -1) {
			if (pos == 0) {
				/* is it the first path */
				search = search.substring(path.length());
				System.setProperty(name, search);
			} else if ((pos + path.length()) == search.length()) {
				/* is it the last path */
				search = search.substring(0, pos);
				System.setProperty(name, search);
			} else {
				/* it must be a middle path */
				search = search.substring(0, pos) + search.substring(pos + path.length());
				System.setProperty(name, search);
			}
		}
	}

	public static boolean hasUnsavedChanges(IEditorPart editor) {
		boolean changes = false;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage[] pages = window.getPages();
			for (IWorkbenchPage page : pages) {
				IEditorPart[] editors = page.getDirtyEditors();
				for (IEditorPart part : editors) {
					// Only dirty editors on pages of the active window are checked.
					if (part.equals(editor)) {
						return true;
					}
				}
			}

		}
		return changes;
	}

	public static IEditorPart getAssociatedEditor(ConnectionNode connection) {
		// frnode may be null; the overload below then returns null.
		InvestigationLogNode frnode = connection.getChild(InvestigationLogNode.class);
		return PluginUtils.getAssociatedEditor(frnode);
	}

	public static IEditorPart getAssociatedEditor(InvestigationLogNode frnode) {
		if (frnode != null && frnode.getResource() != null) {
			FileEditorInput input = new FileEditorInput((IFile) frnode.getResource());
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				IWorkbenchPage[] pages = window.getPages();
				for (IWorkbenchPage page : pages) {
					IEditorPart part = page.findEditor(input);
					if (part != null) {
						return part;
					}
				}
			}
		}
		return null;
	}

	public static boolean hasUnsavedChanges() {
		boolean changes = false;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage[] pages = window.getPages();
			for (IWorkbenchPage page : pages) {
				IEditorPart[] editors = page.getDirtyEditors();
				// Any dirty editor on any page of the active window counts, whatever its type.
				if (editors != null && editors.length > 0) {
					changes = true;
				}
			}
		}
		return changes;
	}

	public static boolean hasOpenEditors() {
		boolean changes = false;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage[] pages = window.getPages();
			for (IWorkbenchPage page : pages) {
				IEditorReference[] editors = page.getEditorReferences();
				if (editors != null) {
					for (IEditorReference iER : editors) {
						// Counts only investigation log editors; the loop keeps scanning after a
						// match, which does not change the result.
						if (iER.getId().equals("com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog")) {
							/*
							 * This is the type of editor we are looking for
							 */
							changes = true;
						}
					}
				}
			}
		}
		return changes;
	}

	/**
	 * Get an IProject object for the given name. If the project does not exist
	 * null will be returned
	 * 
	 * @param name
	 */
	public static IProject getProject(String name) {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		IProject[] projects = ws.getRoot().getProjects();
		for (IProject project : projects) {
			// Project names are matched case-insensitively, and the first match wins.
			if (project.getName().equalsIgnoreCase(name)) {
				return project;
			}
		}
		return null;
	}
}
