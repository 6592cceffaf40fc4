/*
 * Binds the shared ID-display list to its own preference key and rebuilds stored entries as
 * StructuredIDImpl objects. The static initializeDefaults seeds that key with every ID that
 * StructuredDataIDRegistry returns.
 */
package com.ibm.java.diagnostics.visualizer.impl.properties.ids;

import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.IDImpl;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.StructuredIDImpl;
import com.ibm.java.diagnostics.visualizer.impl.extensions.DataIDRegistry;
import com.ibm.java.diagnostics.visualizer.impl.extensions.StructuredDataIDRegistry;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;

import java.util.ArrayList;
import java.util.List;

public class StructuredIDsToDisplayPropertiesImpl extends IDsToDisplayPropertiesImpl{

	
	/**
	 * The constructor and initializeDefaults both use this static key, so the values seeded there
	 * are the ones the constructor reads back.
	 */
	private static String key = "StructuredIDsToDisplayPropertiesImpl";
	
	public StructuredIDsToDisplayPropertiesImpl( OutputPropertiesImpl parent ){
		super( key, parent );
	}

	public static void initializeDefaults(SmartPreferences preferences) {
		DataIDRegistry registry = StructuredDataIDRegistry.getInstance();
	    List<ID> ids=registry.getIDs();
	    String string = stringify(ids);
	    preferences.setValue(key, string);
	}
	
	/**
	 * Splits on commas and skips empty pieces; for example, "a,,b" gives two IDs, a and b, and an
	 * empty string gives an empty list.
	 */
	protected List<ID> destringify(String string) {
		List<ID> set = new ArrayList<ID>();

        IDImpl id = null;

        String[] split = string.split(COMMA);
        for (int i = 0; i < split.length; i++) {
            if (split[i].length() > 0) {
                id = new StructuredIDImpl(split[i]);
                
                set.add(id);
            }
        }
        return set;
    }
	

}
