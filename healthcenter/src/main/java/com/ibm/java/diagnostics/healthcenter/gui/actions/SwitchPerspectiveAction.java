package com.ibm.java.diagnostics.healthcenter.gui.actions;

import java.util.Locale;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener3;
import org.eclipse.ui.IPerspectiveRegistry;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PerspectiveAdapter;
import org.eclipse.ui.PlatformUI;

/**
 * A GUI Action which switches the active page to a given perspective.
 */
public class SwitchPerspectiveAction extends Action implements IWorkbenchWindowActionDelegate, Comparable<SwitchPerspectiveAction> {
	
    private final IPerspectiveDescriptor perspectiveDescriptor;
    private IWindowListener windowListener;
    private IPerspectiveListener3 perspectiveListener;

    public void dispose() {
        final IWorkbench workbench = PlatformUI.getWorkbench();
        // Only the workbench window listener is removed; perspective listeners already added to
        // open windows stay attached.
        if (workbench != null && windowListener != null) {
            workbench.removeWindowListener(windowListener);
        }
    }

	public void init(IWorkbenchWindow window) {
		// not required
	}

	/**
	 * This is the method which carries out the relevant action assigned to an action object.
	 * 
	 * @param action the action proxy that handles presentation portion of the
	 *        action
	 */
	public void run(IAction action) {
		run();
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

    /**
     * An unknown id gives a null descriptor, and the getters below dereference it without a check.
     */
    protected SwitchPerspectiveAction(String perspectiveID) {
        this(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspectiveID));
    }

    
    public SwitchPerspectiveAction(IPerspectiveDescriptor perspectiveDescriptor) {
    	
        this.perspectiveDescriptor = perspectiveDescriptor;
        perspectiveListener = createPerspectiveListener();
        final IWorkbench workbench = PlatformUI.getWorkbench();
        

        // Each window that opens later gets the perspective listener too, so the checked state
        // follows whichever window is in use.
        windowListener = new IWindowListener() {
            public void windowOpened(IWorkbenchWindow window) {
                hookPerspectiveListener(window);
            }

            public void windowDeactivated(IWorkbenchWindow window) {
            }

            public void windowClosed(IWorkbenchWindow window) {
                removePerspectiveListener(window);
            }

            public void windowActivated(IWorkbenchWindow window) {
            }


        };
        workbench.addWindowListener(windowListener);

        // Windows already open when this action is built, other than the active one, are not
        // hooked.
        final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window != null) {
            hookPerspectiveListener(window);
        }
        
    }

    /**
     * Creates the {@link IPerspectiveListener3} that keeps the checked state of 'this' {@link SwitchPerspectiveAction} in step with
     * the active perspective. Subclasses may override this.
     * 
     * @return the new {@link IPerspectiveListener3} that will be used by 'this' {@link SwitchPerspectiveAction}
     */
    protected IPerspectiveListener3 createPerspectiveListener() {
    	IPerspectiveListener3 part = new PerspectiveListener(this);
    	return part;
    }
    
    /**
     * Hooks up the {@link #perspectiveListener} with the specified {@link IWorkbenchWindow}.
     * 
     * @param window
     */
    private void hookPerspectiveListener(final IWorkbenchWindow window) {
        if (window != null && perspectiveListener != null) {
            window.addPerspectiveListener(perspectiveListener);
            final IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                final IPerspectiveDescriptor perspective = page.getPerspective();
                // Fires the listener once straight away so the checked state matches the
                // perspective already showing.
                perspectiveListener.perspectiveActivated(page, perspective);
            }
        }
    }

    /**
     * Removes the {@link #perspectiveListener} from the specified {@link IWorkbenchWindow}.
     * 
     * @param window
     */
    private void removePerspectiveListener(final IWorkbenchWindow window) {
        if (window != null && perspectiveListener != null) {
            window.removePerspectiveListener(perspectiveListener);
        }
    }

    /**
     * Returns the style in which this action should be displayed in the GUI.
     * 
     * @return {@link Action#AS_RADIO_BUTTON}
     */
    public int getStyle() {
        return AS_RADIO_BUTTON;
    }

	/**
	 * This method contains the code that carries out the specific operation of this Action.
	 */
	@Override
	public void run() {

		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null) {
			return;
		}

		final IPerspectiveRegistry perspectiveRegistry = workbench.getPerspectiveRegistry();
		// The descriptor is looked up again by id so the registry's current instance is used.
		final IPerspectiveDescriptor perspective = perspectiveRegistry.findPerspectiveWithId(getPerspectiveDescriptor().getId());

		// This assumes an active window and page exist; it fails when either is missing.
		workbench.getActiveWorkbenchWindow().getActivePage().setPerspective(perspective);
	}

    /**
     * Returns the {@link #perspectiveDescriptor}s {@link ImageDescriptor} if it has one.
     * 
     * @return the {@link ImageDescriptor}, or <code>null</code> if it has none.
     */
	public ImageDescriptor getImageDescriptor() {
		return getPerspectiveDescriptor().getImageDescriptor();
	}

    /**
     * Returns the {@link #perspectiveDescriptor}s description.
     * 
     * @return the description
     * @see {@link IPerspectiveDescriptor#getDescription()}
     */
	public String getDescription() {
		return getPerspectiveDescriptor().getDescription();
	}

    /**
     * Returns the {@link #perspectiveDescriptor}s label.
     * 
     * @return the label
     * @see {@link IPerspectiveDescriptor#getLabel()}
     */
	public String getToolTipText() {
		return getPerspectiveDescriptor().getLabel();
	}

	@Override
	public int compareTo(SwitchPerspectiveAction o) {
        // Ordering is by perspective id, so the actions sort alphabetically by id.
        return getPerspectiveDescriptor().getId().compareTo(o.getPerspectiveDescriptor().getId());
	}
	
	@Override
    public boolean equals(final Object o) {
        // Ids are compared ignoring case here, while compareTo is case sensitive, so the two can
        // disagree.
        if (o instanceof SwitchPerspectiveAction
            && getPerspectiveDescriptor().getId().equalsIgnoreCase(((SwitchPerspectiveAction) o).getPerspectiveDescriptor().getId())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the case-folded id used by equals, so equal actions share a hash code.
        return getPerspectiveDescriptor().getId().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
    }

	public IPerspectiveDescriptor getPerspectiveDescriptor() {
		return perspectiveDescriptor;
	}

    /**
     * Checks or unchecks the action as its perspective is activated or deactivated.
     */
    protected static class PerspectiveListener extends PerspectiveAdapter {

        protected final SwitchPerspectiveAction switchPerspectiveAction;

        public PerspectiveListener(SwitchPerspectiveAction switchPerspectiveAction) {
            this.switchPerspectiveAction = switchPerspectiveAction;
        }

        @Override
        public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            super.perspectiveDeactivated(page, perspective);
            // Descriptors are compared with equals, so one registered under a different instance
            // may not match.
            if (perspective.equals(switchPerspectiveAction.getPerspectiveDescriptor())) {
                switchPerspectiveAction.setChecked(false);
            }
        }

        @Override
        public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
            super.perspectiveActivated(page, perspective);
            if (perspective.equals(switchPerspectiveAction.getPerspectiveDescriptor())) {
                switchPerspectiveAction.setChecked(true);
            }
        }
    }
}
