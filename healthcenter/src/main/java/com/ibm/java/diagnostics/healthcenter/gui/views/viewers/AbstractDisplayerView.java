package com.ibm.java.diagnostics.healthcenter.gui.views.viewers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.LocateableDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.SequenceIDAwareDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.actions.ResetAxesAction;
import com.ibm.java.diagnostics.healthcenter.gui.menus.ChangeUnitsMenu;
import com.ibm.java.diagnostics.healthcenter.gui.util.Messages;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerActivation;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Base class for a viewer that is associated with a {@link DataDisplayer}
 * 
 */

public abstract class AbstractDisplayerView extends DataView implements
        OutputPropertiesListener, IViewPart {

    private static final String COULD_NOT_SAVE = Messages.getString("AbstractViewer.could.not.save"); //$NON-NLS-1$

    private static final Logger TRACE = LogFactory.getTrace(AbstractDisplayerView.class);

    protected final DataDisplayer displayer;
    protected Map<String, IAction> actions;
    private HashMap<String,IHandlerActivation> handlerActions = new HashMap<String,IHandlerActivation>();

    private ChangeUnitsMenu changeUnitsMenu;
    protected boolean createChangeUnitsMenu = false;

    /**
     * The superclass constructor has already run, so dataSet and outputProperties are set before
     * updateDataList and instantiateDisplayer are called; subclass fields are not yet initialised
     * at this point, so overrides of those two methods must not rely on them.
     */
    public AbstractDisplayerView() {
        dataToDisplay = updateDataList(dataSet);
        displayer = instantiateDisplayer();
        actions = new HashMap<String, IAction>();
    }

    protected abstract DataDisplayer instantiateDisplayer();

    public void updateDisplay() {
        if (TRACE.isLoggable(Level.FINER)) {
            TRACE.finer("Updating display."); //$NON-NLS-1$
        }

        // The flag is cleared before drawing, so a change that arrives while the display runs sets
        // it again and the next call redraws instead of being lost.
        if (needsRedisplay) {
            needsRedisplay = false;
            // Busy is shown even when there is no displayer, and is always cleared again unless
            // triggerDisplay or updateWithParsedResult throws.
            showBusy(true);
            if (displayer != null) {
                Object result = triggerDisplay();
                updateWithParsedResult(result);
            }
            showBusy(false);
        }
    }

    /**
     * Calls the <code>display</code> method of the underlying displayer. This
     * is split out to facilitate overriding in cases where other things need to
     * be done when an update is triggered.
     * 
     * @return the result of the display, which is the result of the displayer's
     *         <code>display</code> call.
     * 
     * @see DataDisplayer#display(List, OutputProperties)
     */
    protected Object triggerDisplay() {
        // The current dataToDisplay list and the shared output properties are passed on each call,
        // so the displayer always draws the latest selection.
        Object result = displayer.display(dataToDisplay, outputProperties);
        return result;
    }

    /**
     * Tells the viewer instance to go to the passed sequenceUID
     * 
     * @param sequenceUID
     */
    public void gotoSequenceUID(int sequenceUID) {
        // Displayers that cannot follow sequence IDs ignore the request silently.
        if (displayer instanceof SequenceIDAwareDisplayer) {
            SequenceIDAwareDisplayer sequenceAwareDisplayer = (SequenceIDAwareDisplayer) displayer;
            sequenceAwareDisplayer.goToSequenceUID(sequenceUID);
        }
    }

    /**
     * 
     * @return true if the displayer is a {@link SequenceIDAwareDisplayer}
     */
    public boolean isSequenceAware() {
        return (displayer instanceof SequenceIDAwareDisplayer);
    }

     /**
     * Do the Save operation by delegating to {@link #doSaveAs()}.
     */
    public void doSave(IProgressMonitor monitor) {
    	doSaveAs();
    }

    /**
     * Do the Save As operation. Does nothing here.
     */
    public void doSaveAs() {
    	return;
    }

    /**
     * Does save for this viewer: most viewers will not do this as a whole;
     * instead it will delegate save functionality to an underlying displayer.
     * 
     * In situations where we have a {@link DataDisplayer}, saving will pass
     * through to the displayer, moving the display to the required file
     * extension.
     * 
     * @param name
     *            the filename to save to
     */
    public void save(String name) {
        // A failed save is logged and reported in an error dialog rather than thrown, so callers
        // cannot tell success from failure.
        try {
        	if (displayer != null) {
        		displayer.save(name);
        	}
        } catch (JavaDiagnosticsException e) {
            TRACE.log(Level.WARNING, e.toString(), e);
            MessageDialog.openError(getSite().getShell(), COULD_NOT_SAVE,
                    e.getLocalizedMessage());
        }
    }

    /**
     * Returns whether or not the save chooser should also provide folder
     * selection
     * 
     * @return true if the save needs to be done to a directory structure
     */
	public boolean saveAsDirectory() {
		if (displayer != null) {
            return displayer.isSaveAsDirectory();
		}
		return false;
	}

    /**
     * Since here we are delegating to a displayer, return the file extensions
     * that are supported by the displayer delegate.
     * 
     * @return the file extensions as a String[] or null if there is no
     *         underlying displayer.
     */
    public String[] getFileSaveExtensions() {
    	if (displayer != null) {
    		return displayer.getFileSaveExtensions();
    	}
    	// Callers must treat null as "no save possible", matching the Viewer contract.
    	return null;
    }

    protected void createContextMenu(Composite anchor) {
        IWorkbenchPartSite site = this.getSite();
        if (site != null) {
            // Create menu manager.
            final MenuManager menuMgr = new MenuManager();
            // The menu is emptied each time it is shown and rebuilt by the listener below, so
            // every item is created fresh per opening.
            menuMgr.setRemoveAllWhenShown(true);

            // Create menu.
            final Menu menu = menuMgr.createContextMenu(anchor);
            anchor.setMenu(menu);

            if (displayer instanceof LocateableDisplayer) {
                // The site selection provider must be set before registerContextMenu below, which
                // reads it back from the site.
                site.setSelectionProvider((((LocateableDisplayer) displayer)
                        .getSelectionProvider()));
            }

            // Set the menu listener to add context menu items
            IMenuListener menuListener = new IMenuListener() {
                public void menuAboutToShow(IMenuManager menuMgr_) {

                    menuMgr_.add(new Separator());
                    
                    // Locateable displayers, or views that ask for it, get a ChangeUnitsMenu
                    if (displayer instanceof LocateableDisplayer || createChangeUnitsMenu) {                    	
                    	// A new ChangeUnitsMenu replaces the field each time the menu opens, so
                    	// updateChangeUnitsMenu later updates only the most recent one.
                    	changeUnitsMenu = new ChangeUnitsMenu(outputProperties);
                    	menuMgr_.add(changeUnitsMenu);
                    	// The data list is refreshed here so the units menu reflects the current
                    	// data set rather than the list from the last redraw.
                    	dataToDisplay = updateDataList(dataSet);
                    	changeUnitsMenu.updateDataToDisplay(dataToDisplay);
                    }
                    
                    menuMgr_.add(new ResetAxesAction(outputProperties));
                    menuMgr_.add(new Separator());
                    
                    boolean sequenceAware = (displayer instanceof SequenceIDAwareDisplayer);
                    menuMgr_.add(new Separator());

                    // Cut
                    IAction action = constructCutAction();
                    addGlobalMenuItem(ActionFactory.CUT, action, (MenuManager)menuMgr_);
                    
                    // Copy
                    action = constructCopyAction();
                    addGlobalMenuItem(ActionFactory.COPY, action, (MenuManager)menuMgr_);
                    
                  	menuMgr_.add(new Separator());
                    
                    // Find
                  	action = constructFindAction();
                  	addGlobalMenuItem(ActionFactory.FIND, action, (MenuManager)menuMgr_);                  	
                    menuMgr_.add(new Separator());
                    
                    menuMgr_.add(new Separator("additions")); //$NON-NLS-1$

                    // Addition menu actions supplied by subclasses
                    addCustomContextMenuActions((MenuManager)menuMgr_);
                    
                    // Addition menu actions for Java or non-Java VMs
                    JVMDataImpl rootData = (JVMDataImpl) dataSet.findRootData();
                    if (rootData.isJavaVM()) {
                    	addJavaCustomContextMenuActions((MenuManager)menuMgr_);
                    } else {
                    	addNonJavaCustomContextMenuActions((MenuManager)menuMgr_);
                    }
                }
            };

            // Register menu for extension.
            menuMgr.addMenuListener(menuListener);
            site.registerContextMenu(menuMgr, site.getSelectionProvider());
        }
    }
    
    /**
     * @return an action that prints the displayer.
     */
    protected IAction constructPrintAction() {
    	return new PrintAction(this.displayer);
	}

	/**
     * @return the find action, or null if there is none. Subclasses should
     * override to provide one.
     */
    protected IAction constructFindAction() {
    	return null;
    }
    
    protected IAction constructCopyAction() {
    	return null;
    }
    
    protected IAction constructPasteAction() {
    	return null;
    }
    
    protected IAction constructCutAction() {
    	return null;
    }
    
    protected void addCustomContextMenuActions(MenuManager menuManager) {
    }

	protected void addJavaCustomContextMenuActions(MenuManager menuManager) {
	}

	protected void addNonJavaCustomContextMenuActions(MenuManager menuManager) {
	}
    
    protected void addGlobalMenuItem(ActionFactory factory, IAction action,
			MenuManager menuMgr) {
        IViewSite viewSite = this.getViewSite();
        if (viewSite != null) {
        	IWorkbenchWindow window = viewSite.getWorkbenchWindow();        
        	
            // A workbench action is created and added even when the view supplies no handler, so
            // the item appears in the menu without a local handler.
            ActionFactory.IWorkbenchAction workbenchAction = factory.create(window);
            // Each opening of the menu replaces the stored action under the same ID.
            actions.put(factory.getId(), workbenchAction);
            menuMgr.add(workbenchAction);

            if (action != null) {
                viewSite.getActionBars().setGlobalActionHandler(
            			factory.getId(), action);
                
                String actionDefinitionId = workbenchAction.getActionDefinitionId();                    
                if (actionDefinitionId != null) {
                	// Remove the handler that was previously associated with the common action Id  
                	// (if action was not null previously there would be handler associated with the Id)
                    IHandlerService handlerService = viewSite.getService(IHandlerService.class);  
                    // Without deactivating the earlier activation, every menu opening would stack
                    // another handler on the same command.
                    if (handlerActions.containsKey(actionDefinitionId)) {
                    	handlerService.deactivateHandler(handlerActions.get(actionDefinitionId));
                    }
                	// Associate this handler with the command Id of the action
                    action.setActionDefinitionId(actionDefinitionId);
                    // The activation is kept so it can be deactivated the next time the same
                    // command is bound.
                    handlerActions.put(actionDefinitionId, 
                    		handlerService.activateHandler(actionDefinitionId, new ActionHandler(action)));
                }      
            }
        }

	}

	protected abstract void updateWithParsedResult(Object result);

    @Override
    protected void internalDataChanged(DataChangedEvent event) {
        // The event's data replaces the view's data set before the display list is rebuilt from
        // it.
        dataSet = event.getData();
        internalDataChanged();
    }
    
	/**
	 * {@inheritDoc}
	 */
    @Override
    protected void internalDataChanged() {
        // Forces a redraw even when the earlier flag was already cleared.
        needsRedisplay = true;
        dataToDisplay = updateDataList(dataSet);
        updateChangeUnitsMenu(dataToDisplay);
        updateDisplay();		
	}
    
    protected void updateChangeUnitsMenu(List<Data> datas) {	        
    	if (changeUnitsMenu != null) {
    		changeUnitsMenu.updateDataToDisplay(datas);
    	}
    }

    @Override
    protected void internalDataChanged(OutputPropertiesChangedEvent event) {
        internalDataChanged();
    }

    protected abstract List<Data> updateDataList(Data data);

    public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
        // Marked before queuing so the queued or direct update redraws instead of returning early.
        needsRedisplay = true;
        
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
            // Redraws run on the UI thread; the disposed check inside covers views closed before
            // the queued work runs.
            display.asyncExec(new Runnable() {

                public void run() {
                    // only update display if the viewer hasn't been disposed
                    // since the redraw was queued.
                    if (!isDisposed()) {
                        updateDisplay();
                    }

                }
            });
        } else {
            // With no usable display the update runs on the calling thread.
            if (!isDisposed()) {
                updateDisplay();
            }
        }
    }

    public void setFocus() {
        // Redraws only if a change has been flagged since the last display.
        updateDisplay();
    }

    public void createPartControl(Composite parent) {

    }

    @Override
    public void dispose() {
        // The displayer is released after the view has unregistered its listeners in the
        // superclass.
        super.dispose();
        if (displayer != null) {
            displayer.dispose();
        }

    }
}
