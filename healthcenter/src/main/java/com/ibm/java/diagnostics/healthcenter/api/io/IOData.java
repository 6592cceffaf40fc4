/*
 * Declares the file I/O view of the health data: open and close events as FileData arrays and
 * open-file counts as CountData. It also covers polling-based notification with a caller-chosen
 * delay, and adding and removing file listeners.
 */
package com.ibm.java.diagnostics.healthcenter.api.io;

import com.ibm.java.diagnostics.healthcenter.api.CountData;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

public interface IOData extends HealthCenterData {

	/**
	 * User-data strings that IODataImpl's polling thread sets on each notification, telling
	 * receivers which of the three series gained a new point.
	 */
	public static final String FILEOPENEVENTSDATA =  "com.ibm.java.diagnostics.healthcenter.api.io.FileOpenEventsData";
	public static final String FILECLOSEEVENTSDATA =  "com.ibm.java.diagnostics.healthcenter.api.io.FileCloseEventsData";
	public static final String OPENFILECOUNTDATA = "com.ibm.java.diagnostics.healthcenter.api.io.OpenFileCountData";
	
	public FileData[] getFileOpenEvents();
	
	public FileData[] getFileCloseEvents();
	
	public CountData[] getOpenFileCount();
	

	public void startNotifying(long delay);

	public void addFileListener(FileEventListener listener);

	public void removeFileListener(FileEventListener listener);
}
