/*
 * Plugin Manager view that wires a PluginContentProvider into the shared tree view and adds a
 * toolbar refresh action. The provider's first scan refreshes through RefreshRestoreState, while
 * later scans started by the refresh action use the plain refresh.
 */
package com.ibm.java.diagnostics.idde.views.plugins;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.pdnavigator.JobChangeListener;
import com.ibm.java.diagnostics.idde.views.tree.AbstractTreeView;
import com.ibm.java.diagnostics.idde.views.tree.refresh.RefreshRestoreState;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Main class for the Plugin Manager view, extends AbstractTreeView. 
 * Specific methods to this view are implemented here, with the bulk of the implementation in the abstract class.
 */
public class PluginManagerView extends AbstractTreeView {
	private PluginContentProvider provider = null;
	private Action actionRefresh = null;

	@Override
	public void registerWithServices() {
		// Does not need to do anything
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();
		// Each press replaces the provider's job listener with one that refreshes the view when
		// the scan finishes, then schedules a new scan.
		actionRefresh = new Action(MessageTypeView.MENU_REFRESH.getMessage()) {
			@Override
			public void run() {
				provider.update(new JobChangeListener() {
					@Override
					public void done(IJobChangeEvent event) {
						refresh();
					}
				});
			}
		};
		actionRefresh.setImageDescriptor(Activator.getImageDescriptor("icons/ui_repository/action_refresh.gif"));
		IToolBarManager mgr = getViewSite().getActionBars().getToolBarManager();
		mgr.add(actionRefresh);
	}

	/**
	 * Runs the refresh action directly, so createToolbar must have run first.
	 */
	public void refreshView() {
		actionRefresh.run();
	}

	@Override
	public String getViewID() {
		return "com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView";
	}

	@Override
	public LoggerFactory.loggers getLoggerID() {
		return LoggerFactory.loggers.PLUGINMGR;
	}
	
	@Override
	public TreeViewer getTreeViewer(Composite parent) {
		return new TreeViewer(parent,SWT.VIRTUAL | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
	}

	@Override
	public void setContentProvider() {
		final RefreshRestoreState action = new RefreshRestoreState(this);
		// This listener only serves scans started through inputChanged; update replaces it once
		// refresh is used.
		provider = new PluginContentProvider(new JobChangeListener() {
			@Override
			public void done(IJobChangeEvent event) {
				refresh(action);
			}
		});
		viewer.setContentProvider(provider);
	}

	@Override
	public void createMenu(MenuManager menuMgr) {
		// Does not need to do anything
	}
	
	@Override
	public void dispose() {
		// The provider is disposed first so its scan is cancelled before the view itself is torn
		// down.
		provider.dispose();
		super.dispose();
	}
}
