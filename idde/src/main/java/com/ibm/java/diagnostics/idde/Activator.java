package com.ibm.java.diagnostics.idde;

import com.ibm.java.diagnostics.core.security.IDDESecurityManager;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle. Images are named by their path in the
 * bundle (e.g. "icons/ui_repository/testok.gif") or by a workbench shared image key (IMG_OBJ_FILE).
 */
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.ibm.java.diagnostics.idde"; //$NON-NLS-1$

	/**
	 * Set in start and cleared in stop, so getDefault returns null outside that span.
	 */
	private static Activator plugin;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the preference store is read below.
		plugin = this;
		// the log encryption choice the toggle and the encryption page stored (on until one is stored)
		if (getPreferenceStore().contains(IDDESecurityManager.LOG_ENCRYPTION_ID)) {
			IDDESecurityManager.setInvestigationLogEncrpytion(getPreferenceStore().getBoolean(IDDESecurityManager.LOG_ENCRYPTION_ID));
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so callers stop finding the instance while it shuts down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * @return the preference store of this plug-in
	 */
	public static IPreferenceStore getPrefsStore() {
		// Throws NullPointerException when the plug-in is not started, since getDefault is then
		// null.
		return getDefault().getPreferenceStore();
	}

	/**
	 * @param path
	 *            the path of an image in this bundle, or a shared image key
	 * @return the image descriptor, or null when there is no such image
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		if (path == null) {
			return null;
		}
		// The IMG_ prefix separates shared image keys from bundle paths, so a bundle path with
		// that prefix is never looked up in the bundle.
		if (path.startsWith("IMG_")) { //$NON-NLS-1$
			return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(path);
		}
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * @param path
	 *            the path of an image in this bundle, or a shared image key
	 * @return the image, kept in the plug-in's image registry, or null when there is no such image
	 */
	public static Image getImage(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("IMG_")) { //$NON-NLS-1$
			ISharedImages shared = PlatformUI.getWorkbench().getSharedImages();
			return shared.getImage(path);
		}
		ImageRegistry registry = getDefault().getImageRegistry();
		// The registry creates each image once and reuses it on later calls for the same path.
		Image image = registry.get(path);
		if (image == null) {
			ImageDescriptor descriptor = getImageDescriptor(path);
			if (descriptor == null) {
				return null;
			}
			// The descriptor is registered first; the get that follows creates the image from it.
			registry.put(path, descriptor);
			image = registry.get(path);
		}
		return image;
	}
}
