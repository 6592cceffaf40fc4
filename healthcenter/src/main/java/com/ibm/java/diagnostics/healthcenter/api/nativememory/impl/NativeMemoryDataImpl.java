package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryCategory;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryCategoryEventListener;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryEventListener;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;

import java.util.Date;

import javax.management.Notification;

/**
 * This class implements the <code>NativeMemoryData</code> interface.
 * 
 * @see NativeMemoryData
 * 
 */
public class NativeMemoryDataImpl extends HealthCenterDataImpl 
		implements NativeMemoryData {
	
	private Notification physicalMemoryNotify;
	private Notification freePhysicalMemoryNotify;
	private Notification virtualMemoryNotify;
	private Notification totalPhysicalMemoryNotify;
	private Notification privateMemoryNotify;
	
	private NativeMemoryInternalEventListener internalNativeMemory = new NativeMemoryInternalEventListener();
	private NativeMemoryCategoryInternalEventListener internalNativeMemoryCategory = new NativeMemoryCategoryInternalEventListener();

	public NativeMemoryDataImpl(final Data jvmData) {
		super(jvmData);
		// Registers with the shared marshaller's event handler at construction, so live events
		// reach this instance's listener lists from the start.
		MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().addNativeMemoryEventListener(internalNativeMemory);
		MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().addNativeMemoryCategoryEventListener(internalNativeMemoryCategory);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getProcessPhysical()
	 */
	@Override
	public MemoryData[] getProcessPhysical() {
		return getMemoryData(MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getFreePhysicalMemory()
	 */
	@Override
	public MemoryData[] getFreePhysicalMemory(){
		return getMemoryData(MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getProcessPrivate()
	 */
	@Override
	public MemoryData[] getProcessPrivate() {
		return getMemoryData(MemoryLabels.PRIVATE_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getTotalPhysicalMemory()
	 */
	@Override
	public MemoryData[] getTotalPhysicalMemory() {
		return getMemoryData(MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getProcessVirtual()
	 */
	@Override
	public MemoryData[] getProcessVirtual() {
		return getMemoryData(MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getNativeMemoryRoot()
	 */
	@Override
	public NativeMemoryCategory getNativeMemoryRoot() {
		// Top level data
		NativeMemoryCategoryImpl jreNMC = null;
		// Walks allocated-deep categories; the last child that has at least one data point becomes
		// the returned root, and earlier ones are replaced. Returns null when memory data, the
		// allocated-deep set or its children are absent, or when no child has data points.
		Data memoryData = getJvmData().getTopLevelData(JVMLabels.MEMORY);
		if(memoryData != null) {
			Data allocatedDeep = memoryData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL);
			Data allocatedShallow = memoryData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL);
			Data bytesDeep = memoryData.getData(MemoryLabels.BYTES_DEEP_LABEL);
			Data bytesShallow = memoryData.getData(MemoryLabels.BYTES_SHALLOW_LABEL);
			if (allocatedDeep != null){
				Data[] children = allocatedDeep.getChildren();
				if (children != null){			
					for (final Data child: children) {
						if (child instanceof TwoDimensionalDataImpl) {
							TwoDimensionalDataImpl allocatedDeepData = (TwoDimensionalDataImpl) child;
							if (allocatedDeepData != null){
								if (allocatedDeepData.getDataPoints().length > 0) {
									String name = allocatedDeepData.getLabel();
									// Only the latest sample of each series is used, so the tree
									// is a snapshot of the most recent values, truncated to long
									// below.
									double allocatedDeepDataValue = allocatedDeepData.getLastDataPoint().getRawY();
									
									// The other three sets are looked up by the same label and are
									// assumed to hold a matching entry with a data point; a
									// missing label or an empty series fails here.
									TwoDimensionalDataImpl allocatedShallowData = (TwoDimensionalDataImpl) allocatedShallow.getData(name);
									double allocatedShallowDataValue = allocatedShallowData.getLastDataPoint().getRawY();
									
									TwoDimensionalDataImpl bytesDeepData = (TwoDimensionalDataImpl) bytesDeep.getData(name);
									double bytesDeepDataValue = bytesDeepData.getLastDataPoint().getRawY();
									
									TwoDimensionalDataImpl bytesShallowData = (TwoDimensionalDataImpl) bytesShallow.getData(name);
									double bytesShallowDataValue = bytesShallowData.getLastDataPoint().getRawY();
										
									// Create Root Category
								    jreNMC = new NativeMemoryCategoryImpl(name,(long)allocatedDeepDataValue, (long)allocatedShallowDataValue, (long)bytesDeepDataValue,(long) bytesShallowDataValue,this);
									if (allocatedDeepData.hasChildren()) {
										createChildren(allocatedDeepData,allocatedShallowData,bytesDeepData,bytesShallowData,jreNMC);
									}
								}
							}
						}
					}
					return jreNMC;
				}
			}
		}
		return jreNMC;
	}
	
	private void createChildren(TwoDimensionalDataImpl allocatedDeep, TwoDimensionalDataImpl allocatedShallow, TwoDimensionalDataImpl bytesDeep,TwoDimensionalDataImpl bytesShallow, NativeMemoryCategoryImpl currentNode) {
		NativeMemoryCategoryImpl tempNode = null;
		// Recurses depth-first over the allocated-deep tree, pairing each child with the
		// same-named child in the shallow and byte trees. Unlike the root loop, there is no check
		// for an empty series before reading the last data point.
		for (DataBuilder child : allocatedDeep.getChildren()) {
			Data allocatedDeepChildData = (Data) child;
			if (allocatedDeepChildData instanceof TwoDimensionalDataImpl) {			
				TwoDimensionalDataImpl allocatedDeepChild = (TwoDimensionalDataImpl) allocatedDeepChildData;							
					String name = allocatedDeepChild.getLabel();
					double allocatedDeepDataValue = allocatedDeepChild.getLastDataPoint().getRawY();
					
					TwoDimensionalDataImpl allocatedShallowData = (TwoDimensionalDataImpl) allocatedShallow.getData(name);
					double allocatedShallowDataValue = allocatedShallowData.getLastDataPoint().getRawY();
					
					TwoDimensionalDataImpl bytesDeepData = (TwoDimensionalDataImpl) bytesDeep.getData(name);
					double bytesDeepDataValue = bytesDeepData.getLastDataPoint().getRawY();
					
					TwoDimensionalDataImpl bytesShallowData = (TwoDimensionalDataImpl) bytesShallow.getData(name);
					double bytesShallowDataValue = bytesShallowData.getLastDataPoint().getRawY();
					
					// Create current category
					tempNode = new NativeMemoryCategoryImpl(name,(long)allocatedDeepDataValue, (long)allocatedShallowDataValue, (long)bytesDeepDataValue,(long) bytesShallowDataValue,this);
					// Links go both ways, so a node can be walked up to the root as well as down.
					tempNode.setParent(currentNode);	// Set parent
					currentNode.addChildren(tempNode);	// Set child
					if (allocatedDeepChildData.hasChildren()){
						createChildren(allocatedDeepChild,allocatedShallowData,bytesDeepData,bytesShallowData,tempNode);
					}
				}
		}
	}

	/**
	 * Gets all the MemoryData objects in the data set for a specified type of data, that is stored in the event data.
	 * @param dataType The name of the type of data required
	 * @return The array of relevant MemoryData objects
	 */
	MemoryData[] getMemoryData(final String dataType){
		// Returns an empty array, never null, when there is no memory data or no event data for
		// the type, so callers can always read length.
		Data memoryData = getJvmData().getTopLevelData(JVMLabels.MEMORY);
		DataPointBuilder[] dataPoints = null;
		MemoryData [] mD= new MemoryData[0];
		if(memoryData != null){
			dataPoints = getEventData(memoryData, dataType);
			if(dataPoints != null){
				// One MemoryData per data point, in the same order, holding the point's raw x as
				// time and raw y as value.
				mD = new MemoryData[dataPoints.length];
				int count =0;
				for(DataPointBuilder dPD : dataPoints){
					mD[count] = new MemoryDataImpl(dPD.getRawX(),dPD.getRawY());
					count++;
				}
				return mD;
			}
		}else{
			return mD;
		}
		return mD;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl#getRecommendationLabel()
	 */
	@Override
	protected String getRecommendationLabel(){
		return MemoryLabels.RECOMMENDATION_LABEL;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl#getSubsystemLabel()
	 */
	@Override
	protected String getSubsystemLabel(){
		return JVMLabels.MEMORY;
	}
	
	
	/**
	 * Internal class for performing notifications in a separate thread.
	 */
	private class Updater extends Thread{
		/**
		 * The time of the latest data last notified, compared with the time of the latest data.
		 */
		Date physicalMemoryTime;
		/**
		 * Each of these starts at the thread's start time, so a series counts as new whenever its
		 * last sample's time differs from the one last notified.
		 */
		Date freePhysicalMemoryTime;
		Date virtualMemoryTime;
		Date totalPhysicalMemoryTime;
		Date privateMemoryTime;

		/**
		 * Sequence number for every notification from this thread, shared across all five memory
		 * types and increasing by one for each notification sent.
		 */
		long count = 0;
		/** 
		 * The delay between each notification.
		 */
		long delay;
	
		/**
		 * Constructor for the <code>Updater</code> class.
		 * If the delay given is greater than or equal to the default 
		 * delay then that will be used. Otherwise the default delay 
		 * is used.
		 * 
		 * @param d Delay between each notification.
		 */
		public Updater(long d){
			// A request below the default is raised to the default, so notifications come no more
			// often than the default interval.
			delay = DEFAULT_NOTIFICATION;
			if (d >= DEFAULT_NOTIFICATION){
				delay = d;
			}	
		}
	
		/**
		 * The method that is called to start the thread. This causes the thread to repeatedly 
		 * compare the time of the latest memory data with the time last notified.
		 * If different new notifications will be created.
		 */
		@Override
		public void run() {
			physicalMemoryTime = new Date();	
			freePhysicalMemoryTime = new Date();	
			virtualMemoryTime = new Date();
			totalPhysicalMemoryTime = new Date();
			privateMemoryTime = new Date();
			// Loops until the thread is interrupted.
			while(true){
				try {
				
					/* If the length of the physical memory data > 0 and there is new data: create notification */
					if (getProcessPhysical() != null ){
						// Each getter call rebuilds the whole array from the data model, so this
						// condition reads it several times per check.
						if (getProcessPhysical().length > 0 && getProcessPhysical()[getProcessPhysical().length-1].getTime() != physicalMemoryTime.getTime()){
							physicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
							physicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PhysicalMemoryData");
							sendNotification(physicalMemoryNotify);
							physicalMemoryTime = new Date(getProcessPhysical()[getProcessPhysical().length-1].getTime());
						}}
							
					/* If the length of the free physical memory data > 0 and there is new data: create notification */
					if (getFreePhysicalMemory() != null){
						if (getFreePhysicalMemory().length > 0 && getFreePhysicalMemory()[getFreePhysicalMemory().length-1].getTime() != freePhysicalMemoryTime.getTime()){
							freePhysicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
							freePhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.FreePhysicalMemoryData");
							sendNotification(freePhysicalMemoryNotify);
							freePhysicalMemoryTime = new Date(getFreePhysicalMemory()[getFreePhysicalMemory().length-1].getTime());
						}}
							
					/* If the length of the Total Physical Memory data > 0 and there is new data: create notification */
					if (getTotalPhysicalMemory() != null){
						if (getTotalPhysicalMemory().length > 0 && getTotalPhysicalMemory()[getTotalPhysicalMemory().length-1].getTime() != totalPhysicalMemoryTime.getTime()){
							totalPhysicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
							totalPhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.TotalPhysicalMemoryData");
							sendNotification(totalPhysicalMemoryNotify);
							totalPhysicalMemoryTime = new Date(getTotalPhysicalMemory()[getTotalPhysicalMemory().length-1].getTime());
						}}
					
					/* If the length of the private memory data > 0 and there is new data: create notification */
					if (getProcessPrivate() != null){
						if (getProcessPrivate().length > 0 && getProcessPrivate()[getProcessPrivate().length-1].getTime() != privateMemoryTime.getTime()){
							privateMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
							privateMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PrivateMemoryData");
							sendNotification(privateMemoryNotify);
							privateMemoryTime = new Date(getProcessPrivate()[getProcessPrivate().length-1].getTime());
						}}
							
					/* If the length of the Virtual Memory data > 0 and there is new data: create notification */
					if (getProcessVirtual() != null){
						if (getProcessVirtual().length > 0 && getProcessVirtual()[getProcessVirtual().length-1].getTime() != virtualMemoryTime.getTime()){
							virtualMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
							virtualMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.VirtualMemoryData");
							sendNotification(virtualMemoryNotify);
							virtualMemoryTime = new Date(getProcessVirtual()[getProcessVirtual().length-1].getTime());
						}}
						// The sleep comes after all five checks, so every pass sends up to five
						// notifications, then waits delay milliseconds.
						sleep(delay);
					}catch (InterruptedException e) {
						// An interrupt stops the loop; unless a later startNotifying replaced this
						// thread, it is first passed to the thread's uncaught-exception handler.
						if (updater == this) {
							Thread thread = Thread.currentThread();
							thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
						}
						return;
					}
			}	
		}	
	}
	
	/**
	 * This method will start to send <code>Notification</code> objects at the default interval.
	 * 
	 * @see Notification
	 */
	@Override
	public void startNotifying(){
		startNotifying(DEFAULT_NOTIFICATION);	
	}
	
	/**
	 * This method will start to send <code>Notification</code> objects at the delay specified. If the delay is set
	 * to less than the default then the default is used.
	 * 	
	 * @param delay Time in milliseconds between notifications.
	 * 
	 * @see Notification
	 */
	@Override
	public synchronized void startNotifying(long delay){
		// Each call starts a separate thread and interrupts the previous one, which then ends.
		Updater previous = updater;
		updater = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		updater.setDaemon(true);
		updater.start();	
	}

	private Updater updater;
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMaxFreePhysicalMemory()
	 */
	@Override
	public long getMaxFreePhysicalMemory() {
		// Statistics are taken over the whole stored series for the label; max and min are cast
		// down to long, while mean keeps its fraction.
		return (long) getMaxData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMeanFreePhysicalMemory()
	 */
	@Override
	public double getMeanFreePhysicalMemory() {
		return getMeanData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMinFreePhysicalMemory()
	 */
	@Override
	public long getMinFreePhysicalMemory() {
		return (long) getMinData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMaxProcessPhysicalMemory()
	 */
	@Override
	public long getMaxProcessPhysicalMemory() {
		return (long) getMaxData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMeanProcessPhysicalMemory()
	 */
	@Override
	public double getMeanProcessPhysicalMemory() {
		return getMeanData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMinProcessPhysicalMemory()
	 */
	@Override
	public long getMinProcessPhysicalMemory() {
		return (long) getMinData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMaxProcessPrivateMemory()
	 */
	@Override
	public long getMaxProcessPrivateMemory() {
		return (long) getMaxData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMeanProcessPrivateMemory()
	 */
	@Override
	public double getMeanProcessPrivateMemory() {
		return getMeanData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMinProcessPrivateMemory()
	 */
	@Override
	public long getMinProcessPrivateMemory() {
		return (long) getMinData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMaxProcessVirtualMemory()
	 */
	@Override
	public long getMaxProcessVirtualMemory() {
		return (long) getMaxData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMeanProcessVirtualMemory()
	 */
	@Override
	public double getMeanProcessVirtualMemory() {
		return getMeanData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData#getMinProcessVirtualMemory()
	 */
	@Override
	public long getMinProcessVirtualMemory() {
		return (long) getMinData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	/*
	 * New listeners for live memory 
	 */
	
	@Override
	public void addNativeMemoryListener(NativeMemoryEventListener listener) {
			// Lock on the same list that event dispatch iterates, so adding or removing during
			// dispatch waits instead of breaking the iteration.
			synchronized (internalNativeMemory.getListeners()) {
				internalNativeMemory.getListeners().add(listener);
			}
	}
	
	
	@Override
	public void removeNativeMemoryListener(NativeMemoryEventListener listener) {
			synchronized (internalNativeMemory.getListeners()) {
				internalNativeMemory.getListeners().remove(listener);
			}
	}
	
	@Override
	public void removeNativeMemoryCategoryListener(
			NativeMemoryCategoryEventListener listener) {
			synchronized (internalNativeMemoryCategory.getListeners()) {
				internalNativeMemoryCategory.getListeners().remove(listener);
			}
			
	}

	@Override
	public void addNativeMemoryCategoryListener(
			NativeMemoryCategoryEventListener listener) {
		synchronized (internalNativeMemoryCategory.getListeners()) {
			internalNativeMemoryCategory.getListeners().add(listener);
		}
	}

}
