package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.common.util.weak.WeakHashSet;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * classes beginning with the letters node are to be considered generic useful utilities that
 * nodes should have that data items should not be bothered with. Think of them in the flowcharting sense of
 * Data Items being the boxes in the flow chart, while nodes are the connecting lines. Data items do care that they are connected
 * but that is their only concern.
 */
public abstract class DataImpl implements DataBuilder {
	
	/**
	 * Minimum gap, in milliseconds, between throttled notifications in notifyListeners.
	 */
	private final static int MAXIMUM_NOTIFICATION_FREQUENCY = 500; // every half second
	private final static String CLASS_NAME = DataImpl.class.getName();
	private final static String NOTIFY_LISTENERS_METHOD = "notifyListeners"; //$NON-NLS-1$
	
	/**
	 * An empty array shared as the result for childless nodes and as the toArray type template;
	 * callers must not rely on getting a fresh array.
	 */
	protected final static DataBuilder[] dataTemplateArray = new DataBuilder[] {};
	
	/**
	 * Created lazily and holds listeners weakly, so a listener that nobody else references can be
	 * dropped without being removed.
	 */
	private Set<DataListener> dataSetListeners;
	
	private Object dataSetListenersLock = new Object();
	
	protected String label;
	protected URL icon;
	private Status status;
	protected final String id;
	private static final Logger TRACE = LogFactory.getTrace(DataImpl.class);
	private DataImpl parent;
	/**
	 * Only this flag is stored; it has no effect on notification or on children.
	 */
	private boolean isEnabled = true;
	
	/**
	 * Use a map iff there are at least two children
	 */
	private Map<String, DataBuilder> children;
	
	/**
	 * Else if there is only one child, use a reference instead
	 */
	private DataBuilder child;
	
	/**
	 * true if this data is generated as a result of post processing
	 */
	protected boolean isPostProcessedData = false;
	/**
	 * Keeps registerAsMixed from running more than once per node until clear resets the flag.
	 */
	private boolean isRegistered = false;
	private boolean notificationsEnabled = true;
//	 lastNotificationTime enables us to avoid wasteful gui refreshes from causing delays

	/** contains the last time a gui repaint was called, measured in milliseconds since epoch (e.g. System.currentTimeMillis() ) */
	private long lastNotificationTime;

	/**
	 * Constructor to build DataImpl item from label, which is used as the ID as well
	 * @param newLabel
	 */
	protected DataImpl(String newLabel) {
		// The label doubles as the ID, which is the key in the parent's children map.
		this(newLabel, newLabel);
	}
	
	/**
	 * Constructor which takes both a separate unique ID and a label
	 * @param id
	 * @param newLabel
	 */
	protected DataImpl(String id, String newLabel) {
		this.id = id;
		this.label = newLabel;
		this.status = Status.BLANK;
	}
	
	/**
	 * Used in sorting; compares by label
	 */
	public int compareTo(Data obj) {
		// Compares labels, not IDs, so two items with the same label sort as equal even when their
		// IDs differ.
		return this.getLabel().compareTo(obj.getLabel());
	}
	
	public String getLabel() {
		return this.label;
	}
	
	/**
	 * Returns the unique ID for this Data item.
	 * By default this is same as the label, but some
	 * subclasses may differentiate the two.
	 */
	public String getID() {
		return this.id;
	}
	
	/**
	 * Provides an opportunity to modify the DataBuilder on demand.
	 */
	public void populate() {
		// lazy populate comes from subclasses
	}
	
	public synchronized boolean hasChildren() {
		if ((children != null && children.size() > 0) || (child != null)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * returns true if this node is conceptually empty, and false if
	 * it has interesting/non trivial data.
	 * 
	 * Sample empty Nodes: Empty Method.
	 * 
	 * Sample non-empty nodes: Partially parsed data, Malformed CompletionMethod
	 */
	public abstract boolean isEmpty();
	
	/**
	 * A single child is stored without a map, so it is wrapped in a fresh one-element array.
	 */
	public synchronized DataBuilder[] getChildren() {
		if (this.child != null) {
			return new DataBuilder[] {this.child};
		} else if (this.children != null) {
			return this.children.values().toArray(dataTemplateArray);
		}
		return dataTemplateArray;
	}
	
	/**
	 * Finds a top level node
	 */
	public synchronized DataBuilder getTopLevelData(String nodeId) {
		// Looks only one level down; deeper matches are found by getData.
		DataBuilder temp = null;
		if (this.child != null) {
			if (this.child.getID().equals(nodeId)) {
				temp = this.child;
			}
		} else if (this.children != null) {
			temp = this.children.get(nodeId);
		}
		return temp;
	}
	
	/**
	 * Traverses through this nodes children (if any)
	 * to find a child data whose ID matches nodeId.
	 */
	public synchronized DataBuilder getData(String nodeId) {
		DataBuilder temp = null;
		// Checks this node first, so a null nodeId makes equals return false and the method
		// returns null.
		if (this.getID().equals(nodeId)) {
			return this;
		} else if (nodeId != null && (this.children != null || this.child != null)) {
			temp = getTopLevelData(nodeId);
			if (temp == null) {
				if (this.child != null) {
					temp = this.child.getData(nodeId);
				} else if (this.children != null) {
					Iterator<DataBuilder> iter = this.children.values().iterator();
					// Depth-first search that stops at the first subtree that finds the ID;
					// duplicate IDs further along are never reached.
					while (iter.hasNext() && temp == null) {
						DataBuilder data = iter.next();
						temp = data.getData(nodeId);
					}
				}
			}
		}
		return temp;
	}
	
	/**
	 * Merges the children of the incoming node into this one instead of replacing it, and does not
	 * warn about layer mismatches.
	 */
	protected synchronized void mergeData(DataImpl data) {
		DataBuilder[] stepChildren = data.getChildren();
		if (stepChildren.length > 0) {
			for (DataBuilder node : stepChildren) {
				addData(node,false);
			}
		} else {
			return;
		}
	}
	
	/**
	 * Walks up to the root because only the root decides whether post-processing is under way.
	 */
	protected final boolean isPostprocessing() {
		DataImpl temp = this;
		while (temp.getParent() != null) {
			temp = temp.getParent();
		}
		return temp.getPostProcessing();
	}
	
	protected boolean getPostProcessing() {
		return false;
	}
	
	/**
	 * Intended to throw away data that was received more than timeinMinutes before the time of the
	 * most recent data point received by the program. Does nothing here.
	 */
	public void deleteDataOlderThanTime(double timeinMinutes) {
	}
	
	/**
	 * Removes the ID from both storage forms; once a map exists, child is always null.
	 */
	public synchronized void removeData(String nodeId) {
		// if there is a child and the id matches
		if (this.child != null && this.child.getID().equals(nodeId)) {
			this.child = null;
		}// end of if there is a child and the id matches
    // if there are children
		if (this.children != null) {
      // try and remove anyways - even if there are no children as the id may have changed
			this.children.remove(nodeId);
		}
	}
	
	public synchronized void addData(DataBuilder data) {
		addData(data,true);
	}

	/**
	 * Add data to the children of this data item.
	 */
	private synchronized void addData(DataBuilder data, boolean complainAboutLayerMismatches) {
		// Null data and self-insertion are ignored, so a node can never become its own child.
		if (data == null) {
			return;	
		} else if(this == data) {
			return;
		}
		
		if(data instanceof DataImpl) {
			((DataImpl)data).setParent(this);
		}
		//add the node
		if (this.child == null && this.children == null) {
			this.child = data;
		} else if (this.children == null && this.child != null) {
			// otherwise it is time to create the children but keep the child as well
			this.children = createNewDataMap();
			this.children.put(this.child.getID(), this.child);
			this.child = null;
		}
		// The key is read before the merge check because children with the same ID are merged
		// rather than duplicated.
		String key = data.getID();
		
		// Children added while post-processing are tagged so that clearPostprocessedData can
		// remove them later. This parent is registered as mixed up the parent chain.
		if (isPostprocessing() && !isPostProcessedData) {
			if (!isRegistered) {
				registerAsMixed(this);
				isRegistered = true;
			}
			if(data instanceof DataImpl) {
				((DataImpl) data).isPostProcessedData = true;
			}
		}
		
		if (isPostProcessedData && !isPostprocessing() && complainAboutLayerMismatches) {
			TRACE.warning(MessageFormat.format(Messages.getString("DataImpl.parsed.data.on.postprocessed.parent") ,  //$NON-NLS-1$
					data.getLabel(), getLabel()));
		}
		
		// When data is stored as the single child, this block is skipped; a second add with the
		// same ID then creates the map and merges.
		if (this.children != null) {
			Data child = this.children.get(key);
			if (child instanceof DataImpl && data instanceof DataImpl) {
				((DataImpl) child).mergeData((DataImpl)data);
			} else {
				this.children.put(key, data);
			}
		}
		// Throttled, so a burst of adds causes at most one notification per interval.
		notifyListeners();
	}
	
	/**
	 * Passes the registration up to the root; only an override there records it.
	 */
	protected void registerAsMixed(DataImpl data) {
		// remember that this is a postprocessed layer of the hierarchy to make clearing easier
		if(getParent() != null) {
			getParent().registerAsMixed(data);
		}
	}
	
	protected void setParent(DataImpl data) {
		parent = data;
	}
	
	/**
	* Removes all data points from this data point set
	 */
	public synchronized void clear() {
		// Does not reset status or listeners, and does not notify them.
		children = null;
		child = null;
		isRegistered = false;
	}
	
	/**
	 * Used to allocate storage for child subdata.
	 * 
	 * @return a map of child data keyed by ID.
	 */
	protected Map<String, DataBuilder> createNewDataMap() {
		return new HashMap<>();
	} 

	/**
	 * Only direct children are checked; nested post-processed data goes when its parent goes, or
	 * when that level is registered with DataUtil.
	 */
	public synchronized void clearPostprocessedData() {
		if (this.child != null) {
			if (this.child instanceof DataImpl) {
				DataImpl dataImpl = (DataImpl)this.child;
				if (dataImpl.isPostProcessedData) {
					this.child = null;
				}
			}
		} else if (this.children != null) {
			// IDs are collected first and removed afterwards, so the map is never changed during
			// iteration.
			Set<String> victimIDs = new HashSet<>();
			Iterator<DataBuilder> iter = this.children.values().iterator();
			while (iter.hasNext()) {
				Data child = iter.next();
				if (child instanceof DataImpl) {
					DataImpl dataImpl = (DataImpl)child;
					if (dataImpl.isPostProcessedData) {
						victimIDs.add(child.getID());
					}
				}
			}
			Iterator<String> victimIter = victimIDs.iterator();
			while (victimIter.hasNext()) {
				String key = victimIter.next();
				this.children.remove(key);
			}
		}
	}

	/**
	 * @return the icon
	 */
	public URL getIcon() {
		return icon;
	}

	/**
	 * @return the status
	 */
	public Status getStatus() {
		return status;
	}
	
	/**
	 * @param status the status to set.
	 * Notify listeners if the status has changed
	 */
	public void setStatus(Status status) {
		// Compares by reference, so setting the same status again triggers no notification.
		if (this.status != status) {
			this.status = status;
			notifyListeners();
		}
	}
	
	public String toString() {
	  return this.label;
	}

	/**
	 * Allows subclasses to delete some of their data based on a time description.
	 * 
	 * Each subclass which wishes to allow for data deletion should override this method in a non-empty fashion.
	 * 
	 * @param rawXAxis the cut off time
	 * @param units the units of the cut off time
	 */
	protected void evaluateDataForDeletion(double rawXAxis, String units) {
	  // empty by default
	}
	
	protected void deleteHalfTheData() {
	  // empty by default
	}
	
	public synchronized void removeOldDataBeforeTime(double rawXAxis, String units) {
		// The children are taken before this node prunes itself, so that pruning cannot affect
		// which children are visited.
		DataBuilder[] children = this.getChildren();
		evaluateDataForDeletion(rawXAxis, units);
		for (DataBuilder childData : children) {
			childData.removeOldDataBeforeTime(rawXAxis, units);
		}
	}

	/**
	 * Not synchronized, unlike the other tree walks.
	 */
	public void truncateData() {
		DataBuilder[] children = getChildren();
		deleteHalfTheData();
		for (DataBuilder childData : children) {
			childData.truncateData();
		}
	}
		
	/**
	 * Shifts the x values of this node and all its children by the change in seed
	 */
	public synchronized void updateXValues(double changeInSeed) {
		DataBuilder[] children = this.getChildren();
		updateDataPointXValues(changeInSeed);
		for (DataBuilder childData : children) {
			childData.updateXValues(changeInSeed);
		}
	}
	
	/**
	 * Update data point x values and also the x seed.
	 * @param changeInSeed
	 * 
	 */
	protected void updateDataPointXValues(double changeInSeed) {
		// default implementation is empty
	}	
	
	/**
	 * useful subclass method to be overridden and reporting the biggest Data Point x value
	 * that this specific node could report in its current state.
	 * 
	 * Should simply return null if there is nothing interesting to report.
	 * 
	 * The getLargestOverallXAxisValue() is only expected to return values implementation overrides
	 * this method in a meaningful fashion.
	 */
	protected DataPointBuilder getCurrentNodeBiggestXAxisValue() {
		return null;
	}
	
	/**
	 * useful subclass method to be overridden and reporting the smallest Data Point x value
	 * that this specific node could report in its current state.
	 * 
	 * Should simply return null if there is nothing interesting to report.
	 * 
	 * The getEarliestOverallXAxisValue() is only expected to return values implementation overrides
	 * this method in a meaningful fashion.
	 */
	protected DataPointBuilder getCurrentNodeSmallestXAxisValue() {
		return null;
	}
	
	/**
	 * @return the largest raw rawXAxis value for any data point
	 * in the tree whose root is "this". 
	 */
	public DataPointBuilder getLargestOverallXAxisValue() {
		DataPointBuilder currentNodeValue = this.getCurrentNodeBiggestXAxisValue(); // the largest x value currently in the tree with this node as root
		DataBuilder[] children = this.getChildren(); // the children of this node, to recursively call the method
		// Both sides are compared in milliseconds so that children whose axes use different units
		// compare correctly.
		String chosenUnits = UnitLabels.MILLISECONDS; // milliseconds are absolute (they are measured from a specific point in time, the epoch - regardless of time zone and will continue to be from there forever)
		for (DataBuilder childData : children) {
			DataPointBuilder candidate = childData.getLargestOverallXAxisValue();
			if (currentNodeValue != null && candidate != null) { // if none is null, pick the largest
				double before = currentNodeValue.getX(chosenUnits);
				double after = candidate.getX(chosenUnits);
				if (after > before) {
					currentNodeValue = candidate;
				}
			} else if (candidate != null)  { // if currentNodeValue is null then choose candidate
				currentNodeValue = candidate;
			}
		} // end of for each child recursively call the value
		return currentNodeValue;
	}
	
/**
 * @return the smallest raw rawXAxis value for any data point
 * in the tree whose root is "this". 
 */
	public DataPointBuilder getEarliestOverallXAxisValue() {
		DataPointBuilder currentNodeValue = this.getCurrentNodeSmallestXAxisValue(); // the smallest x value currently in the tree with this node as root
		DataBuilder[] children = this.getChildren(); // the children of this node, to recursively call the method
		String chosenUnits = UnitLabels.MILLISECONDS; // milliseconds are absolute (they are measured from a specific point in time, the epoch - regardless of time zone and will continue to be from there forever)
		for (DataBuilder childData : children) {
			DataPointBuilder candidate = childData.getEarliestOverallXAxisValue();
			// If either value is null the non-null one wins; the result is null only when the
			// whole tree reports nothing.
			if (currentNodeValue != null && candidate != null) { // if none is null, pick the smallest
				double before = currentNodeValue.getX(chosenUnits);
				double after = candidate.getX(chosenUnits);
				if (after < before) {
					currentNodeValue = candidate;
				}
			} else if (candidate != null)  { // if currentNodeValue is null then choose candidate
				currentNodeValue = candidate;
			}
		} // end of for each child recursively call the value
		return currentNodeValue;
	}
	
	/**
	 * @return an estimate of the amount of memory being used by datapoints
	 */
	public long getDataPointMemoryUse() {
		// Each node adds countDataPoints, which defaults to a flat 128-byte overhead, plus the
		// totals of its children.
		long currentCount = 0;
		DataBuilder[] children = getChildren();
		// each node has overhead that we can't measure reliably cheaply but 128 bytes seems reasonable, plus
		currentCount = countDataPoints();		
		for (DataBuilder childData : children) {
			//data points at each node in the tree can be of different sizes
			currentCount += childData.getDataPointMemoryUse();
		}	
		return currentCount;
	}
	
	protected long countDataPoints() {
		return 128;
	} // end of protected long countDataPoints()
	
	/**
	 * This method is called so that the Data may later inform the listener that
	 * the Data has changed. 
	 */
	public void addDataListener(DataListener listener) {
		if (listener != null) {
			synchronized(dataSetListenersLock) {
				if (this.dataSetListeners == null) {
					this.dataSetListeners = new WeakHashSet<DataListener>();
				}
				this.dataSetListeners.add(listener);
			}			
			// make sure that when listeners are added that there will be an opportunity to notify
			this.lastNotificationTime = 0L;
		} 
	}
	
	/**
	 * This method removes all listeners
	 */
	public void removeAllDataListeners() {
		synchronized(dataSetListenersLock) {
			if (this.dataSetListeners != null) {
				this.dataSetListeners.clear();
			}
		}
	}

	/**
	 * This method removes the data listener
	 */
	public void removeDataListener(DataListener listener) {
		synchronized(dataSetListenersLock) {
			if (this.dataSetListeners != null) {
				this.dataSetListeners.remove(listener);
			}
		}
	} // end of public void removeDataListener(DataListener listener)

	/**
	 * Notifies listeners that the data has changed. Occurs only if it has been a while (half a second) since the last notification
	 */
	protected void notifyListeners() {
		if (notificationsEnabled ) { // if notifications are enabled
			long currentTime = System.currentTimeMillis();
			// With the default 500 ms gap, a call at 1200 after a notification at 1000 is dropped;
			// a call at 1501 fires. Dropped changes are not queued.
			if ((currentTime - lastNotificationTime) > this.getMaximumNotificationFrequency()) { // if it has been long enough since last notification
				lastNotificationTime = currentTime;
				DataChangedEvent event = new DataChangedEvent(this);
				// Listeners are called while dataSetListenersLock is held, so a listener that adds
				// or removes listeners on this node from another thread would deadlock.
				synchronized (this.dataSetListenersLock) {
					if(this.dataSetListeners != null){
						for (DataListener dataListener : this.dataSetListeners) {
							dataListener.dataChanged(event); // notify the listener
						}
					} 
				}
			}
		}
	}
	
	/**
	 * As with the normal notifyListeners method, this method is called in order to notify all dataListeners of a change in the data.
	 * This method unlike the base notifyListeners method, takes a custom DataChangedEvent rather than generating one,
	 * and is not limited by the notification frequency.
	 */
	protected void notifyListeners(DataChangedEvent event) {
		synchronized (this.dataSetListenersLock) {
			if(this.dataSetListeners!= null){
				for (DataListener dataListener : this.dataSetListeners){
					dataListener.dataChanged(event); // notify the listener
				}
			}
		}
	}// end of protected void notifyListeners(DataChangedEvent)
	
	/**
	 * Ignores both the throttle and the notificationsEnabled flag and does not update
	 * lastNotificationTime.
	 */
	public void forceNotifyListeners() {
		final String methodName = NOTIFY_LISTENERS_METHOD;
		TRACE.entering(CLASS_NAME, methodName);
		DataChangedEvent event = new DataChangedEvent(this);
		synchronized (dataSetListenersLock) {
			if (this.dataSetListeners != null) {
				Iterator<DataListener> iter = this.dataSetListeners.iterator();
				while (iter.hasNext()) {
					DataListener dataListener = iter.next();
					dataListener.dataChanged(event);
				}
			}
		}
		TRACE.exiting(CLASS_NAME, methodName);
	}
	
	/**
	 * Most extending classes should not override this method. it is provided in order to allow classes
	 * which want to listen to quickly changing XY data but may be ok with less quickly updating changes
	 * to provide an answer that notifications must be separated by as little as the default number of milliseconds
	 * if there is to be an actual notification. Notification requests inside this many milliseconds
	 * will be ignored.
	 */
	protected int getMaximumNotificationFrequency() {
		return MAXIMUM_NOTIFICATION_FREQUENCY;
	}

	/**
	 * This method is to be used when the data should once again inform its dataListeners when it has changed.
	 */
	protected void enableNotifications() {
		notificationsEnabled = true;
	} // end of protected void enableNotifications()

	/**
	 * This method is to be used when the data should stop informing its dataListeners when it has changed
	 */
	protected void disableNotifications() {
		notificationsEnabled = false;
	} // end of protected void disableNotifications()

	/**
	 * Gets the parent data item which this item extends.
	 */
	public DataImpl getParent() {
		return this.parent;
	}

	public boolean isEnabled() {
		return isEnabled;
	}
	
	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}
	
	public DataBuilder findRootData() {
		if(this.getParent() != null)
			return getDataParent(this.getParent());
		else
			return this;
	}
	
	/**
	 * Recurses to the topmost ancestor; findRootData returns this when there is no parent.
	 */
	private DataBuilder getDataParent(Data data) {
		if(((DataBuilder)data).getParent() != null)
			return getDataParent(((DataBuilder) data).getParent());
		else 
			return (DataBuilder) data;
	}
	
}
