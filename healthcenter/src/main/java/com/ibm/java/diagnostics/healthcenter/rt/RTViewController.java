package com.ibm.java.diagnostics.healthcenter.rt;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTPreferenceChangeEvent;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is a singelton class to handle all the interaction between the Controller view
 * and the other views
 *
 */
public class RTViewController {
	
	/**
	 * Created eagerly, so the constructor reads the supported resource bundle and
	 * SessionPreferences.instance the first time this class is loaded.
	 */
	private static RTViewController instance = new RTViewController();
	
	public static RTViewController getInstance(){ return instance; }
	
	// Base JVM level that supports all the RT features, all the data may not be available
	private int SRT_BASE_SUPPORTED = 20091231; 
	/**
	 * Not read from the bundle. setVMLevel compares it against SRT as well as WRT VMs.
	 */
	private int SRT_BASE_WRTV3 = 20110830; 
	
	private boolean connectedToVM;
	private boolean isSRT;
	private boolean isWRT;
	private boolean isWRTV3;
	private LinkedList<PreferenceChangeListener> preferenceChangeListeners = new LinkedList<PreferenceChangeListener>();
	private LinkedList<ViewChangeListener> viewSelectionListeners = new LinkedList<ViewChangeListener>();
	/**
	 * Stays at -1 until setNumberOfProcessors is called.
	 */
	private int processors = -1;
	private VMLevelChecker vmLevel;
	private boolean vmSupported = false;

	private int WRT_BASE_SUPPORTED = 20091231;

	private SessionPreferences sPref;
	
	private RTViewController(){
		try {
			// Read any settings from the supported resource file
			ResourceBundle bundle = ResourceBundle.getBundle("com.ibm.java.diagnostics.healthcenter.rt.supported"); //$NON-NLS-1$
			// If the bundle or a key is missing, the built-in levels are kept. A malformed number
			// throws NumberFormatException, which this catch does not handle.
			this.WRT_BASE_SUPPORTED = Integer.parseInt(bundle.getString("WRT_BASE_SUPPORTED")); //$NON-NLS-1$
			this.SRT_BASE_SUPPORTED = Integer.parseInt(bundle.getString("SRT_BASE_SUPPORTED")); //$NON-NLS-1$
		} catch (MissingResourceException e) {
		}
		
		// get hold of the SessionPreferences
		sPref = SessionPreferences.instance;
	}
	
	/**
	 * Add a new listener. Will be notified when an action is made in the Controller View
	 * @param cvl
	 */
	public void addViewChangeListener(ViewChangeListener cvl){
		viewSelectionListeners.addLast(cvl);
	}
	
	/**
	 * Add a new listener. Will be notified when an action is made which changes the preferences
	 * @param pcl
	 */
	public void addPreferenceChangeListener(PreferenceChangeListener pcl){
		preferenceChangeListeners.addLast(pcl);
	}

	/**
	 * Retrieve the singleton pattern static instance to get to the user preferences
	 */
	public SessionPreferences getSessionPreferences() {
		return sPref;
	}

	public boolean isSupportedVM() {
		return vmSupported;
	}
	
	public boolean isWRTV3() {
		return isWRTV3;
	}

	public boolean isSystemActive() {
		return connectedToVM;
	}

	/**
	 * Marks the session as connected and works out the SRT, WRT and support flags from the level
	 * string, falling back to the root JVM data.
	 */
	public void setVMLevel(String level, DataBuilder dataBuilder) {
		
		this.connectedToVM = true;
		this.vmLevel = new VMLevelChecker(level);
		
		// SRT and WRT cant both be available in the same agent
		JVMDataImpl rootData = (JVMDataImpl) dataBuilder.findRootData();
		// The level string takes priority; the root data is only asked when the string does not
		// show soft realtime.
		this.isSRT = vmLevel.isVMSoftRealtime() ? vmLevel.isVMSoftRealtime() : rootData.isSoftRealtimeVM();	
		// The !isSRT term keeps WRT false whenever SRT is detected, so the two flags are never
		// both true.
		this.isWRT = (vmLevel.isVMRealtime() ? vmLevel.isVMRealtime() : rootData.isRealtimeVM()) && !isSRT;
				
		if (isSRT || isWRT){
			if (isWRT && vmLevel.isVMOlderThan(WRT_BASE_SUPPORTED)){
				
				// WRT data and the vm is older than the supported base level
				vmSupported = false;
			} else if ((isSRT && vmLevel.isVMOlderThan(SRT_BASE_SUPPORTED))){
				
				// SRT data and the vm is older than the base version
				vmSupported = false;
			} else {
				
				// The vm is newer or equal to the supported levels
				vmSupported = true;
			}
		} else {
			vmSupported = false;
		}
		
		// isWRTV3 is only ever set to true, never cleared, and connectionReset leaves it
		// unchanged, so it stays true after reconnecting to an older VM.
		if ((isSRT || isWRT) && vmLevel.isVMThisLevelOrNewer(SRT_BASE_WRTV3)){
			isWRTV3 = true;
		}
	}

	public boolean isHardRealtime(){
		return isWRT;
	}

	public boolean isSoftRealtime() {
		return isSRT;
	}

	/**
	 * Will notify all the listeners of a change in the RT view selection
	 */
	public void viewChanged() {
		// Uses an indexed loop, so a listener that adds or removes listeners during the callback
		// shifts which listeners are visited.
		for (int i=0; i<viewSelectionListeners.size(); i++){
			ViewChangeListener vcl = viewSelectionListeners.get(i);
			vcl.viewSelectionChanged();
		}
	}

	/**
	 * isSRT, isWRT and isWRTV3 keep their last values after a reset.
	 */
	public void connectionReset() {
		this.connectedToVM = false;
		this.vmSupported = false;
		this.vmLevel = null;
	}
	
	/**
	 * We need to notify the listeners in the defined class of "preference" change. We have one event applicable for all 
	 * change listener interfaces.
	 * @param pce the change event
	 */
	public void preferencesChanged (RTPreferenceChangeEvent pce)
	{
		// Removing a listener from inside preferncesChanged will throw
		// ConcurrentModificationException on the next call to next.
		Iterator<PreferenceChangeListener> iterator = preferenceChangeListeners.iterator();
		while (iterator.hasNext())
		{
			PreferenceChangeListener pcl = iterator.next();
			pcl.preferncesChanged(pce);
		}
	}

	/**
	 * Removes a listener. Will no longer be notified when an action is made in the Controller View
	 * @param cvl
	 */
	public void removeViewChangeListener(ViewChangeListener cvl) {
		// Removes only the first equal entry, so a listener added twice remains registered once.
		viewSelectionListeners.remove(cvl);
	}

	/**
	 * Removes a listener. Will no longer be notified when an action is made which changes the preferences
	 * @param pcl
	 */
	public void removePreferenceChangeListener(PreferenceChangeListener pcl) {
		preferenceChangeListeners.remove(pcl);
	}
	
	public void setNumberOfProcessors (int p){
		this.processors = p;
	}

	public int getNumberOfProcessors() {
		return processors;
	}
}
