/*
 * Exposes a JVM's native-memory measurements, read from the top-level memory subsystem of the
 * wrapped data tree, as time series, summary statistics, a category tree and periodic
 * notifications. The five series getters all go through getMemoryData, which turns each event data
 * point into a MemoryDataImpl built from its raw x and y values. getNativeMemoryRoot walks four
 * parallel trees (deep and shallow allocation counts, deep and shallow byte counts) in step,
 * matching nodes by label, and createChildren repeats that matching one level down at a time.
 * startNotifying launches a daemon Updater thread that polls the series getters each round and
 * stores each notification it sends in one of the shared fields below.
 */
package com.ibm.java.diagnostics.healthcenter.api.nativememory.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.MemoryData;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryCategory;
import com.ibm.java.diagnostics.healthcenter.api.nativememory.NativeMemoryData;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;

import java.util.Date;

import javax.management.Notification;

public class NativeMemoryDataImpl extends HealthCenterDataImpl implements NativeMemoryData {	
	
	/**
	 * Most recent notification sent for each series; only Updater threads write these, and every
	 * Updater started shares the same five fields.
	 */
	private Notification physicalMemoryNotify;
	private Notification freePhysicalMemoryNotify;
	private Notification virtualMemoryNotify;
	private Notification totalPhysicalMemoryNotify;
	private Notification privateMemoryNotify;

	
	public NativeMemoryDataImpl(Data jvmData) {
		super(jvmData);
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
	
	@Override
	public NativeMemoryCategory getNativeMemoryRoot() {
		// Without memory data there is nothing to build, so the caller gets null rather than an
		// empty tree.
		Data memory = getJvmData().getTopLevelData(JVMLabels.MEMORY);		
		if (memory == null) {
			return null;
		}
		Data nativeMemory = memory.getData(MemoryLabels.ALLOCATION_DEEP_LABEL);
		Data shallowNativeMemory = memory.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL);
		Data nativeMemoryBytes = memory.getData(MemoryLabels.BYTES_DEEP_LABEL);
		Data shallowNativeMemoryBytes = memory.getData(MemoryLabels.BYTES_SHALLOW_LABEL);			
		// Stays null when the deep allocation tree is missing, has no children, or none of its
		// children has data points.
		NativeMemoryCategoryImpl root = null;			
				
		//root
		if (nativeMemory != null) {				
			Data[] nativeChildren = nativeMemory.getChildren();				
			if (nativeChildren != null) {    					
				//process children of root
				for (Data element:nativeChildren) {						
					if (element instanceof TwoDimensionalDataImpl) {							
						TwoDimensionalDataImpl twoD = (TwoDimensionalDataImpl) element;
						if (twoD != null) {								
							// Top-level entries with no samples are skipped; if several have
							// samples, each one replaces root in turn, so the last such entry is
							// returned.
							if (twoD.getDataPoints().length > 0) {									
								String label = twoD.getLabel();											
								// Only the newest sample counts, and the cast truncates it, so a
								// raw y of 1024.9 becomes 1024.
								long value = (long) twoD.getLastDataPoint().getRawY();
								
								//shallow native
								TwoDimensionalDataImpl sUncommitted = (TwoDimensionalDataImpl) shallowNativeMemory.getData(label);
								long sUncommittedValue = (long) sUncommitted.getLastDataPoint().getRawY();

								//deep bytes
								TwoDimensionalDataImpl incUncommitted = (TwoDimensionalDataImpl) nativeMemoryBytes.getData(label);
								long incUncommittedValue = (long) incUncommitted.getLastDataPoint().getRawY();

								//shallow bytes
								TwoDimensionalDataImpl sIncUncommitted = (TwoDimensionalDataImpl) shallowNativeMemoryBytes.getData(label);
								long sIncUncommittedValue = (long)  sIncUncommitted.getLastDataPoint().getRawY();											
								
								//we have to wait for a root tag 
								//before setting the root node.
								root = new NativeMemoryCategoryImpl(label,  value, sUncommittedValue, incUncommittedValue, sIncUncommittedValue, this);											
								if (twoD.hasChildren() == true) {
									//construct and append it's children
									createChildren(twoD, sUncommitted, incUncommitted, sIncUncommitted, root);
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
	 * Recursively builds the child categories of parentCategory from the
	 * children of parentTag and the matching entries of the other three tags.
	 */
	private void createChildren(TwoDimensionalDataImpl parentTag, TwoDimensionalDataImpl sTag, TwoDimensionalDataImpl uTag, TwoDimensionalDataImpl suTag, NativeMemoryCategoryImpl parentCategory) {
		 NativeMemoryCategoryImpl category = null;

		DataBuilder[] children = parentTag.getChildren();
		// Children that are not two-dimensional series are ignored, along with any subtree below
		// them.
		for (Data child:children) {
			if (child instanceof TwoDimensionalDataImpl) {
				TwoDimensionalDataImpl tdChild = (TwoDimensionalDataImpl) child;
				String label = tdChild.getLabel();											
				long totalAllocated = (long) tdChild.getLastDataPoint().getRawY();
				
				//shallow native
				TwoDimensionalDataImpl sUncommitted = (TwoDimensionalDataImpl) sTag.getData(label);
				long sUncommittedValue = (long) sUncommitted.getLastDataPoint().getRawY();

				//deep bytes
				TwoDimensionalDataImpl incUncommitted = (TwoDimensionalDataImpl) uTag.getData(label);
				long incUncommittedValue = (long) incUncommitted.getLastDataPoint().getRawY();

				//shallow bytes
				TwoDimensionalDataImpl sIncUncommitted = (TwoDimensionalDataImpl) suTag.getData(label);
				long sIncUncommittedValue = (long)  sIncUncommitted.getLastDataPoint().getRawY();
				
				category = new NativeMemoryCategoryImpl(label, totalAllocated, sUncommittedValue, incUncommittedValue, sIncUncommittedValue, this);
				// The link is set in both directions, so a category can be reached from its parent
				// and can also find its parent.
				category.setParent(parentCategory);					
				parentCategory.addChildren(category);
				
				// Recursion depth equals the depth of the deep allocation tree; a leaf ends the
				// branch.
				if (child.hasChildren()) {
					//construct and append it's children
					createChildren(tdChild, sUncommitted, incUncommitted, sIncUncommitted, category);
				}	
			}
		}
	}	
	
	
	/**
	 * Never returns null: with no memory data or no event data under the label the result is an
	 * empty array.
	 */
	MemoryData[] getMemoryData(String label) {
		MemoryData[] result = new MemoryData[0];		
		Data memory = getJvmData().getTopLevelData(JVMLabels.MEMORY);
		if (memory != null) {
			DataPointBuilder[] data = getEventData(memory, label);
			if (data !=  null) {
				// Output keeps the input order, so three data points give an array of length 3
				// whose entries hold the raw x and y of points 0, 1 and 2.
				result = new MemoryData[data.length];  
				int count = 0;
				for(DataPointBuilder d : data) {
					MemoryData md = new MemoryDataImpl(d.getRawX(), d.getRawY());
					result[count] = md;
					count++;
				}
			}
		}
		return result;		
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
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	@Override
	public void startNotifying(long notificationInterval) {
		// Every call starts another thread, and no reference to it is kept here, so one stops only
		// when something interrupts it.
		new Updater(notificationInterval).start();
	}
	
	/**
	 * Updater repeatedly sends a notification for each memory series that has data,
	 * sleeping for the requested interval (at least DEFAULT_NOTIFICATION) between rounds.
	 */
	private class Updater extends Thread {
		Date physicalMemoryTime;
		Date freePhysicalMemoryTime;
		Date virtualMemoryTime;
		Date totalPhysicalMemoryTime;
		Date privateMemoryTime;
		
		/**
		 * Sequence number for the notifications; it counts across all five series and starts again
		 * at 0 in each Updater.
		 */
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;
		
		public Updater(long notificationInterval){
			// Intervals shorter than DEFAULT_NOTIFICATION are ignored, so a request for half the
			// default still waits the full default.
			if (notificationInterval >= DEFAULT_NOTIFICATION){
				this.delay = notificationInterval;
			}
			// A daemon thread does not keep the JVM running after the other threads finish.
			setDaemon(true);
		}
		
		@Override
		public void run() {
			// The loop ends when the thread is interrupted.
			while(true){
				try {
					// Each round takes a fresh timestamp per series; a series is reported only
					// when its newest sample's time differs from that timestamp.
					physicalMemoryTime = new Date();
					freePhysicalMemoryTime = new Date();
					virtualMemoryTime = new Date();
					totalPhysicalMemoryTime = new Date();
					privateMemoryTime = new Date();
					
					// Each series is fetched again in full every round, and a series with no
					// samples is not reported.
					MemoryData physicalData[] = getProcessPhysical();
					
					if(physicalData != null && physicalData.length > 0 && (physicalData[physicalData.length-1]).getTime() != physicalMemoryTime.getTime()){;
						// The source is this outer object, so listeners can read the data back
						// through it; the series is identified by the user data string, not by the
						// notification type.
						physicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						
						physicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PhysicalMemoryData");
						
						sendNotification(physicalMemoryNotify);
					}
					
					MemoryData freePhysicalData[] = getFreePhysicalMemory();
					
					if(freePhysicalData != null && freePhysicalData.length > 0 && (freePhysicalData[freePhysicalData.length-1]).getTime() != freePhysicalMemoryTime.getTime()){;
						freePhysicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						
						freePhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.FreePhysicalMemoryData");
						
						sendNotification(freePhysicalMemoryNotify);
					}
					
					MemoryData totalPhysicalData[] = getTotalPhysicalMemory();
					
					if(totalPhysicalData != null && totalPhysicalData.length > 0 && (totalPhysicalData[totalPhysicalData.length-1]).getTime() != totalPhysicalMemoryTime.getTime()){;
						totalPhysicalMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						
						totalPhysicalMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.TotalPhysicalMemoryData");
						
						sendNotification(totalPhysicalMemoryNotify);
					}
					
					MemoryData privateData[] = getProcessPrivate();
					
					if(privateData != null && privateData.length > 0 && (privateData[privateData.length-1]).getTime() != privateMemoryTime.getTime()){;
						privateMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						
						privateMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.PrivateMemoryData");
						
						sendNotification(privateMemoryNotify);
					}
					
					MemoryData virtualData[] = getProcessVirtual();
					
					if(virtualData != null && virtualData.length > 0 && (virtualData[virtualData.length-1]).getTime() != virtualMemoryTime.getTime()){;
						virtualMemoryNotify = new Notification(null, NativeMemoryDataImpl.this, count++);
						
						virtualMemoryNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.nativememory.VirtualMemoryData");
						
						// Series are reported in a fixed order: physical, free physical, total
						// physical, private, virtual.
						sendNotification(virtualMemoryNotify);					
					}
					// The sleep comes after all five checks, so a round's notifications go out
					// together and then the thread waits the whole delay.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					Thread currentThread = Thread.currentThread();
					// The interruption is handed to the thread's uncaught exception handler and
					// then ends the loop.
					currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, e);
					return;
				}
			}
		}
	}
	
	@Override
	public long getMaxFreePhysicalMemory() {
		// The cast truncates the double maximum toward zero; the mean methods keep the full
		// double.
		return (long) this.getMaxData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public double getMeanFreePhysicalMemory() {
		return this.getMeanData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMinFreePhysicalMemory() {
		return (long) this.getMinData(JVMLabels.MEMORY, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessPhysicalMemory() {
		// Like the other statistics, this reads the series from the memory subsystem under the
		// same label used by the matching series getter.
		return (long) this.getMaxData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public double getMeanProcessPhysicalMemory() {
		return this.getMeanData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMinProcessPhysicalMemory() {
		return (long) this.getMinData(JVMLabels.MEMORY, MemoryLabels.PHYSICAL_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessPrivateMemory() {
		// The minimum and maximum are truncated to whole values in the same way as for free
		// physical memory.
		return (long) this.getMaxData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public double getMeanProcessPrivateMemory() {
		return this.getMeanData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public long getMinProcessPrivateMemory() {
		return (long) this.getMinData(JVMLabels.MEMORY, MemoryLabels.PRIVATE_MEMORY_SIZE);
	}

	@Override
	public long getMaxProcessVirtualMemory() {
		// The virtual memory statistics follow the same pattern: truncated maximum and minimum,
		// and a double mean.
		return (long) this.getMaxData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
	@Override
	public double getMeanProcessVirtualMemory() {
		return this.getMeanData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}

	@Override
	public long getMinProcessVirtualMemory() {
		return (long) this.getMinData(JVMLabels.MEMORY, MemoryLabels.VIRTUAL_MEMORY_SIZE);
	}
	
}
