/*
 * Exposes a monitored JVM's I/O data as arrays: file open events, file close events, and the count
 * of files still open. Each getter reads its series on demand from the IO top-level entry of the
 * JVM data tree and builds a FileData or CountData array from it. The constructor registers an
 * internal listener with the marshaller's file event handler, and caller listeners are added to
 * that listener's list. startNotifying runs a daemon Updater thread that polls the three getters
 * and sends a JMX Notification when a series' newest time changes. A later startNotifying call
 * replaces the running thread.
 */
package com.ibm.java.diagnostics.healthcenter.api.io.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.CountData;
import com.ibm.java.diagnostics.healthcenter.api.impl.CountDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.io.FileData;
import com.ibm.java.diagnostics.healthcenter.api.io.FileEventListener;
import com.ibm.java.diagnostics.healthcenter.api.io.IOData;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileEventHandler;

import java.util.Date;

import javax.management.Notification;

public class IODataImpl extends HealthCenterDataImpl implements IOData  {
	private Notification fileCloseEventsNotify;
	private Notification fileOpenEventsNotify;
	private Notification openFileCountNotify;
	
	private FileInternalEventListener internalFile;

	
	/**
	 * The handler's thread is started only when it is not alive, since starting a Thread twice
	 * throws IllegalThreadStateException. Registering the internal listener here lets listeners
	 * added later through addFileListener receive events.
	 */
	public IODataImpl(Data jvmData) {
		super(jvmData);
		
		internalFile = new FileInternalEventListener();
		FileEventHandler fileEventHandler = MarshallerImpl.getMarshaller().getFileEventHandler();
		if (!fileEventHandler.isAlive()) {
			fileEventHandler.start();
		}
		fileEventHandler.addFileEventListener(internalFile);
	}

	@Override
	protected String getSubsystemLabel() {
		return JVMLabels.IO;
	}

	@Override
	protected String getRecommendationLabel() {
		return IOLabels.RECOMMENDATION_LABEL;
	}

	public FileData[] getFileCloseEvents() {
		return getFileData(IOLabels.FILE_CLOSE);
	}

	public FileData[] getFileOpenEvents() {
		return getFileData(IOLabels.FILE_OPEN);
	}

	/**
	 * Builds one FileDataImpl per point, with the time taken from raw X and the text from the
	 * point's comment. A missing IO entry or a null result from getEventData gives an empty array
	 * rather than null. For example, three points give an array of three in the same order.
	 */
	private FileData[] getFileData(String label) {
		Data ioData = getJvmData().getTopLevelData(JVMLabels.IO);
		FileData[] fileData = new FileData[0];
		DataPointBuilder[] dp = null;
		if (ioData != null){
			dp = getEventData(ioData, label);
			if (dp!=null){
				fileData = new FileData[dp.length];
				int count =0;
				for (DataPointBuilder dpoint:dp){
					fileData[count] = new FileDataImpl (dpoint.getRawX(), dpoint.getComment());
					count++;
				}
				return fileData;
			}
		}
		return fileData;
	}
	
	/**
	 * Raw Y is cast to long, which truncates it; 12.0 becomes 12. Missing data follows the same
	 * empty-array rule as getFileData.
	 */
	public CountData[] getOpenFileCount() {
		Data ioData = getJvmData().getTopLevelData(JVMLabels.IO);
		CountData[] fec = new CountData[0];
		DataPointBuilder[] dp = null;
		if (ioData != null){
			dp = getEventData(ioData, IOLabels.STILL_OPEN);
			if (dp!=null){
				fec = new CountData[dp.length];
				int count =0;
				for (DataPointBuilder dpoint:dp){
					fec[count] = new CountDataImpl (dpoint.getRawX(),(long) dpoint.getRawY());
					count++;
				}
				return fec;
			}
		}
		return fec;
	}
	
	//Notification setup
	private class Updater extends Thread {
		/**
		 * These hold the time of the newest point already notified for each series, and each
		 * starts at the thread's start time. Existing data is therefore notified once on the first
		 * pass.
		 */
		private Date fileCloseEventsTime;
		private Date fileOpenEventsTime;
		private Date openFileCountTime;
		
		/**
		 * Sequence number shared by all three notification kinds; each send takes the next value.
		 * A replacement thread starts again from zero.
		 */
		long count = 0;

		long delay;

		/**
		 * A requested delay below DEFAULT_NOTIFICATION, such as 0 or a negative value, falls back
		 * to DEFAULT_NOTIFICATION.
		 */
		public Updater(long delay) {
			this.delay = DEFAULT_NOTIFICATION;
			if (delay >= DEFAULT_NOTIFICATION) {
				this.delay = delay;
			}
		}
		
		public void run() {
			fileCloseEventsTime = new Date();
			fileOpenEventsTime = new Date();
			openFileCountTime = new Date();
			while (true) {
				try {
					//Sends a notification when the latest data point's time differs from the last one notified
					if (getFileCloseEvents()!=null && getFileCloseEvents().length>0 &&
						getFileCloseEvents()[getFileCloseEvents().length-1].getTime()!=fileCloseEventsTime.getTime()){
						fileCloseEventsNotify = new Notification(null, IODataImpl.this, count++);
						fileCloseEventsNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.io.FileCloseEventsData");
						sendNotification(fileCloseEventsNotify);
						fileCloseEventsTime = new Date(getFileCloseEvents()[getFileCloseEvents().length-1].getTime());
					}
					if (getFileOpenEvents()!=null && getFileOpenEvents().length>0 &&
						getFileOpenEvents()[getFileOpenEvents().length-1].getTime()!=fileOpenEventsTime.getTime()){
						fileOpenEventsNotify = new Notification(null, IODataImpl.this, count++); 
						fileOpenEventsNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.io.FileOpenEventsData");
						sendNotification(fileOpenEventsNotify);
						fileOpenEventsTime = new Date(getFileOpenEvents()[getFileOpenEvents().length-1].getTime());
					}
					if (getOpenFileCount()!=null && getOpenFileCount().length>0 &&
						getOpenFileCount()[getOpenFileCount().length-1].getTime()!=openFileCountTime.getTime()){
						openFileCountNotify = new Notification(null, IODataImpl.this,count++); 
						openFileCountNotify.setUserData("com.ibm.java.diagnostics.healthcenter.api.io.OpenFileCountData");
						sendNotification(openFileCountNotify);
						openFileCountTime = new Date(getOpenFileCount()[getOpenFileCount().length-1].getTime());
					}
					// An interrupt that arrives during the checks leaves the interrupt flag set,
					// so this sleep throws at once.
					sleep(delay);
				} catch (InterruptedException ie) {
					// Unless a later startNotifying replaced this thread, the interrupt is reported first.
					if (updater == this) {
						Thread thread = Thread.currentThread();
						thread.getUncaughtExceptionHandler().uncaughtException(
								thread, ie);
					}
					return;
				}
			}
		}
	}

	@Override
	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}

	private Updater updater;

	@Override
	public synchronized void startNotifying(long delay) {
		// Each call starts a further thread and interrupts the previous one, which then ends.
		Updater previous = updater;
		// The field is reassigned before the old thread is interrupted. That order lets the old
		// thread see updater != this in its catch and return quietly.
		updater = new Updater(delay);
		if (previous != null) {
			previous.interrupt();
		}
		updater.setDaemon(true);
		updater.start();
	}


	@Override
	public void addFileListener(FileEventListener listener) {
		// Locks the list object returned by getListeners, the same lock that removeFileListener
		// takes.
		synchronized(internalFile.getListeners()){
			internalFile.getListeners().add(listener);
		}
	}

	@Override
	public void removeFileListener(FileEventListener listener) {
		synchronized(internalFile.getListeners()){
			internalFile.getListeners().remove(listener);
		}
	}

}
