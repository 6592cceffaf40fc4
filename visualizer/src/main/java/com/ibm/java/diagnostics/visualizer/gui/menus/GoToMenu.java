package com.ibm.java.diagnostics.visualizer.gui.menus;

import com.ibm.java.diagnostics.visualizer.gui.actions.GoToAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.PrintAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Go To menu implementation which lists the other sequence aware pages
 * of the editor that can show the current selection.
 *
 */
public class GoToMenu extends MenuManager
                      implements IMenuListener, ISelectionListener {

    //
    // Constants
    //
    private static final String SHOW_SELECTION_IN
        = Messages.getString("GoToMenu.title");
    private static final Logger TRACE = LogFactory.getTrace(GoToMenu.class);
    //
    // Instance fields
    //
    private boolean                     enabled;
    /**
     * May be null at construction. In that case populate takes it from the page's active editor,
     * and it is kept once found.
     */
    private GCAndMemoryVisualizerTabbedEditor   editor;
    private SequenceAwareViewer         viewer;   
    private IWorkbenchPage              page;
    
    /**
     * 
     * Constructor to create this menu for the given editor and viewer
     * 
     * @param editor parent editor
     * @param viewer the viewer that the menu belongs to
     * 
     */
    public GoToMenu( GCAndMemoryVisualizerTabbedEditor editor,
                     SequenceAwareViewer viewer ) {
        
        super(SHOW_SELECTION_IN);
        this.editor = editor;
        this.viewer = viewer;
        
        populate();
        // JFace empties the menu before each show, so menuAboutToShow has to add the items again.
        setRemoveAllWhenShown(true);
        addMenuListener(this);
        
        //
        // Register selection listener
        //
        if (editor != null) {
            ISelectionService selectionService = editor.getSite().getWorkbenchWindow().getSelectionService();
            
            if (selectionService != null) {
                selectionService.addSelectionListener(this);
                
                // Takes the starting enabled state from the current selection, so the menu is
                // correct before any change arrives.
                ISelection selection = selectionService.getSelection();
                
                if ((selection != null) && !selection.isEmpty()) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } else {
                // Without a selection service, enabled stays false until a selection event
                // arrives.
                TRACE.warning("Could not find the selection service.");
            }
        }
    }
    
    /**
     * 
     * Additional constructor to create this menu for the workbench page
     * 
     * @param page the page whose active editor is used
     * @param viewer the viewer that the menu belongs to
     */
    public GoToMenu( IWorkbenchPage page, SequenceAwareViewer viewer ) {
        // With a null editor no window listener is registered. page is still null while that
        // constructor runs, so its populate adds only the print action.
        this((GCAndMemoryVisualizerTabbedEditor)null, viewer);
        
        this.page = page;
        
        // This menu listens on the page rather than the editor's workbench window.
        page.addSelectionListener(this);
    }   
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow(IMenuManager manager) {
        populate();
        isEnabled();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.ContributionItem#isEnabled()
     */
    public boolean isEnabled() {
       
        // Reflects only whether the last selection was non-empty. The selection type is not
        // checked.
        return enabled;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.ContributionItem#isDynamic()
     */
    public boolean isDynamic() {
        
        return true;
    }
    
    /**
     * Populate the menu with a go-to action for every other sequence aware page
     */
    private void populate() {
        
        //
        //  First remove all elements in the menu
        //
        removeAll();
        
        // The editor is resolved at show time because the page may have no matching active editor
        // when the menu is built.
        if (editor == null && page != null) {
            IEditorPart pageEditor = page.getActiveEditor();
            
            if (pageEditor instanceof GCAndMemoryVisualizerTabbedEditor) {
                editor = (GCAndMemoryVisualizerTabbedEditor)pageEditor;
            }
        }
        
        if (editor != null) {
            IEditorPart[] editors = editor.getPages();
            
            for (int i=0; i<editors.length; i++ ) {
                
                // Skips the viewer that owns this menu, comparing by identity.
                if ((editors[i] != viewer) && editors[i] instanceof SequenceAwareViewer) {
                    SequenceAwareViewer sequenceViewer = (SequenceAwareViewer)editors[i];
                    
                    if (sequenceViewer.isSequenceAware()) {
                        // i is the page index within editor.getPages(), passed on so the action
                        // can address that page.
                        GoToAction goToAction = new GoToAction( editors[i].getTitle(), 
                                                                editor, i, 
                                                                viewer );
                        add(goToAction);
                        // Each item takes the menu's enabled state as it stood when the menu was
                        // filled.
                        goToAction.setEnabled(enabled);
                    }
                }
            }
        } else {
            // With no editor available, the menu holds a single PrintAction instead of go-to
            // entries.
            add(new PrintAction(null));
        }
    }
    
    //  ------------------------------------
    //  ISelectionListener interface methods
    //  ------------------------------------
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged( IWorkbenchPart part,
                                  ISelection selection )
    {
        
        // Any non-empty selection of any type enables the menu.
        if ((selection != null) && !selection.isEmpty()) {
            enabled = true;
        } else {
            enabled = false;
        }
    }
}
