/*
 * Exposes a monitored JVM's native memory figures: time series of process physical, private and
 * virtual memory and of free and total physical memory, read from the MEMORY top-level data as
 * MemoryData arrays. It also gives max, mean and min summaries computed by the base class.
 * getNativeMemoryRoot rebuilds a tree of memory categories by walking the allocation-deep data
 * tree and matching each node by label in the allocation-shallow, bytes-deep and bytes-shallow
 * trees. The constructor registers two internal listeners with the marshaller's native memory
 * event handler; caller listeners go into their lists. startNotifying starts a daemon polling
 * thread that sends JMX Notifications for the five series.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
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

public class NativeMemoryDataImpl extends HealthCenterDataImpl implements NativeMemoryData {
	private Notification physicalMemoryNotify;
	private Notification freePhysicalMemoryNotify;
	private Notification virtualMemoryNotify;
	private Notification totalPhysicalMemoryNotify;
	private Notification privateMemoryNotify;

	
	private NativeMemoryInternalEventListener internalNativeMemory;
	private NativeMemoryCategoryInternalEventListener internalNativeMemoryCategory;


	/**
	 * Both internal listeners are registered once per instance, so handler events reach any
	 * listener added later through the add methods.
	 */
	public NativeMemoryDataImpl(Data jvmData){
		super(jvmData);
		internalNativeMemory = new NativeMemoryInternalEventListener();
		internalNativeMemoryCategory = new NativeMemoryCategoryInternalEventListener();
		MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().addNativeMemoryEventListener(internalNativeMemory);
		MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().addNativeMemoryCategoryEventListener(internalNativeMemoryCategory);
	}

	
	
	@Override
	protected String getRecommendationLabel() {
		return MemoryLabels.RECOMMENDATION_LABEL;
	}
	
	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.MEMORY;
	}
	
	@Override
	public MemoryData[] getProcessPhysical() {
		return getMemoryData(MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}
	
	@Override
	public MemoryData[] getFreePhysicalMemory() {
		return getMemoryData(MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public MemoryData[] getProcessPrivate() {
		return getMemoryData(MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public MemoryData[] getTotalPhysicalMemory() {
		return getMemoryData(MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public MemoryData[] getProcessVirtual() {
		return getMemoryData(MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	
	/**
	 * Returns null when the MEMORY data, the allocation-deep entry or its children are missing, or
	 * when no child has points. Each top-level child with points builds a new root, so with
	 * several such children the last one in order is returned. Node values are the last Y of each
	 * matching series, cast to long. For example, a child labelled Top whose four series end at 5,
	 * 3, 4096 and 2048 yields a node with those four counts.
	 */
	public NativeMemoryCategory getNativeMemoryRoot(){
		NativeMemoryCategoryImpl root = null;
		Data memoryData = getJvmData().getTopLevelData(JVMLabels.MEMORY);
		
		if (memoryData != null) {

			Data allocationDeep = memoryData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL);
			Data allocationShallow = memoryData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL);
			Data bytesDeep = memoryData.getData(MemoryLabels.BYTES_DEEP_LABEL);
			Data bytesShallow = memoryData.getData(MemoryLabels.BYTES_SHALLOW_LABEL);
			if (allocationDeep != null){
				
				
				Data[] children = allocationDeep.getChildren();

				
				if (children!=null){

					for (Data dChild : children){
						// Children that are not TwoDimensionalDataImpl are skipped, because only
						// that type is read for data points here.
						if (dChild instanceof TwoDimensionalDataImpl){
							TwoDimensionalDataImpl childData = (TwoDimensionalDataImpl)dChild;
		
							if (childData != null){
									//child has Data
								if (childData.getDataPoints().length>0){
									String name =  childData.getLabel();
									double allocDeep = childData.getLastDataPoint().getRawY();

									// Precondition: every label under allocation-deep must also
									// exist, with at least one point, in the allocation-shallow,
									// bytes-deep and bytes-shallow data. The lookups are cast and
									// dereferenced directly.
									TwoDimensionalDataImpl allocationShallowData = (TwoDimensionalDataImpl) allocationShallow.getData(name);
									double allocShallow = allocationShallowData.getLastDataPoint().getRawY();

									TwoDimensionalDataImpl bytesDeepData = (TwoDimensionalDataImpl) bytesDeep.getData(name);
									double bDeep = bytesDeepData.getLastDataPoint().getRawY();

									TwoDimensionalDataImpl bytesShallowData = (TwoDimensionalDataImpl) bytesShallow.getData(name);
									double bShallow = bytesShallowData.getLastDataPoint().getRawY();

									root = new NativeMemoryCategoryImpl(name, (long) allocDeep, (long) allocShallow, (long) bDeep, (long) bShallow, this);
									if (childData.hasChildren()){
										createChildren(childData,allocationShallowData,bytesDeepData,bytesShallowData,root);
									}
								}
							}
						}
					}
				}
			}
		}
		return root;
	}
	/**
	 * Performs a depth-first copy. For each child of the allocation-deep node, it finds the
	 * same-labelled child under each of the three parallel nodes and builds a category from their
	 * last Y values. It then attaches the category to currNode and recurses with the matched nodes
	 * as the new parallel nodes. The same label precondition holds at every level, and recursion
	 * depth equals the depth of the data tree.
	 */
	private void createChildren(TwoDimensionalDataImpl  allocDeep, TwoDimensionalDataImpl  allocShallow, TwoDimensionalDataImpl  bytesDeep, TwoDimensionalDataImpl  bytesShallow, NativeMemoryCategoryImpl currNode){
		NativeMemoryCategoryImpl tempNode = null;
		for (Data allocDeepChildData : allocDeep.getChildren() ){
			if (allocDeepChildData instanceof TwoDimensionalDataImpl){
				TwoDimensionalDataImpl  allocDeepChild = (TwoDimensionalDataImpl) allocDeepChildData;
				String name = allocDeepChild.getLabel();
				double allocDeepData = allocDeepChild.getLastDataPoint().getRawY();
				
				TwoDimensionalDataImpl  allocShallowData = (TwoDimensionalDataImpl) allocShallow.getData(name);
				double allocShallowParsed = allocShallowData.getLastDataPoint().getRawY();

				TwoDimensionalDataImpl  bytesDeepData = (TwoDimensionalDataImpl) bytesDeep.getData(name);
				double bytesDeepParsed = bytesDeepData.getLastDataPoint().getRawY();

				TwoDimensionalDataImpl  bytesShallowData = (TwoDimensionalDataImpl) bytesShallow.getData(name);
				double bytesShallowParsed = bytesShallowData.getLastDataPoint().getRawY();
				
				tempNode = new NativeMemoryCategoryImpl(name,(long) allocDeepData, (long) allocShallowParsed, (long) bytesDeepParsed, (long) bytesShallowParsed, this);
				// Both parent and child links are set, so the tree can be walked upward as well as
				// downward.
				tempNode.setParent(currNode);
				currNode.addChildren(tempNode);
				if (allocDeepChildData.hasChildren()){
					createChildren(allocDeepChild,allocShallowData,bytesDeepData,bytesShallowData,tempNode);
				}
			}
			
		}

	}
	
	/**
	 * Builds one MemoryDataImpl per point, with raw X as the time and raw Y as the value. When the
	 * MEMORY data or the label is missing, it returns an empty array rather than null.
	 */
	MemoryData[] getMemoryData(String label) {
		
		Data memoryData = getJvmData().getTopLevelData(JVMLabels.MEMORY);
		DataPointBuilder[] dp = null;
		MemoryData[] md = new MemoryData[0];
		if (memoryData != null){
			dp = getEventData(memoryData, label);
			if (dp!=null){
				md = new MemoryData[dp.length];
				int count =0;
				for (DataPointBuilder dpoint:dp){
					md[count] = new MemoryDataImpl (dpoint.getRawX(), dpoint.getRawY());
					count++;
				}
				return md;
			}
		}
		return md;
	}
	
	//Notification setup
	private class Updater extends Thread {
		/**
		 * These times are reassigned to the current time at the start of each pass, not to the
		 * last notified time.
		 */
		Date physicalMemoryTime;
		Date freePhysicalMemoryTime;
		Date virtualMemoryTime;
		Date totalPhysicalMemoryTime;
		Date privateMemoryTime;
		
		/**
		 * Sequence number shared by the five notification kinds. A pass in which all five series
		 * send raises it by five.
		 */
		long count = 0;

		long delay;

		/**
		 * Applies the same lower bound on the delay. The thread also marks itself daemon so these
		 * threads do not keep the JVM alive.
		 */
		public Updater(long delay) {
			this.delay = DEFAULT_NOTIFICATION;
			if (delay >= DEFAULT_NOTIFICATION) {
				this.delay = delay;
			}
			setDaemon(true);
		}
		
		public void run() {
			while (true) {
				try {
					physicalMemoryTime = new Date();
					freePhysicalMemoryTime = new Date();
					virtualMemoryTime = new Date();
					totalPhysicalMemoryTime  = new Date();
					privateMemoryTime = new Date();
					
					//Sends a notification when the latest data point's time differs from the current time
					if (getProcessPhysical()!=null && getProcessPhysical().length>0 &&
							getProcessPhysical()[getProcessPhysical().length-1].getTime()!=physicalMemoryTime.getTime()){
						physicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++); 
						physicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PhysicalMemoryData");
						sendNotification(physicalMemoryNotify);
					}
					if (getFreePhysicalMemory()!=null && getFreePhysicalMemory().length>0 &&
							getFreePhysicalMemory()[getFreePhysicalMemory().length-1].getTime()!=freePhysicalMemoryTime.getTime()){
						freePhysicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++); 
						freePhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.FreePhysicalMemoryData");
						sendNotification(freePhysicalMemoryNotify);
					}
					if (getTotalPhysicalMemory()!=null && getTotalPhysicalMemory().length>0 &&
							getTotalPhysicalMemory()[getTotalPhysicalMemory().length-1].getTime()!=totalPhysicalMemoryTime.getTime()){
						totalPhysicalMemoryNotify= new Notification(null, NativeMemoryDataImpl.this, count++); 
						totalPhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.TotalPhysicalMemoryData");
						sendNotification(totalPhysicalMemoryNotify);
					}
					if (getProcessPrivate()!=null && getProcessPrivate().length>0 &&
							getProcessPrivate()[getProcessPrivate().length-1].getTime()!=privateMemoryTime.getTime()){
						privateMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++); 
						privateMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PrivateMemoryData");
						sendNotification(privateMemoryNotify);
					}
					if (getProcessVirtual()!=null && getProcessVirtual().length>0 &&
							getProcessVirtual()[getProcessVirtual().length-1].getTime()!=virtualMemoryTime.getTime() ){
						virtualMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						virtualMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.VirtualMemoryData");
						sendNotification(virtualMemoryNotify);
					}
					// An interrupt that arrives during the checks leaves the flag set, so this
					// sleep throws at once.
					sleep(delay);
				} catch (InterruptedException ie) {
					// Every interrupt is passed to the thread's uncaught exception handler before
					// the thread ends.
					Thread thread = Thread.currentThread();
					thread.getUncaughtExceptionHandler().uncaughtException(
							thread, ie);
					return;
				}
			}
		}
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	@Override
	public void startNotifying(long delay) {
		// Each call starts another Updater and keeps no reference to it. Two calls with 5000
		// therefore give two threads, each notifying every 5000 ms.
		Updater upd = new Updater(delay);
		upd.start();
	}

	@Override
	public long getMaxFreePhysicalMemory() {
		// Takes the base-class maximum of the free physical memory series; the cast to long drops
		// any fraction.
		return (long) getMaxData(JVMLabels.MEMORY,MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	

	@Override
	public double getMeanFreePhysicalMemory() {
		// Means are returned as double without rounding.
		return getMeanData(JVMLabels.MEMORY,MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMinFreePhysicalMemory() {
		return (long) getMinData(JVMLabels.MEMORY,MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessPhysicalMemory() {
		return (long) getMaxData(JVMLabels.MEMORY,MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public double getMeanProcessPhysicalMemory() {
		return getMeanData(JVMLabels.MEMORY,MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMinProcessPhysicalMemory() {
		return (long) getMinData(JVMLabels.MEMORY,MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessPrivateMemory() {
		return (long) getMaxData(JVMLabels.MEMORY,MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public double getMeanProcessPrivateMemory() {
		return getMeanData(JVMLabels.MEMORY,MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public long getMinProcessPrivateMemory() {
		return (long) getMinData(JVMLabels.MEMORY,MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessVirtualMemory() {
		return (long) getMaxData(JVMLabels.MEMORY,MemoryLabels.VIRTUAL_MEMORY_SIZE);

	}

	@Override
	public double getMeanProcessVirtualMemory() {
		return getMeanData(JVMLabels.MEMORY,MemoryLabels.VIRTUAL_MEMORY_SIZE);

	}

	@Override
	public long getMinProcessVirtualMemory() {
		return (long) getMinData(JVMLabels.MEMORY,MemoryLabels.VIRTUAL_MEMORY_SIZE);

	}

	@Override
	public void addNativeMemoryListener(NativeMemoryEventListener listener) {
		// Locks the list object returned by getListeners, the same lock that
		// removeNativeMemoryListener takes.
		synchronized(internalNativeMemory.getListeners()){
			internalNativeMemory.getListeners().add(listener);
		}
	}

	@Override
	public void removeNativeMemoryListener(NativeMemoryEventListener listener) {
		synchronized(internalNativeMemory.getListeners()){
			internalNativeMemory.getListeners().remove(listener);
		}		
	}

	@Override
	public void removeNativeMemoryCategoryListener(
			NativeMemoryCategoryEventListener listener) {
		synchronized(internalNativeMemoryCategory.getListeners()){
			internalNativeMemoryCategory.getListeners().remove(listener);
		}		
		
	}

	@Override
	public void addNativeMemoryCategoryListener(
			NativeMemoryCategoryEventListener listener) {
		internalNativeMemoryCategory.getListeners().add(listener);
		
	}
}
