/*
 * Reads the int stored under BUFFER_SIZE from the shared preferences;
 * PositionAwareBufferedInputStream uses it to cap each block read. initializeDefaults stores 1024
 * under that key.
 */
package com.ibm.java.diagnostics.visualizer.impl.sources;

import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

public class SourcePreferenceHelper {

	private SmartPreferences prefs;

	public SourcePreferenceHelper(){
		prefs =  GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences() ;		
	}
	
	
	public static final String BUFFER_SIZE = "SourcePreferenceHelperBufferSize";
	/**
	 * Counted in bytes: with 1024, a request to read 4096 bytes into an array is cut to at most
	 * 1024 per call.
	 */
	public static final int BUFFER_SIZE_DEFAULT = 1024; // for reading in bytes
	
	public int getBufferSize(){
		return prefs.getInt( SourcePreferenceHelper.BUFFER_SIZE );
	}
	
	public static void initializeDefaults(SmartPreferences prefs) {  
		// Set up default preferences for how the buffer works
		prefs.setValue( SourcePreferenceHelper.BUFFER_SIZE, 
				    SourcePreferenceHelper.BUFFER_SIZE_DEFAULT );
    }  
	 
}
