package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.IMenuManager;

/**
 * Intermediate class that adds additional support for PDNavigator items
 *
 */
public abstract class PDNavigatorTreeObject extends TreeObject implements INodeActions {

	/**
	 * One logger shared by all navigator leaf nodes.
	 */
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PD_NAVIGATOR);

	/**
	 * Every action hook is a no-op by default; subclasses override only the events they handle, so
	 * unhandled clicks, expansions and menus do nothing.
	 */
	public PDNavigatorTreeObject() { }
	public PDNavigatorTreeObject(String name) {
		super(name);
	}

	/**
	 * Overridden in node subclasses to fire appropriate action for a double
	 * click event on the node
	 */
	@Override
	public void dblClick(IJobChangeListener views) { }
	
	/**
	 * Overridden in node subclasses to fire appropriate action for an expansion
	 * event on the node
	 */
	@Override
	public void nodeExpanded(IJobChangeListener listener) { }
	
	/**
	 * Overridden in node subclasses to refresh menu on a visibility
	 * event on the node
	 */
	@Override
	public void addMenuOptions(IMenuManager manager) { }
	
	/**
	 * Overridden in node subclasses to fire appropriate action for a collapsing
	 * event on the node
	 */
	@Override
	public void nodeCollapsed(IJobChangeListener listener) { }
}
