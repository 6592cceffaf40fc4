/*
 * Opens a workbench view whose id each subclass supplies through getViewId. init stores the
 * window, and run later takes that window's active page, so init must come first. run looks the id
 * up in the workbench view registry and does nothing if it isn't registered. A view that allows
 * multiple instances opens under a fresh secondary id; otherwise the single instance is shown. A
 * PartInitException is logged as a warning.
 */
package com.ibm.java.diagnostics.idde.actions;

import com.ibm.java.diagnostics.core.LoggerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

/**
 * An action which opens the required  Eclipse view
 */
public abstract class AbstractOpenViewAction extends Action implements IWorkbenchWindowActionDelegate {
	private IWorkbenchWindow window;
	/**
	 * Static, so one sequence is shared by every subclass: the first multi-instance open uses
	 * secondary id viewId+"0", the next viewId+"1".
	 */
	private static int counter = 0;
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	protected abstract String getViewId();

	@Override
	public void dispose() {
		// nothing to do
	}

	@Override
	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	@Override
	public void run(IAction action) {

		try {
			IWorkbenchPage activePage = window.getActivePage(); // get the active page

			IViewRegistry reg = PlatformUI.getWorkbench().getViewRegistry();
			final IViewDescriptor desc = reg.find(getViewId());

			if (desc != null) {
				if (desc.getAllowMultiple()) {
					// In case the view supports multiple instantiation bring in the new page
					activePage.showView(getViewId(), getViewId() + (counter++), IWorkbenchPage.VIEW_ACTIVATE);
				} else {
					activePage.showView(getViewId());
				}
			}
		} catch (PartInitException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// nothing to do
	}
}
