package com.ibm.java.diagnostics.healthcenter.gui;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.PlatformUI;

/**
 * This class is the abstract superclass for all of the Health Center Perspectives.
 * <p>
 * It will create the shell layout (i.e. action sets etc.), but it is down to each perspective
 * to add the views.
 * 
 */
public abstract class HealthCenterPerspective implements IPerspectiveFactory {
	/**
	 * Action sets are matched by id against "<perspective id>.actions" under this extension point.
	 */
	private static final String ORG_ECLIPSE_UI_ACTION_SETS = "org.eclipse.ui.actionSets"; //$NON-NLS-1$
	private static final String ACTIONS_SUFFIX = ".actions"; //$NON-NLS-1$
	private static final String ID = "id"; //$NON-NLS-1$

	private static final String CORE_ACTION_SET_ID = "com.ibm.java.diagnostics.healthcenter.coreActionSet"; //$NON-NLS-1$
	private static final String PERSPECTIVE_SHORTCUT_ACTION_SET_ID = "com.ibm.java.diagnostics.healthcenter.perspectiveShortcutActionSet"; //$NON-NLS-1$

	protected static final String STATUS_FOLDER_ID = "com.ibm.java.diagnostics.healthcenter.gui.statusFolder"; //$NON-NLS-1$
	protected static final String CONTROLPANEL_FOLDER_ID = "com.ibm.java.diagnostics.healthcenter.gui.controlPanelFolder"; //$NON-NLS-1$
	protected static final String EVENTS_FOLDER_ID = "com.ibm.java.diagnostics.healthcenter.gui.eventsFolder"; //$NON-NLS-1$
	protected static final String ADVICEVIEW_FOLDER_ID = "adviceview"; //$NON-NLS-1$
	protected static final String CONNECTION_FOLDER_ID = "connectionFolder"; //$NON-NLS-1$
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	@Override
	public void createInitialLayout(IPageLayout layout) {
		// Adds shortcuts and action sets and hides the editor area; the hidden editor area is
		// still used below as the layout anchor.
		initialiseViewsAndActionSets(layout);

		String editorArea = layout.getEditorArea();

		// The status folder gets the left 30% of the space occupied by the editor area; each added
		// view becomes a tab in it.
		IFolderLayout statusFolder = layout.createFolder(STATUS_FOLDER_ID, 
				IPageLayout.LEFT, 0.30f, editorArea);

		statusFolder.addView("com.ibm.java.diagnostics.healthcenter.gui.views.StatusView"); //$NON-NLS-1$

		statusFolder.addView("com.ibm.java.diagnostics.healthcenter.gui.views.connection.ConnectionView"); //$NON-NLS-1$
	}

	/**
	 * Adds the view shortcuts and action sets to the supplied layout.
	 * 
	 * @param layout the layout to add the shortcuts to
	 */
	protected void initialiseViewsAndActionSets(IPageLayout layout) {
		addViewShortcuts(layout);

		addPerspectiveShortcuts(layout);

		//We always want to add the core actions.
		layout.addActionSet(CORE_ACTION_SET_ID);
		layout.addActionSet(PERSPECTIVE_SHORTCUT_ACTION_SET_ID);

		// Perspective descriptors are fetched once and checked against every action-set element
		// below.
		IPerspectiveRegistry perspectiveRegistry = PlatformUI.getWorkbench().getPerspectiveRegistry();
		IPerspectiveDescriptor[] perspectiveDescriptors = perspectiveRegistry.getPerspectives();

		//Add every registered action set whose id is a perspective id followed by ".actions"
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			IExtensionPoint extensionPoint = registry.getExtensionPoint(ORG_ECLIPSE_UI_ACTION_SETS);
			IExtension[] extensions = extensionPoint.getExtensions();

			for (IExtension extension : extensions) {
				IConfigurationElement[] elements = extension.getConfigurationElements();
				for (IConfigurationElement element : elements) {
					// A missing id attribute gives null, which never equals a composed id, so that
					// element is skipped.
					String id = element.getAttribute(ID);

					boolean foundMatchingPerspective = false;
					for (IPerspectiveDescriptor perspectiveDescriptor : perspectiveDescriptors) {
						// For example, the Status perspective yields
						// "com.ibm.java.diagnostics.healthcenter.gui.perspective.status.actions".
						String composedId = perspectiveDescriptor.getId() + ACTIONS_SUFFIX;
						if (composedId.equals(id)) {
							foundMatchingPerspective = true;
							break;
						}
					}

					if (foundMatchingPerspective) {
						layout.addActionSet(id);
					}
				}
			}
		}

		// Hide the editor area.
		layout.setEditorAreaVisible(false);
	}

	/**
	 * Adds the view shortcuts to the supplied layout.
	 * 
	 * @param layout the layout to add the shortcuts to
	 */
	protected void addViewShortcuts(IPageLayout layout) {
		layout.addShowViewShortcut("com.ibm.java.diagnostics.healthcenter.gui.views.StatusView"); //$NON-NLS-1$
	}

	/**
	 * Adds the perspective shortcuts to the supplied layout.
	 * 
	 * @param layout the layout to add the shortcuts to
	 */
	protected void addPerspectiveShortcuts(IPageLayout layout) {
		layout.addPerspectiveShortcut(StatusPerspective.PERSPECTIVE_ID);
	}

	/**
	 * Creates the folder for the advice view, placing it below the status view,
	 * and adds the given view to it.
	 * 
	 * @param layout the layout to add the folder to
	 * @param viewId the view to add to the folder
	 */
	protected void createRecommendationFolder(IPageLayout layout, String viewId) {
		// The reference part is StatusView, so that view must already be in the layout. StatusView
		// keeps the upper 60% and the advice folder takes the lower 40%.
		IFolderLayout adviceView = 
			layout.createFolder(ADVICEVIEW_FOLDER_ID, IPageLayout.BOTTOM, 0.60f, "com.ibm.java.diagnostics.healthcenter.gui.views.StatusView"); //$NON-NLS-1$
		adviceView.addView(viewId);

	}
}
