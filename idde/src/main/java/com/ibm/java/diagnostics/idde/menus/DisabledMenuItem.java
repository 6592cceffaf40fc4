package com.ibm.java.diagnostics.idde.menus;

import com.ibm.java.diagnostics.idde.Activator;

import org.eclipse.jface.action.Action;

/**
 * Class to replace the action within a menu item to add some disabled text for
 * the plugin name.
 * 
 */
public class DisabledMenuItem extends Action {

	/**
	 * Always reporting disabled means the menu renders the text greyed out and cannot be chosen;
	 * the JFace enabled flag set through setEnabled is ignored here.
	 */
	@Override
	public boolean isEnabled() {
		return false;
	}

	/**
	 * Left empty so that even a programmatic call to run has no effect.
	 */
	@Override
	public void run() {
		// do nothing when this get's clicked on
	}

	/**
	 * Private as we need initialisation in getInstance()
	 */
	private DisabledMenuItem() {
		// nothing for private instance
	}

	/**
	 * Gets a disabled menu item showing the given text
	 * 
	 * @param name
	 *            the name
	 * @return the instance
	 */
	public static DisabledMenuItem getInstance(String name) {
		DisabledMenuItem item = new DisabledMenuItem();
		item.setText(name);
		return item;
	}

	/**
	 * Gets a disabled menu item showing the given text and icon
	 * 
	 * @param name
	 *            the name
	 * @param iconPath
	 *            the iconPath
	 * @return the instance
	 */
	public static DisabledMenuItem getInstance(String name, String iconPath) {
		DisabledMenuItem item = new DisabledMenuItem();
		item.setText(name);
		// The icon is resolved once here through the Activator; an unknown path yields whatever
		// descriptor Activator returns for it.
		item.setImageDescriptor(Activator.getImageDescriptor(iconPath));
		return item;
	}
}
