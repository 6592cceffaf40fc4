package com.ibm.java.diagnostics.healthcenter.gui.menus;

import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;
import com.ibm.java.diagnostics.healthcenter.impl.extensions.HealthCenterExtensionRegistry;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

/**
 *
 * Abstract class for methods that need to be implemented for extension
 * points
 *
 */
public abstract class ExtensionMenu extends Action implements IWorkbenchWindowPulldownDelegate2 {

	protected Set<Action> items;
	protected IWorkbenchWindow window;

	/**
	 * Shared by all subclasses and keyed weakly, so entries go once their configuration element is
	 * no longer referenced.
	 */
	protected static final Map<IConfigurationElement, Action> actions = new WeakHashMap<IConfigurationElement, Action>();

	protected ExtensionMenu() {
		super();
	}

	/**
	 * Retrieve the extensions defined through the Health Center extensions extension point, and create a menu action for each one.
	 *
	 * @param parent
	 * @return the menu holding the extension actions
	 */
	public Menu getMenu(Menu parent) {
		// A new weak set on each call, so only actions from the latest menu are tracked and
		// actions no longer referenced can be collected.
		items = new WeakHashSet<Action>();
		Menu menu = new Menu(parent);
		HealthCenterExtensionRegistry registry = getRegistry();
		IExtension[] extensions = registry.getExtensions();
		if (extensions != null) {
			int count = 0;
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					// The running item count is used as the insert position, so each element is
					// filled after the items already added.
					addAction(menu, count, element);
					count++;
				}
			}
			// The same menu is returned whether or not any extensions exist.
			return menu;
		}
		return menu;
	}

	protected void addAction(Menu menu, int i, IConfigurationElement element) {
		Action action = constructAction(element);

		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(menu, i);
		items.add(action);
	}

	/**
	 * No menu is provided for a Control parent.
	 */
	public Menu getMenu(Control parent) {
		return null;
	}

	@Override
	public void run() {
	}

	public void run(IAction action) {
		run();
	}

	public void dispose() {
		this.window = null;
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * Subclasses build the action for a single configuration element.
	 */
	protected abstract Action constructAction(IConfigurationElement element);

	/**
	 * Subclasses choose which extension registry supplies the menu entries.
	 */
	protected abstract HealthCenterExtensionRegistry getRegistry();


}
