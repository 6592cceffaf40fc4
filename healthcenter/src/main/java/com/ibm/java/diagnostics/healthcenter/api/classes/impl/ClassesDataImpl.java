/*
 * Public view of class-loading and class histogram data. Construction starts the marshaller's two
 * event handlers if they are not running and registers two internal listeners, which push each
 * event on to listeners added through this class. Separately, getClassesLoaded and
 * getClassHistogram build fresh arrays on demand from the CLASSES data of the JVM model.
 * startNotifying runs a daemon thread that polls those arrays and sends a Notification whenever
 * the newest entry's time changes; the updater field tracks which polling thread is current.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramEventListener;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassLoadData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesEventListener;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassHistogramEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ClassesEventHandler;

import javax.management.Notification;

/**
 * Implementation of <code>com.ibm.java.diagnostics.healthcenter.api.classes.ClassesData</code>
 * Handles event callbacks for:
 * - class load events
 * - class histogram
 */
public class ClassesDataImpl extends HealthCenterDataImpl implements ClassesData {

	/**
	 * This is the notification sent out to subscribers on new loaded classes data
	 */
	private Notification classesLoadedNotify;
	
	/**
	 * This is the notification sent out to subscribers on new histogram data
	 */
	private Notification classHistogramNotify;
	
	/**
	 * Set up internal listeners for getting data from Marshaller
	 */
	private ClassesInternalEventListener internalClasses = new ClassesInternalEventListener();
	private ClassHistogramInternalEventListener internalClassHistogram = new ClassHistogramInternalEventListener();
	
	public ClassesDataImpl(Data data) {
		super(data);
		ClassesEventHandler classEventHandler = MarshallerImpl.getMarshaller().getClassesEventHandler();
		ClassHistogramEventHandler classHistogramEventHandler = MarshallerImpl.getMarshaller().getClassHistogramEventHandler();

		// Thread.start on a live thread throws IllegalThreadStateException, so each handler is
		// started only when isAlive reports it is not running.
		if(!classEventHandler.isAlive()){
			classEventHandler.start();
		}
		if(!classHistogramEventHandler.isAlive()){
			classHistogramEventHandler.start();
		}
		classEventHandler.addClassesEventListener(internalClasses);
		classHistogramEventHandler.addClassHistogramEventListener(internalClassHistogram);
	}

	@Override
	public ClassLoadData[] getClassesLoaded() {
		// Never returns null: with no CLASSES data or no loaded-class points, the empty array is
		// returned. Each point is cast to ClassLoadingDataPointImpl, so a point of another type
		// under LOADED_CLASSES throws ClassCastException.
		Data gcData = getJvmData().getTopLevelData(JVMLabels.CLASSES);
		ClassLoadData[] cLD = new ClassLoadData[0]; 
		DataPointBuilder[] dataPoints = null;
		if (gcData != null) {
			dataPoints = getEventData(gcData,ClassesLabels.LOADED_CLASSES);
			if (dataPoints != null) {
				cLD = new ClassLoadData[dataPoints.length];
				int count = 0;
				for(DataPointBuilder dPD : dataPoints){
					ClassLoadingDataPointImpl classPoint = (ClassLoadingDataPointImpl) dPD;
					cLD[count] = new ClassLoadDataImpl(classPoint.getRawX(), classPoint.getClassLoadingEvent().getClassName(), classPoint.getClassLoadingEvent().wasCachedInSharedClasses());
					count++;
				}
				return cLD;
			} 
		} 
		return cLD;
	}
	@Override
	protected String getRecommendationLabel() {
		getJvmData();
		return ClassesLabels.RECOMMENDATION_LABEL;
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.CLASSES;
	}

	@Override
	public ClassHistogramData[] getClassHistogram() {
		// Each entry takes the class name from the point's comment and uses the point's size both
		// as classSize and as the value passed to DoubleEventImpl.
		Data gcData = getJvmData().getTopLevelData(JVMLabels.CLASSES);
		ClassHistogramData[] cHD = new ClassHistogramData[0]; 
		DataPointBuilder[] dataPoints = null;
		if (gcData != null) {
			dataPoints = getEventData(gcData, ClassHistogramLabels.CLASS_LIST);
			if (dataPoints != null) {
				cHD = new ClassHistogramData[dataPoints.length];
				int count = 0;
				for(DataPointBuilder dPD : dataPoints){
					ClassHistogramDataPointImpl classPoint = (ClassHistogramDataPointImpl) dPD;
					cHD[count] = new ClassHistogramDataImpl(classPoint.getRawX(), classPoint.getComment(), classPoint.getCount(), classPoint.getSize());
					count++;
				}
				return cHD;
			} 
		} 
		return cHD;
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	@Override
	public void startNotifying(long delay) {
		// Each call starts another polling thread and interrupts the previous one, which then ends.
		Updater previous = updater;
		// The new thread is stored in updater before the old one is interrupted, so when the old
		// thread catches the interrupt it finds itself replaced and exits without reporting.
		Updater t = new Updater(delay);
		updater = t;
		if (previous != null) {
			previous.interrupt();
		}
		// As a daemon thread, polling does not keep the JVM alive.
		t.setDaemon(true);
		t.start();
		
	}
	

	private Updater updater;

	private class Updater extends Thread{
		/**
		 * Both times start as NaN, and NaN compares unequal to every value, so the first non-empty
		 * array always triggers a notification; after that, an unchanged last time suppresses
		 * repeats.
		 */
		private double lastClassesLoadedTime = Double.NaN, lastClassHistogramTime = Double.NaN;
		/**
		 * count is one sequence shared by both kinds, so numbers interleave: for example load 0,
		 * histogram 1, load 2.
		 */
		long count =0, delay;
		/**
		 * @param d delay to use when doing notification
		 */
		public Updater(long d) {
			// Delays below DEFAULT_NOTIFICATION are raised to it, and the value is passed to
			// Thread.sleep in milliseconds. If the default were 1000, a request of 200 would poll
			// every 1000 ms, while 5000 would stay 5000.
			delay = DEFAULT_NOTIFICATION;
		    if(d >= DEFAULT_NOTIFICATION) {
				delay = d;
			}
			
		}
		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			while(true) {
				try {
					// Fires when the newest entry's time differs from the one last notified.
					// Each getClassesLoaded call rebuilds the array from the data model.
					if ((getClassesLoaded() != null)
							&& (getClassesLoaded().length != 0)
							&& (getClassesLoaded()[getClassesLoaded().length - 1].getTime() != lastClassesLoadedTime)) {
						// Only the last entry's time is compared, so new entries whose last time
						// equals the one already notified produce no notification.
						lastClassesLoadedTime = getClassesLoaded()[getClassesLoaded().length - 1].getTime();
						classesLoadedNotify = new Notification(null, ClassesDataImpl.this, count++);
						// Both notifications are created with a null type, so this user-data
						// string is what tells subscribers which kind of data changed.
						classesLoadedNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.classes.LoadedClassesData");
						ClassesDataImpl.this.sendNotification(classesLoadedNotify);
					}
					if ((getClassHistogram() != null) 
							&& (getClassHistogram().length != 0)
							&& (getClassHistogram()[getClassHistogram().length - 1].getTime() != lastClassHistogramTime)) {
						lastClassHistogramTime = getClassHistogram()[getClassHistogram().length - 1].getTime();
						classHistogramNotify = new Notification(null, ClassesDataImpl.this, count++);
						classHistogramNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData");
						ClassesDataImpl.this.sendNotification(classHistogramNotify);
					}
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// Unless a later startNotifying replaced this thread, the interrupt is passed to
					// the thread's handler, which falls back to the thread group when none is set.
					// Polling then stops.
					if (updater == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler().uncaughtException(thread, e );
					}
					return;
				}

			}

		}

	}

	@Override
	public void addClassesListener(ClassesEventListener listener) {
		// Locks the list the internal listener iterates under, so adding cannot race a delivery in
		// progress.
		synchronized (internalClasses.getListeners()) {
			internalClasses.getListeners().add(listener);
		}
	}

	@Override
	public void removeClassesListener(ClassesEventListener listener) {
		synchronized (internalClasses.getListeners()) {
			internalClasses.getListeners().remove(listener);
		}
	}

	@Override
	public void addClassHistogramListener(ClassHistogramEventListener listener) {
		// Same locking as the class-load list, using the histogram listener's own list.
		synchronized (internalClassHistogram.getListeners()) {
			internalClassHistogram.getListeners().add(listener);
		}
	}

	@Override
	public void removeClassHistogramListener(ClassHistogramEventListener listener) {
		synchronized (internalClassHistogram.getListeners()) {
			internalClassHistogram.getListeners().remove(listener);
		}
	}
}
