/*
 * Pull-down workbench action whose menu lists one action per configuration element of every
 * extension in a registry chosen by the subclass. The subclass also turns each element into an
 * action. The menu is rebuilt on each getMenu call, and the created actions are recorded in a
 * fresh WeakHashSet. Running the action does nothing; init and dispose only hold and release the
 * window.
 */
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

public abstract class ExtensionMenu extends Action implements IWorkbenchWindowPulldownDelegate2 {

	protected Set<Action> items;
	protected IWorkbenchWindow window;
	
	/*
	 * Actions created for configuration elements, held weakly.
	 */
	protected static final Map<IConfigurationElement, Action> actions = new WeakHashMap<IConfigurationElement, Action>();
	
	protected ExtensionMenu() {
			
	}	

	@Override
	public Menu getMenu(Menu parent) {
		// A new set per call, so only actions from the latest menu are recorded.
		items = new WeakHashSet<Action>();
		Menu menu = new Menu(parent);
		
		// get extensions
		HealthCenterExtensionRegistry registry = getRegistry();
		IExtension[] extensions = registry.getExtensions();
		if (extensions != null) {
			// Not reset per extension, so extension A with two elements and extension B with one
			// land at positions 0, 1 and 2.
			int count = 0;
			for (int i = 0; i < extensions.length; i++) {
				IExtension extension = extensions[i];
	
				// get configuration elements for the extension
				IConfigurationElement[] elements = extension.getConfigurationElements();
	
				// iterate on elements
				for (int j = 0; j < elements.length; j++) {
					IConfigurationElement element = elements[j];
					
					// The running item count is used as the insert position.
					// Each element is filled after the items already added.
					addAction(menu, count, element);
					
					count++;
				}
			}		
			return menu;
		}
		return menu;		
	}
	
	/**
	 * Fills the item into the SWT menu at index i, then records the action.
	 */
	protected void addAction(Menu parent, int i, IConfigurationElement element) {
		Action action = constructAction(element);
		ActionContributionItem item = new ActionContributionItem(action);
		item.fill(parent, i);
		items.add(action);
	}
	
	/**
	 * No menu is supplied when asked with a Control parent.
	 */
	@Override
	public Menu getMenu(Control parent) {	
		return null;
	}

	@Override
	public void run() {
	
	}

	@Override
	public void run(IAction action) {
		run();
	}

	@Override
	public void dispose() {		
		this.window = null;
	}

	@Override
	public void init(IWorkbenchWindow window) {		
		this.window = window;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {	
		
	}
	
	//supplied by the implementations
	protected abstract Action constructAction(IConfigurationElement element);
	protected abstract HealthCenterExtensionRegistry getRegistry();

}
