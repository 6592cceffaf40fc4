package com.ibm.java.diagnostics.healthcenter.rt.util;

import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.data.ThreadData;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Collects what happened around one plot data point: the thread's own activity and blockages, plus
 * activity of other threads keyed by thread id.
 */
public class ThreadActivityData {

	//Data from the thread with the highlighted data point
	//  What I was doing when I was blocked
	//  What I was doing when I was active
	// Other threads were...
	
	private PlotDataPointImpl plotPoint;
	/**
	 * The three collections are created lazily on first add, so their getters return null until
	 * something has been recorded.
	 */
	private LinkedList<String> activity;
	private LinkedList<String> blockages;
	private Map<String, LinkedList<String>> otherThreadActivity;
	private boolean wasActive;
	private boolean wasBlocked;
	private boolean otherThreadsActive;
	
	/**
	 * Create a record to store the activity 
	 * of a thread in relation to an existing plot data point.
	 * 
	 * @param plotPoint The plot data point this activity relates to
	 */
	public ThreadActivityData(PlotDataPointImpl plotPoint){
		this.plotPoint = plotPoint;
		wasBlocked = false;
	}
	
	/**
	 * Method to determine if this thread activity 
	 * matches the supplied thread.
	 * 
	 * @param thread The thread to check
	 * @return True if the plot data represents this thread
	 */
	public boolean matches(ThreadData thread){
		// Identity comparison: a different ThreadData object describing the same thread does not
		// match.
		if (plotPoint.getThreadData() == thread){
			return true;
		}else return false; 
	}
	
	/**
	 * Method to indicate that the thread was blocked during 
	 * the period described by the plot data.
	 * @param blockDescription A description of the activity that caused the block.
	 */
	public void currentThreadBlocked(String blockDescription){
		if (blockages == null) { blockages = new LinkedList<String>(); }
		blockages.addLast(blockDescription);
		// The flag stays true once set; nothing in this class clears it.
		wasBlocked = true;
	}
	
	/**
	 * A description of activity that occurred during the thread of interest
	 * being considered active
	 * @param activityDescription A description of the activity
	 */
	public void currentThreadActive(String activityDescription){
		if (activity == null) { activity = new LinkedList<String>(); }
		activity.addLast(activityDescription);
		wasActive = true;
	}
	
	/**
	 * A description of activity by another thread
	 * @param threadId An identifier for the thread
	 * @param activityDescription A representative description of the activity
	 */
	public void otherThreadActive(String threadId, String activityDescription){
		// Entries are grouped per thread id, keeping the order they were added; a null threadId is
		// allowed by HashMap and collects under its own key.
		if (otherThreadActivity == null) { otherThreadActivity = new HashMap<String, LinkedList<String>>(); }
		LinkedList<String> otherActivity = otherThreadActivity.get(threadId);
		if (otherActivity == null){
			otherActivity = new LinkedList<String>();
			otherThreadActivity.put(threadId, otherActivity);
		}
		
		otherActivity.add(activityDescription);
		otherThreadsActive = true;
	}
	
	/**
	 * Has the thread been seen to be blocked during this thread activity data point?
	 * @return True if a block has been seen, otherwise false
	 */
	public boolean wasBlocked(){
		return wasBlocked;
	}
	
	/**
	 * Has the thread been seen to be active, as opposed to blocked, during this data point?
	 * @return True iff there has been activity from this thread
	 */
	public boolean wasActive(){
		return wasActive;
	}
	
	/**
	 * Has activity from another thread been recorded, relative to this data point?
	 * @return True iff another thread was active during this data point
	 */
	public boolean otherThreadsActive(){
		return otherThreadsActive;
	}
	
	/**
	 * Get the list of events that occurred on the current thread, relative to this data point
	 * @return The list of events
	 */
	public List<String> getCurrentThreadActivity(){
		// The internal list itself is returned, so changes by the caller alter this record; null
		// if currentThreadActive was never called.
		return activity;
	}
	
	/**
	 * Return the list of events that cause the thread to block, relative to this data point
	 * @return The list of blockages
	 */
	public List<String> getBlockages(){
		// Null until currentThreadBlocked has been called at least once.
		return blockages;
	}
	
	/**
	 * Return a map of other threads and their activities, relative to this data point
	 * @return A map, indexed by threadID, of all of the other threads activities
	 */
	public Map<String, LinkedList<String>> getOtherThreadActivity(){
		// Null until otherThreadActive has been called; the inner lists are the live ones held
		// here.
		return otherThreadActivity;
	}
	
	/**
	 * 
	 * @return An object that can be used as a human readable id for this thread
	 */
	public Object getThreadId(){
		return plotPoint.getThreadId();
	}
	
	/**
	 * 
	 * @return The plot data point for this thread activity
	 */
	public DataPointBuilder getDataPoint(){
		// The stored plot point is exposed through the wider DataPointBuilder type.
		return plotPoint;
	}
}
