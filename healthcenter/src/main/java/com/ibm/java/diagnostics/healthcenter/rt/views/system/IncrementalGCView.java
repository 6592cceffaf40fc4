package com.ibm.java.diagnostics.healthcenter.rt.views.system;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.postprocessor.VMLevelChecker;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.BadViewException;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.TracePointBasedView;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Properties;

/**
 * Provides analysis when INCREMENTAL_GC trace points are added to the event stream
 *
 */
public class IncrementalGCView extends TracePointBasedView  {

	/**
	 * Slot 1 starts as null and is filled only when a verbose gc option is found, so the returned
	 * arrays may contain a null entry. These arrays are static, so the slot is shared by every
	 * instance.
	 */
	private static final String[] srtRecommendations = {
		Messages.getString("IncrementalGC.recommendation1"), //$NON-NLS-1$
		null,
		Messages.getString("IncrementalGC.srt.recommendation") //$NON-NLS-1$
	};

	private static final String outlierReason = Messages.getString("IncrementalGCView.outlier.reason"); //$NON-NLS-1$
	private static final String outlierReasonMultiple = Messages.getString("IncrementalGCView.outlier.reason.multiple"); //$NON-NLS-1$
	/**
	 * Set once the VM type and verbose gc status have been resolved, so the command line is
	 * scanned only once per reset.
	 */
	boolean vgcstatusfound=false;
	boolean isHardRealtime=false;

	public IncrementalGCView(Properties properties) throws BadViewException {
		super("INCREMENTAL_GC", properties, true);
	}

	public String[] getRecommendations(EnvironmentData data) {
	
		/* If we haven't already resolved the type of VM, try now */
		if (vgcstatusfound == false && srtRecommendations[1]==null && data!=null ) { 
				VMLevelChecker checker = data.getVMLevelChecker();
				JVMDataImpl rootData = (JVMDataImpl)data.findRootData();
				if (checker != null) {

					// A realtime VM flag in the root data decides the type first; otherwise the VM
					// counts as hard realtime whenever the checker does not report soft realtime.
					isHardRealtime = rootData.isRealtimeVM() ? rootData.isRealtimeVM() : !checker.isVMSoftRealtime();

					/* Check if gc verbose logging is switched on */
					Iterator<String> i = data.getCommandLineOptions().iterator();
					while (i.hasNext()) {
						String option = i.next();
						// The match needs "gc" somewhere after index 0 of an option starting with
						// "-verbose", for example "-verbose:gc".
						if(option.startsWith("-verbose") && option.indexOf("gc") > 0) { //$NON-NLS-1$ //$NON-NLS-2$
							srtRecommendations[1] = Messages.getString("IncrementalGC.recommendation2"); //$NON-NLS-1$
							wrtRecommendations[1] = Messages.getString("IncrementalGC.recommendation2"); //$NON-NLS-1$
							break;
						}
					}
					
					// This flag is set only when a checker exists, so a missing checker leads to
					// another attempt on the next call.
					vgcstatusfound = true;
				}
		}
		
		// A hard realtime VM gets the shorter two-entry list, which has no soft realtime
		// recommendation.
		if (isHardRealtime==true) {
			String[] recommendations = new String[wrtRecommendations.length];
			System.arraycopy(wrtRecommendations, 0, recommendations, 0, wrtRecommendations.length);
			return recommendations;
		} else {
			String[] recommendataions = new String[srtRecommendations.length];
			System.arraycopy(srtRecommendations, 0, recommendataions, 0, srtRecommendations.length);
			return recommendataions;
		}
	
	}

	/**
	 * Clearing the flag and the shared slots forces the VM type and verbose gc option to be found
	 * again for the next data set.
	 */
	public void resetView() {
		super.resetView();
		vgcstatusfound = false;
		srtRecommendations[1] = null;
		wrtRecommendations[1] = null;
	}
	
	/**
	 * Find any thread activity that occurred during the incremental garbage collection
	 * Note that we use a subtly different technique to match the activity to the incremental GC, as we actually want to
	 * know of other thread activity *during* the incremental GC. 
	 */
	public void getThreadActivityDuring(ThreadActivityData activityData) {

		if (plotData == null) {
			return;
		}

		// Compare the data point to the start of the gc and include any thread activity that matches
		DataPointBuilder[] intersection = plotData.getIntersectingPoints(activityData.getDataPoint());
		if (intersection == null) {
			return;
		}
		
		String message = null;
		// A single overlapping collection uses the singular message; otherwise the count goes into
		// the plural message.
		if (intersection.length == 1) {
			message = MessageFormat.format(outlierReason, activityData.getThreadId());
		} else {
			message = MessageFormat.format(outlierReasonMultiple, activityData.getThreadId(), intersection.length);
		}
		
		// Overlap with incremental GC is reported as the current thread being blocked, with no
		// split by thread.
		activityData.currentThreadBlocked(message);		
	}
	
	
	/**
	 * This is declared after the methods that use it but is still initialised during static setup,
	 * before any instance exists.
	 */
	private static final String[] wrtRecommendations = {
		Messages.getString("IncrementalGC.recommendation1"), //$NON-NLS-1$
		null
	};

}
