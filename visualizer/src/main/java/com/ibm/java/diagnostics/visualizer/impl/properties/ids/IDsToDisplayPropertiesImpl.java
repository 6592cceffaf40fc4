/*
 * Keeps a list of IDs chosen for display and mirrors it into the shared preference store as one
 * comma-joined string under a key that each subclass supplies. The constructor loads the list
 * through the subclass's destringify and registers for preference changes, so the list is reloaded
 * whenever the preferences change. Each add, remove or clear rewrites the stored string and then
 * notifies the parent output properties, unless the flags turn those steps off.
 */
package com.ibm.java.diagnostics.visualizer.impl.properties.ids;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.preferences.PreferencesImportListener;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.properties.IDsToDisplayProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class IDsToDisplayPropertiesImpl implements IDsToDisplayProperties, PreferencesImportListener{

	protected static final String COMMA = ",";

	private final static Logger TRACE = LogFactory.getTrace(IDsToDisplayPropertiesImpl.class);
	
	//we hold IDs in a list here.
	private List<ID> ids;
	
	private SmartPreferences preferences;
	
	private OutputPropertiesImpl props;
	
	private boolean notificationsEnabled;
	private boolean preferencesEnabled;
	
	protected String key;
	
	protected IDsToDisplayPropertiesImpl( String key, OutputPropertiesImpl parent ) {
		this.key = key;
		props = parent;
		this.ids = new ArrayList<ID>(); 
		notificationsEnabled = true;
		preferencesEnabled = true;
		
		preferences = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
		
		//read values from prefs, if available
		refreshFromPreferences();
		
		// register interest in changes to the preferences
		preferences.addPreferenceListener(this);
	}
	
	
 	/**
 	 * An empty stored string leaves the current list as it is; any other string replaces the list
 	 * with a new one built by destringify.
 	 */
 	private void refreshFromPreferences() {
		
		String values = preferences.getString( key );

		//the mechanism we use to save preferences currently filters through nulls
		if( values.length() > 0 )
			ids = destringify( values );
		
        if( TRACE.isLoggable(Level.FINE) ){
    	    TRACE.fine("Read preferences and got ids "+values);
        }
	}

	protected abstract List<ID> destringify(String string);


	public boolean isEnabled(ID id){
		return ids.contains(id);
	}
	
	public void enablePreferences(){
		this.preferencesEnabled = true;
	}
 	
	public void disablePreferences(){
		this.preferencesEnabled = false;
	}
	
 	public Iterator<ID> getAllIDsToDisplay(){
		return ids.iterator();
	}
	
	public void addID(ID id){		
		// The list keeps duplicates, so adding an ID twice stores it twice, and removeID drops
		// only the first match.
		ids.add(id);
		updatePreferences();
	}
	
	public void removeID(ID id){
		ids.remove(id);			
		updatePreferences();
	}
	
	/**
	 * When preferencesEnabled is false, nothing is saved and nobody is notified, so the change
	 * lives only in memory until a later update writes the whole list.
	 */
	private void updatePreferences(){
		if( preferencesEnabled ){
			if( preferences != null ){
				String string = stringify( ids );
				preferences.setValue(key, string);	
			}
			
			if( notificationsEnabled ){
				props.notifyListeners();
			}
		}
	}
	
	public void removeAllIDs(){
 		ids = new ArrayList<ID>();
		updatePreferences();
	}


	/**
	 * Joins each ID's text with commas and no trailing comma; for example, IDs A, B and C give
	 * "A,B,C", and an empty list gives an empty string.
	 */
	protected static String stringify(List<ID> set) {

        StringBuffer buffer = new StringBuffer();
        for (Iterator<ID> i = set.iterator(); i.hasNext();) {
            buffer.append(i.next());
            if (i.hasNext())
                buffer.append(COMMA);
        }
        return buffer.toString();
    }


	@Override
	public void preferenceChange() {		
		refreshFromPreferences();
	}
	
	/**
	 * Also turns saving off, so a batch of changes neither writes nor notifies;
	 * enableNotifications turns both back on but does not write the changes made in between.
	 */
	public void disableNotifications(){
		notificationsEnabled = false;
		preferencesEnabled = false;
	}
	
	public void enableNotifications(){
		notificationsEnabled = true;
		preferencesEnabled = true;
	}
}
