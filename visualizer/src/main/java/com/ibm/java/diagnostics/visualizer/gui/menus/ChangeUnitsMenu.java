/*
 * Offers a submenu of unit choices for whichever chart axis is currently selected in the
 * workbench. The class registers as a workbench selection listener, and selectionChanged only
 * stores the latest AxisSelection or clears it; nothing is rebuilt at that point. Because the menu
 * is emptied each time it is shown, menuAboutToShow calls populate. populate turns the stored
 * axis's possible units into ChangeUnitsAction items that share the output properties, or adds one
 * disabled placeholder when no axis is stored.
 */
package com.ibm.java.diagnostics.visualizer.gui.menus;

import com.ibm.java.diagnostics.visualizer.data.axes.DataAxis;
import com.ibm.java.diagnostics.visualizer.display.AxisSelection;
import com.ibm.java.diagnostics.visualizer.gui.actions.ChangeUnitsAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.axes.AxisUnits;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISelectionService;
import org.eclipse.ui.IWorkbenchPart;

public class ChangeUnitsMenu extends MenuManager
    implements IMenuListener, ISelectionListener 
{
    //
    //  Instance fields
    //
    private static final String      CHANGE_UNITS
        = Messages.getString("ChangeUnitsMenu.change.units");
        
    private static final Logger      TRACE 
        = LogFactory.getTrace( ChangeUnitsMenu.class );
        
    /**
     * Handed unchanged to every ChangeUnitsAction that populate builds.
     */
    private OutputProperties         outputProperties;
    /**
     * Latest non-empty AxisSelection from the selection service, or null; only selectionChanged
     * writes it, and populate and isEnabled read it.
     */
    private AxisSelection            selection;
    
    public ChangeUnitsMenu( GCAndMemoryVisualizerTabbedEditor editor,
                            OutputProperties outputProperties ) 
    {
        super( CHANGE_UNITS );
        this.outputProperties = outputProperties;
        
        // selection is still null at construction, so this first fill always yields just the
        // disabled placeholder.
        populate();
        // With remove-all-when-shown set, JFace empties the menu before each showing, so
        // menuAboutToShow must rebuild the items or the menu would open empty.
        setRemoveAllWhenShown( true );
        addMenuListener( this );
        
        // Register selection listener
        if( editor != null ) {
            ISelectionService selectionService
                = editor.getSite().getWorkbenchWindow().getSelectionService();
            if( selectionService != null ) {
                // Registering lets selectionChanged track the axis; with a null editor no listener
                // is added, selection stays null and the menu only ever shows the placeholder.
                selectionService.addSelectionListener(this);
            } else {
                TRACE.warning("Could not find the selection service.");
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow( IMenuManager manager ) {
        // Rebuilds from whatever selection is stored at this moment, so the items match the axis
        // chosen most recently before the menu opened.
        populate();
        isEnabled();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.ContributionItem#isEnabled()
     */
    public boolean isEnabled() {
        // Enabled exactly when an axis selection is stored, regardless of how many units it
        // offers.
        if( selection != null ) {
            return true;
        }
        
        return false;
    }

    /**
     * Populate the menu with the unit actions for the selected axis
     */
    private void populate() {
        
        //
        //  First remove all elements in the menu
        //
        removeAll();
        
        if( selection != null ) {
            
            DataAxis axis = selection.getAxis();
            String[] possibleUnits = axis.getPossibleUnits();
            
            // Units appear in the order getPossibleUnits returns them, and the GC count unit is
            // matched case-insensitively. Example: an axis offering MB and the GC count unit gets
            // only an MB item; an axis whose sole unit is the GC count unit gets that one item.
            for( String unit : possibleUnits ) {
                // GC count is only offered when it is the only unit
                // for an axis.
                if( !unit.equalsIgnoreCase(AxisUnits.GC_COUNT)) {
                    // Make the action and add it 
                    ChangeUnitsAction action 
                        = new ChangeUnitsAction( axis, unit,
                                                 outputProperties );
                    add(action);                     
                } else {
                    // A length of one or less means the GC count unit is the axis's only entry.
                    if( possibleUnits.length <= 1 ) {
                        // Make the action and add it 
                        ChangeUnitsAction action 
                            = new ChangeUnitsAction( axis, unit,
                                                     outputProperties );
                        add(action);                     
                    }
                }
            }
        } else {
            // There's no axis currently selected, so add a disabled
            // placeholder action.
            
            ChangeUnitsAction changeUnitsAction = new ChangeUnitsAction();
            changeUnitsAction.setEnabled( false );
            add( changeUnitsAction);
        }
    }
    
    /**
     * Wraps the action in a contribution item and fills it straight into the given SWT menu at
     * index i, outside this manager's own item list.
     */
    protected void addAction( Action action, int i, Menu parent ) {
        ActionContributionItem item = new ActionContributionItem( action );
        item.fill( parent, i );
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.ContributionItem#isDynamic()
     */
    public boolean isDynamic() {
        // Reporting dynamic makes the parent manager re-create this item's widgets on update
        // instead of treating its contents as fixed.
        return true;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // The parameter shadows the field, hence this.selection below. A null, empty or non-axis
        // selection clears the stored axis, so selecting something else turns the next showing
        // back into the placeholder.
        if(selection != null && !selection.isEmpty() 
                && selection instanceof AxisSelection) 
        {
            this.selection = (AxisSelection)selection;
        } else {
            this.selection = null;
        }
    }
}
