/*
 * Callback for objects that RTViewController notifies when RT preferences change.
 */
package com.ibm.java.diagnostics.healthcenter.rt;

import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTPreferenceChangeEvent;

public interface PreferenceChangeListener {

	void preferncesChanged(RTPreferenceChangeEvent pce);

}
