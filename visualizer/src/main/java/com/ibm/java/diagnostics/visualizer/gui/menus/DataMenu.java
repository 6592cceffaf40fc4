/*
 * Builds a checkable menu of data fields for one category, taken from the data set's
 * representative data. redo fills it in a fixed order: select-all and deselect-all actions, then
 * unstructured, structured and tuple field actions, each group sorted by display name and set off
 * by separators. The three action arrays are kept so that menuAboutToShow can refresh every action
 * and selectAll and deselectAll can toggle them in bulk. The category string serves both as the
 * message key for the menu title and as the value each data item's category must equal to be
 * listed.
 */
package com.ibm.java.diagnostics.visualizer.gui.menus;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.gui.actions.DeselectAllAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.FieldAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.SelectAllAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.StructuredFieldAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.TupleFieldAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.UnstructuredFieldAction;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class DataMenu extends MenuManager implements IMenuListener {
    
    /**
     * Zero-length array passed to toArray only so the result is typed as FieldAction[].
     */
    private static final FieldAction[] FIELD_ACTION_ARRAY = new FieldAction[0];
    
    /**
     * Sized to the whole sorted unstructured array, with an action only at indexes whose item
     * belongs to this category; the other slots stay null, which is why refreshActionStates and
     * checkAndRun skip nulls.
     */
    private FieldAction[] unstructuredActions;
    /**
     * Same layout as unstructuredActions, indexed like the sorted structured array, with null
     * slots for other categories.
     */
    private FieldAction[] structuredActions;
    /**
     * Holds only this category's tuple actions, copied out of a HashSet, so it has no null slots
     * and its order need not match the menu order.
     */
    private FieldAction[] tupleActions;
    
    private String category;
    
    private Action deselectAllAction;
    private Action selectAllAction;
    
    public DataMenu( String category, DataSet dataSet,
                     OutputProperties outputProperties, boolean firstTime ) {
        
        super(Messages.getString(category));
        this.category = category;
        
        // Created before redo because redo places both bulk actions at the top of the menu; each
        // is given this menu.
        this.selectAllAction   = new SelectAllAction(this, outputProperties);
        this.deselectAllAction = new DeselectAllAction(this, outputProperties);
        
        redo(dataSet, outputProperties);
        addMenuListener(this);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.action.IMenuListener#menuAboutToShow(org.eclipse.jface.action.IMenuManager)
     */
    public void menuAboutToShow( IMenuManager manager ) {
        // Runs just before the menu opens, so every non-null action's refresh happens at that
        // moment rather than when the menu was built.
        refreshActionStates( tupleActions );
        refreshActionStates( structuredActions );
        refreshActionStates( unstructuredActions );
    }
    
    private void refreshActionStates( FieldAction[] actions ) {
        for (int i = 0; i < actions.length; i++) {
            if ( actions[i] != null ) {
                actions[i].refresh();
            }
        }
    }
    
    private void redo( DataSet dataSet, OutputProperties outputProperties )
    {
        // Clearing first means calling redo on an already filled menu does not duplicate items.
        removeAll();
        add( selectAllAction );
        add( deselectAllAction );
        add( new Separator() );
        
        createUnstructuredActions( dataSet, outputProperties );
        // Separators are added even when a group has no items for this category.
        add( new Separator() );
        createStructuredActions( dataSet, outputProperties );
        add( new Separator() );
        createTupleActions( dataSet, outputProperties );
    }
    
    private void createTupleActions(DataSet dataSet,
                                    OutputProperties outputProperties) 
    {
        TupleData[] tuples 
            = dataSet.getRepresentativeData().getTupleData();
        
        // Sorts in place with String.compareTo, which is case-sensitive, so for example "Zeta"
        // sorts before "alpha"; a null display name would throw NullPointerException.
        Arrays.sort
        (
            tuples,
            
            new Comparator<TupleData>() { 
                public int compare( TupleData o1, TupleData o2 ) {
                    return o1.getDisplayName().compareTo( o2.getDisplayName() );
                }
            }
        );
        
        // calculate any duplicate labels
        Set labels      = new HashSet();
        Set duplicates  = new HashSet();
        
        for( int i = 0; i < tuples.length; i++ ) {
            // Tuples from other categories are ignored in both passes, so a label repeated only
            // across categories is not treated as a duplicate.
            if ( category.equals( tuples[i].getCategory() ) ) {
                String label = tuples[i].getLabel();
                if ( labels.contains(label) ) {
                    duplicates.add(label);
                }
                labels.add(label);
            }
        }
        
        tupleActions = new FieldAction[tuples.length];
        
        Set actions = new HashSet();
        
        for( int i = 0; i < tuples.length; i++ ) {
            if ( category.equals( tuples[i].getCategory() ) ) {
                String label = tuples[i].getLabel();
                boolean isDuplicate = duplicates.contains(label) ? true : false;
                FieldAction fieldAction = 
                    
                    new TupleFieldAction( tuples[i], outputProperties,
                                          isDuplicate );
                
                actions.add( fieldAction );
                // Adding inside the sorted loop keeps the menu in display-name order even though
                // the set does not keep that order.
                add( fieldAction );
            }
        }
        
        tupleActions = (FieldAction[])actions.toArray(FIELD_ACTION_ARRAY); 
    }

    private void createUnstructuredActions( DataSet dataSet,
                                            OutputProperties outputProperties )
    {
        UnstructuredData[] unstructured
            = dataSet.getRepresentativeData().getUnstructuredData();
        
        Arrays.sort
        (
            unstructured, 
            
            new Comparator<UnstructuredData>() { 
                public int compare( UnstructuredData o1, UnstructuredData o2 ) {
                    return o1.getDisplayName().compareTo( o2.getDisplayName() );
                }
            }
        );
        
        unstructuredActions = new FieldAction[unstructured.length];
        
        // Only items in this category get an action, and each stays at the same index as its
        // sorted data item.
        for( int i = 0; i < unstructured.length; i++ ) {
            if ( category.equals( unstructured[i].getCategory() ) ) {
                unstructuredActions[i]
                  = new UnstructuredFieldAction(unstructured[i], outputProperties);
                add(unstructuredActions[i]);
            }
        }
    }

    private void createStructuredActions( DataSet dataSet, 
                                          OutputProperties outputProperties )
    {
        StructuredData[] structured
            = dataSet.getRepresentativeData().getStructuredData();
        
        Arrays.sort
        (
            structured, 
            
            new Comparator<StructuredData>() { 
                public int compare( StructuredData o1, StructuredData o2 ) {
                    return o1.getDisplayName().compareTo( o2.getDisplayName() );
                }
            }
        );
        
        structuredActions = new FieldAction[structured.length];
        
        // Same filtering and index alignment as the unstructured loop.
        for( int i = 0; i < structured.length; i++ ) {
            if ( category.equals( structured[i].getCategory() ) ) {
                structuredActions[i]
                  = new StructuredFieldAction(structured[i], outputProperties);
                add(structuredActions[i]);
            }
        }
    }
    
    /**
     * Selects all possible data fields
     */
    public void selectAll() {
        // Only enabled, unchecked actions are changed here; see checkAndRun.
        checkAndRun(unstructuredActions, true);
        checkAndRun(structuredActions, true);
        checkAndRun(tupleActions, true);
    }
    
    /**
     * Deselects all data fields
     */
    public void deselectAll() {
        // Unchecks every checked action, enabled or not; see checkAndRun.
        checkAndRun(unstructuredActions, false);
        checkAndRun(structuredActions, false);
        checkAndRun(tupleActions, false);
    }
    
    /**
     * Checks all actions and run
     * @param actions an array of FieldAction that represents actions to be performed
     * @param state true to select action, false otherwise
     */
    private void checkAndRun( FieldAction[] actions, boolean state ) {
        for (int i = 0; i < actions.length; i++) {
            FieldAction fieldAction = actions[i];
            
            // Acts only on real actions that need to change: selecting skips disabled actions,
            // deselecting also clears disabled ones, and actions already in the requested state
            // are not run again. Example: selectAll leaves an unchecked disabled action alone,
            // while deselectAll unchecks and runs a checked disabled one.
            if (    fieldAction != null 
                 && (fieldAction.isEnabled() || !state) 
                 && fieldAction.isChecked() != state ) 
            {
                // The check mark is set before run is called, so run executes with the action
                // already in its new state.
                fieldAction.setChecked(state);                   
                fieldAction.run();
            } }
        
        // Runs once per array, marking the manager dirty so its next update redraws the check
        // marks.
        markDirty();
    }
}
