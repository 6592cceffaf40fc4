package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import java.util.Iterator;

public class ThreadDataBuilderImpl extends DataImpl {

	private OutputProperties props;
	
	
	private long lastAdd = 0;			
	private long lastRefresh = 0;
	private boolean threadSelectionChanged;
	
	public ThreadDataBuilderImpl(String label, OutputProperties props) {
		super(label);
		this.props = props;
	}

	@Override
	public boolean isEmpty() {		
		return false;
	}
	
	@Override
	public void addData(DataBuilder builder) {
		super.addData(builder);
		lastAdd = System.currentTimeMillis();
	}

	
	/**
	 * Method returns true if addData has been called since the last refresh.
	 * It updates the refresh time so that successive calls will return false.
	 */
	public boolean moreDataAddedSinceLastRefresh() {
		// Uses <= so an add in the same millisecond as the last refresh still counts. The first
		// call always returns true because both times start at 0.
		boolean needsRefresh = lastRefresh <= lastAdd;
		lastRefresh = System.currentTimeMillis();
		return needsRefresh;
	}

	
	/**
	 * Method sets the thread selection change flag; when set, cropping is reset
	 * on all views and property listeners are notified
	 */
	public synchronized void setThreadSelectionChangeFlag(boolean newValue) {
		threadSelectionChanged = newValue;
		if(threadSelectionChanged) {
			// Reset cropping on all registered views
			Iterator<RTView> it = RTViewRegistry.getInstance().getViewList().iterator();
			while(it.hasNext()) {
				PlotData pData = it.next().getPlotData();
				if(pData != null) {
					pData.resetCropping();
				}
			}
			// Notify the property listeners
			props.enableNotifications();
			props.notifyListeners(true);
		}
	}

	/**
	 * Method returns true if the thread selection change flag is set
	 */
	public boolean threadSelectionChaged() {
		return threadSelectionChanged;
	}
}
