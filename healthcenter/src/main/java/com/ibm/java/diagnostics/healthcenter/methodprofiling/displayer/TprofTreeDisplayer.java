/*
 * Shows tprof data as an SWT tree labelled by TprofTreeDataLabelProvider, with no sorter
 * installed. initialiseTree runs the superclass setup, then adds tprof hover text, an Enter key
 * that toggles expansion of the selected items, and a context menu. The context menu offers copy
 * through TprofTreeCopyAction, plus expand-all and collapse-all. postInitialDisplayInitialise
 * refreshes and then expands to EXPAND_DEPTH. The tree field must be set before createContextMenu
 * runs, because the menu and the copy action attach to it.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TprofTreeCopyAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeCollapseAllAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeDataDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeExpandAllAction;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;
import com.ibm.java.diagnostics.healthcenter.gui.actions.text.FocusHandlerAction;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IHandler;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.menus.CommandContributionItem;
import org.eclipse.ui.menus.CommandContributionItemParameter;

public class TprofTreeDisplayer extends TreeDataDisplayer {
	
	private static final String CMD_EXPANDALL_ID = "com.ibm.java.diagnostics.core.commands.ExpandAll";
	private static final String CMD_COLLAPSEALL_ID = "com.ibm.java.diagnostics.core.commands.CollapseAll";
	/**
	 * Level passed to expandToLevel once the first display is done.
	 */
	private static final int EXPAND_DEPTH = 4;
	
	/**
	 * Taken from the viewer in initialiseTree and null until then.
	 */
	protected Tree tree;
	
	/**
	 * View site set through setViewSite and null before that call.
	 */
	private IViewSite site = null;
	
	public TprofTreeDisplayer() {
		super(false);
	}
	
	/**
	 * Only the label provider is set here, so rows keep whatever order the viewer otherwise gives
	 * them.
	 */
	protected void setLabelProvider(List<Data> fieldsToDisplayProperties) {
		treeViewer.setLabelProvider(new TprofTreeDataLabelProvider(fieldsToDisplayProperties));
	}
	
	@Override
	protected void initialiseTree() {
		// treeViewer is read right after this call, so the superclass setup has to come first.
		super.initialiseTree();
		// The same listener handles the Dispose, KeyDown, MouseMove and MouseHover events.
		TreeViewerHoverListener treeListener=new TprofTreeViewerHoverListener(this.treeViewer);
		
		tree = treeViewer.getTree();
		tree.addListener(SWT.Dispose, treeListener);
		tree.addListener(SWT.KeyDown, treeListener);
		tree.addListener(SWT.MouseMove, treeListener);
		tree.addListener(SWT.MouseHover, treeListener);
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// On Enter, every selected item switches between expanded and collapsed, and then
				// the viewer refreshes with label updates.
				if (event.keyCode == SWT.CR) {
					TreeItem[] selection = tree.getSelection();
					for (TreeItem item : selection) {
						item.setExpanded(!item.getExpanded());
					}
					refresh();
				}
			}
		});
			
		// Called only once tree holds the viewer's widget, which the menu and the copy action
		// need.
		createContextMenu();
	}
	
	public void refresh() {
		// Skips the refresh while no viewer exists. Passing true makes existing elements update
		// their labels too.
		if(treeViewer!=null){
			treeViewer.refresh(true);
		}
	}
	
	protected void postInitialDisplayInitialise() {
		if(treeViewer!=null){
			// Content is refreshed before expansion, so the new levels show current data.
			treeViewer.refresh();
			treeViewer.expandToLevel(EXPAND_DEPTH);
		}
	}
	
	public Tree getTree() {
		// Returns the viewer's tree directly, not the cached field.
		return treeViewer.getTree();
	}

	/**
	 * Right-click menu order is copy, a separator, then expand-all and collapse-all, all bound to
	 * this displayer.
	 */
	private void createContextMenu() {
		MenuManager menuManager = new MenuManager();

		FocusHandlerAction copyaction = new FocusHandlerAction();
		TprofTreeCopyAction treeAction = new TprofTreeCopyAction(this);
		copyaction.setImageDescriptor(getIcon("copy.gif"));
	
		copyaction.hookAction(treeAction, tree);
		copyaction.setText(Messages.getString("TprofTreeDisplayer.menu.copy"));
		menuManager.add(copyaction);

		menuManager.add(new Separator());
		
		TreeExpandAllAction expandAll = new TreeExpandAllAction(this);
		expandAll.setImageDescriptor(getIcon("expand_all.gif"));
		menuManager.add(expandAll);

		TreeCollapseAllAction collapseAll = new TreeCollapseAllAction(this);
		collapseAll.setImageDescriptor(getIcon("collapse_all.gif"));
		menuManager.add(collapseAll);

		// Creates the menu for the tree and installs it as the tree's menu.
		Menu menu = menuManager.createContextMenu(tree);
		tree.setMenu(menu);
	}

	private void createCommands() {
		ICommandService svc = site.getService(ICommandService.class);
		if (svc != null) {
			IHandlerService handlerService = site.getService(IHandlerService.class);

			IHandler handler = new TreeExpandAllAction(this);
			Command command = svc.getCommand(CMD_EXPANDALL_ID);
			command.setHandler(handler);
			handlerService.activateHandler(CMD_EXPANDALL_ID, handler);

			handler = new TreeCollapseAllAction(this);
			command = svc.getCommand(CMD_COLLAPSEALL_ID);
			command.setHandler(handler);
			handlerService.activateHandler(CMD_COLLAPSEALL_ID, handler);

		}
	}

	private void createToolbar() {
		IToolBarManager mgr = site.getActionBars().getToolBarManager();

		IContributionItem contrib;
		CommandContributionItemParameter params = new CommandContributionItemParameter(PlatformUI.getWorkbench(), CMD_EXPANDALL_ID,
				CMD_EXPANDALL_ID, 0);
		params.icon = getIcon("expand_all.gif");
		params.tooltip = Messages.getString("TprofTreeView.toolbar.expandAll");
		params.label = params.tooltip;
		params.visibleEnabled = true;
		contrib = new CommandContributionItem(params);
		mgr.add(contrib);

		params = new CommandContributionItemParameter(PlatformUI.getWorkbench(), CMD_COLLAPSEALL_ID, CMD_COLLAPSEALL_ID,
				0);
		params.icon = getIcon("collapse_all.gif");
		params.tooltip = Messages.getString("TprofTreeView.toolbar.collapseAll");
		params.label = params.tooltip;
		params.visibleEnabled = true;
		contrib = new CommandContributionItem(params);
		mgr.add(contrib);

		mgr.update(true);
		site.getActionBars().updateActionBars();
	}

	/**
	 * Builds a platform URL into the gui plug-in's icons folder. On a malformed URL it returns
	 * null, and that null reaches the action's image.
	 */
	private ImageDescriptor getIcon(String name) {
		try {
			URL iconUrl = new URL("platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/" + name);
			return ImageDescriptor.createFromURL(iconUrl);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	/**
	 * Overwrites any previous site, null included.
	 */
	public void setViewSite(IViewSite site) {
		this.site=site;		
	}

}
