/*
 * Manages one editor's per-category data menus inside the parent menu bar, as a sub-manager whose
 * items can be shown or hidden together. Each wrangler registers in a static map keyed by its
 * editor, so the static notifyFocus and setHidden can make only the focused editor's menus
 * visible, subject to one global visible flag. On each dataSetChanged event it disposes the
 * previous DataMenu instances and builds one per category returned by getCategories; as that
 * method returns an empty array, an event only clears the old menus and updates. dispose undoes
 * the map entry and the data set listener.
 */
package com.ibm.java.diagnostics.visualizer.gui.menus;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent;
import com.ibm.java.diagnostics.visualizer.data.DomainData;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.data.DataSetImpl;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.SubMenuManager;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class DataMenuWrangler extends SubMenuManager implements DataSetListener {

    private static final String REPRESENTATIVE_DATA_WARNING 
        = Messages.getString( "DataMenuWrangler.representative.data.warning" );
    
    private static final Logger TRACE = LogFactory.getTrace( DataMenuWrangler.class );
    private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
    private static final String HIDDEN = DataFactory.HIDDEN;

    private DataMenu[] menus;
    /**
     * Shared by all instances and created by the first constructor; maps each editor to its
     * wrangler, and a second wrangler for the same editor replaces the earlier entry.
     */
    private static Map<GCAndMemoryVisualizerTabbedEditor, DataMenuWrangler> editors;
    private DataSet dataSet;
    private OutputProperties outputProperties;

    /**
     * Global flag set by setHidden; false does not hide anything by itself, it stops notifyFocus
     * from making the focused editor's menus visible.
     */
    private static boolean visible = true;

    public DataMenuWrangler( IMenuManager manager,
                             GCAndMemoryVisualizerTabbedEditor editor ) 
    {
        super( manager ); 
        setVisible(true);

        if (editors == null) {
            editors = new HashMap<GCAndMemoryVisualizerTabbedEditor, DataMenuWrangler>();
        }

        // The editor is handed this wrangler with the request; dispose later removes this wrangler
        // as a DataSetListener from the returned set, which requires that set to be a DataSetImpl.
        dataSet = editor.getDataSet( this ); 
        // Output properties are captured once here and passed to every DataMenu built later.
        outputProperties = editor.getOutputProperties( null );
            
        // Add to the static map
        editors.put(editor, this);
     }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.java.diagnostics.visualizer.data.DataSetListener#dataSetChanged(com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent)
     */
    public void dataSetChanged( DataSetChangedEvent event ) {

        // Detaches everything contributed through this sub-manager before the old menus are
        // disposed and new ones are inserted.
        removeAll();
        dataSet = event.getDataSet();

        // get all categories from the incoming data set
        String[] categories = getCategories( dataSet );

        // create items
        boolean firstTime = true;
        
        if( menus != null ) {
            for (int i = 0; i < menus.length; i++) {
                if ( menus[i] != null ) {
                    menus[i].dispose();
                }
            }
            
            // firstTime stays true only when no earlier menus array exists; it is passed on to
            // each new DataMenu.
            firstTime = false;
        }

        menus = new DataMenu[categories.length];

        for (int i = 0; i < categories.length; i++) {
            String menuCategory = categories[i];

            menus[i] = new DataMenu(menuCategory, dataSet, outputProperties, firstTime);
            
            try {
                // Placement falls back in three steps: after the item with id edit, else after the
                // displayer menu's id, else into the additions group; insertAfter throws
                // IllegalArgumentException when the id is not present, which triggers each
                // fallback.
                insertAfter( "edit", menus[i] );
            } catch (IllegalArgumentException e) {
                try {
                    String editorMenuId 
                        = "com.ibm.java.diagnostics.visualizer.gui.menus.DisplayerMenu";
                    
                    insertAfter(editorMenuId, menus[i]);
                } catch (IllegalArgumentException e2) {
                    TRACE.warning("Initial menu placement not successful: " + e2);
                    appendToGroup("additions", menus[i]);
                }
            }
        }

        // Forces the parent menu to rebuild so the newly inserted menus appear.
        update(true);
    }

    /**
     * Returns the categories for which data menus are created.
     * Currently no categories are returned.
     * 
     * @param dataSet 
     *                incoming data set
     * @return array of category strings
     */
    private String[] getCategories( DataSet dataSet ) {
        return new String[0];
    }

    /**
     * Add a category to the set of categories, unless it is hidden.
     * 
     * @param categories
     * @param data
     */
    private void addCategory(Set<String> categories, DomainData data) 
    {
        // A category containing the hidden marker anywhere in its text, not only at the start, is
        // left out.
        String category = data.getCategory();

        if( category.indexOf( HIDDEN ) == -1 ) {// If the category does NOT contain the hidden marker
            categories.add( category );
        }
    }

    /*
     * Hides the data menus of all editors.
     */
    private static void hideAll() {
       // A null editor matches no key, because the constructor dereferences its editor before
       // storing it, so every registered wrangler is hidden.
       notifyFocus( null );
    }
    
    public static void notifyFocus( GCAndMemoryVisualizerTabbedEditor editor ) {
     
        if (editors == null) {
            return; // no editors have been created yet
        }

        Iterator<GCAndMemoryVisualizerTabbedEditor> it = editors.keySet().iterator();

        while (it.hasNext()) {
            Object key = it.next();
            DataMenuWrangler dataMenuWrangler = editors.get(key);

            // Keys are compared by identity. When visible is false, the matching wrangler keeps
            // its current visibility rather than being hidden, while all others are hidden.
            if ( key == editor ) { 
                if( visible ) {    
                    dataMenuWrangler.setVisible(true);
                }
            } else {
                dataMenuWrangler.setVisible(false);
            }
            // Every wrangler is updated, whether or not its visibility changed.
            dataMenuWrangler.update(true);
            
        }
        
    }

    public static void setHidden( boolean hidden ) {
        visible = !hidden;
        
        if( !visible ) { 
            hideAll();
        }else{
             
            // Showing again depends on the active page's active editor; if that is not a tabbed
            // visualizer editor, nothing becomes visible until the next notifyFocus call.
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
            IEditorPart activeEditor = page.getActiveEditor();
            
            if (activeEditor instanceof GCAndMemoryVisualizerTabbedEditor){
                GCAndMemoryVisualizerTabbedEditor gcAndMemoryVisualizerEditor = (GCAndMemoryVisualizerTabbedEditor)activeEditor;
                notifyFocus(gcAndMemoryVisualizerEditor);
            }
        }
    }

    public void dispose() {
         if (menus != null) {
            for (int i = 0; i < menus.length; i++) {
                menus[i].dispose();
            }
        }

        if (editors != null) {
            // Removing through the values view drops the entry that maps to this wrangler, so
            // notifyFocus no longer reaches a disposed manager.
            editors.values().remove(this);
        }
        ((DataSetImpl) dataSet).removeDataSetListener(this);

        super.dispose();
    }

}
