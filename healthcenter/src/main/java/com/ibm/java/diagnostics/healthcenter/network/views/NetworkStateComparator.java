package com.ibm.java.diagnostics.healthcenter.network.views;

import java.util.Comparator;

/**
 * Comparator used for comparing between two NetworkDataPointImpl objects based on
 * their open states or close states.
 */
public class NetworkStateComparator implements Comparator<Object> {

	/**
	 * Sorts by the same label text the state column shows, so the sort order always matches what
	 * the user sees.
	 */
	@Override
	public int compare(Object o1, Object o2) {
		
		// The label provider has no state, so a new one on each call gives the same result.
		NetworkTableStateProvider ntsp = new NetworkTableStateProvider();
		
		String closed1 = ntsp.getText(o1);
		String closed2 = ntsp.getText(o2);
		
		return closed1.compareTo(closed2);
	}
	
	

}
