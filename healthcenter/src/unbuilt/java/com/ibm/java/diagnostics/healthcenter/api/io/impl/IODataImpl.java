/*
 * Builds FileData and CountData arrays from the IO section of the JVM data model. Open and close
 * events carry each point's raw x time and comment, and open-file counts carry the raw y value.
 * startNotifying launches a daemon Updater thread that polls all three series. The thread sends a
 * JMX notification, tagged with the matching IOData string, when a series' newest point time
 * differs from the last one notified. Each polling call rebuilds its array from the data model.
 */
package com.ibm.java.diagnostics.healthcenter.api.io.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.CountData;
import com.ibm.java.diagnostics.healthcenter.api.impl.CountDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.io.FileData;
import com.ibm.java.diagnostics.healthcenter.api.io.IOData;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;

import java.util.Date;

import javax.management.Notification;

public class IODataImpl extends HealthCenterDataImpl implements IOData{
	/**
	 * These fields hold the last notification sent for each series and are overwritten on every
	 * send.
	 */
	private Notification fileCloseEventsNotify;
	private Notification fileOpenEventsNotify;
	private Notification openFileCountNotify;

	public IODataImpl(Data jvmData) {
		super(jvmData);
	}

	public FileData[] getFileCloseEvents() {
		return getFileData(IOLabels.FILE_CLOSE);
	}
	
	public FileData[] getFileOpenEvents() {
		return getFileData(IOLabels.FILE_OPEN);
	}
	
	/**
	 * Returns an empty array when the IO section is absent or holds no points for the event label.
	 */
	private FileData[] getFileData(String event) {
		Data io = getJvmData().getTopLevelData(JVMLabels.IO);
		FileData[] fileData = new FileData[0];
		DataPointBuilder[] data = null;
		if (io != null) {
			// Null here means no points for this label, and the empty array is kept.
			data = getEventData(io, event);
			if (data != null) {
				fileData = new FileData[data.length];
				int counter = 0;
				for (DataPointBuilder point : data) {
					fileData[counter] = new FileDataImpl(point.getRawX(), point.getComment());
					counter++;
				}
			}
		}
		return fileData;
	}

	/**
	 * Follows the same path as getFileData but reads the still-open series.
	 */
	public CountData[] getOpenFileCount() {
		Data io = getJvmData().getTopLevelData(JVMLabels.IO);
		CountData[] fileData = new CountData[0];
		DataPointBuilder[] data = null;
		if (io != null) {
			data = getEventData(io, IOLabels.STILL_OPEN);
			if (data != null) {
				fileData = new CountData[data.length];
				int counter = 0;
				for (DataPointBuilder point : data) {
					// The count is the point's y value truncated to long, so 3.0 becomes 3.
					fileData[counter] = new CountDataImpl(point.getRawX(), (long)point.getRawY());
					counter++;
				}
			}
		}
		return fileData;
	}
	
	protected String getRecommendationLabel() {
		return IOLabels.RECOMMENDATION_LABEL;
	}

	protected String getSubsystemLabel() {
		return JVMLabels.IO;
	}

	public void startNotifying() {
		startNotifying(DEFAULT_NOTIFICATION);
	}
	
	/**
	 * Each call starts a separate daemon poller; no reference to it is kept.
	 */
	public void startNotifying(long delay) {
		new Updater(delay).start();
	}
	
	private class Updater extends Thread {

		/**
		 * A notification sequence number shared by the three series, incremented once per
		 * notification sent.
		 */
		long count = 0;
		long delay = DEFAULT_NOTIFICATION;
		private Date fileCloseEventsTime;
		private Date fileOpenEventsTime;
		private Date openFileCountTime;

		public Updater(long delay) {
			// Delays smaller than DEFAULT_NOTIFICATION are ignored, so 0 keeps the default.
			if (delay >= DEFAULT_NOTIFICATION) {
				this.delay = delay;
			}
			// Marked daemon in the constructor, which must happen before start, so polling never
			// keeps the JVM alive.
			setDaemon(true);
		}

		public void run() {
			// The times start at now and then hold the time of the last data point notified, so
			// the comparison below holds back a notification when no new data has arrived.
			fileCloseEventsTime = new Date();
			fileOpenEventsTime = new Date();
			openFileCountTime = new Date();
			while (true) {
				try {
					
					//Notify about latest events
					if(getFileCloseEvents() != null){
						if(getFileCloseEvents().length > 0){
							// Every call to getFileCloseEvents rebuilds the array, so one check
							// reads the data model several times.
							if(getFileCloseEvents()[getFileCloseEvents().length - 1].getTime() != fileCloseEventsTime.getTime()){
								fileCloseEventsNotify = new Notification(null, IODataImpl.this, count++);
								fileCloseEventsNotify.setUserData(FILECLOSEEVENTSDATA);
								sendNotification(fileCloseEventsNotify);
								fileCloseEventsTime = new Date((long) getFileCloseEvents()[getFileCloseEvents().length - 1].getTime());
							}
						}
					}
					
					if(getFileOpenEvents() != null){
						if(getFileOpenEvents().length > 0){
							// This check is the same as the close-event check, but it uses the
							// open-event time and FILEOPENEVENTSDATA.
							if(getFileOpenEvents()[getFileOpenEvents().length - 1].getTime() != fileOpenEventsTime.getTime()){
								fileOpenEventsNotify = new Notification(null, IODataImpl.this, count++);
								fileOpenEventsNotify.setUserData(FILEOPENEVENTSDATA);
								sendNotification(fileOpenEventsNotify);	
								fileOpenEventsTime = new Date((long) getFileOpenEvents()[getFileOpenEvents().length - 1].getTime());
							}
						}
					}
				
					if(getOpenFileCount() != null){
						if(getOpenFileCount().length > 0){
							// Count points use the same rule: a changed last time means a new
							// sample and triggers a notification.
							if(getOpenFileCount()[getOpenFileCount().length - 1].getTime() != openFileCountTime.getTime()){
								openFileCountNotify = new Notification(null, IODataImpl.this, count++);
								openFileCountNotify.setUserData(OPENFILECOUNTDATA);
								sendNotification(openFileCountNotify);
								openFileCountTime = new Date((long) getOpenFileCount()[getOpenFileCount().length - 1].getTime());
							}
						}
					}
					// Interruption goes to the uncaught exception handler and ends the polling.
					Thread.sleep(delay);
				} catch (InterruptedException e) {
					// The interrupt is passed to the thread's uncaught exception handler before
					// the loop ends.
					Thread thread = Thread.currentThread();
					thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
					return;
				}

			}
		}
	}

}
