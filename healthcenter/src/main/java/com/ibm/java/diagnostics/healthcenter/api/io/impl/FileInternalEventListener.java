/*
 * Turns each internal file event into a public FileEventObject carrying its time, file name and
 * type, and hands that one object to every registered FileEventListener in list order. Listeners
 * are registered by adding them to the mutable list that getListeners returns.
 */
package com.ibm.java.diagnostics.healthcenter.api.io.impl;

import com.ibm.java.diagnostics.healthcenter.api.io.FileEventListener;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.FileInternalObject;

import java.util.ArrayList;
import java.util.List;

class FileInternalEventListener implements FileInternalEvent {

	private List<FileEventListener> listeners = new ArrayList<FileEventListener>();

	public List<FileEventListener> getListeners() {
		return listeners;
	}

	@Override
	public void fileEvent(FileInternalObject file) {
		FileEventObject fE = new FileEventObject(file.getEventTime(), file.getFileName(), file.getType());
		// The loop holds the list's monitor, which only excludes changes made by code that also
		// synchronizes on that same list.
		synchronized (getListeners()) {
			for (FileEventListener fL : listeners) {
				fL.fileEvent(fE);
			}
		}
	}
}
