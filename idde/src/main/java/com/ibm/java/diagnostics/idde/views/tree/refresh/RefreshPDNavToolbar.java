/*
 * Brings a toolbar in line with the workspace. The refresh-project item is visible only while the
 * workspace holds at least one project. The toolbar manager is then forced to update, and UI
 * elements bound to the refresh command are asked to refresh their state.
 */
package com.ibm.java.diagnostics.idde.views.tree.refresh;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

public class RefreshPDNavToolbar implements IRefreshAction {

	private final IToolBarManager mgr;
	private final IContributionItem toolbarRefreshProject;

	public RefreshPDNavToolbar(IToolBarManager mgr, IContributionItem toolbarRefreshProject) {
		this.mgr = mgr;
		this.toolbarRefreshProject = toolbarRefreshProject;
	}

	@Override
	public void run() {
		IWorkspace ws = ResourcesPlugin.getWorkspace();
		final int projcount = ws.getRoot().getProjects().length;
		toolbarRefreshProject.setVisible(projcount > 0);
		// Passing true forces the update, so the visibility change is applied to the toolbar.
		mgr.update(true);
		ICommandService svc = (ICommandService) PlatformUI.getWorkbench().getService(ICommandService.class);
		// getService can return null, in which case the command elements are not refreshed.
		if (svc != null) {
			svc.refreshElements("com.ibm.java.diagnostics.idde.Refresh", null);
		}

	}

}
