/*
 * Holds FileInternalEvent listeners and calls fileEvent on each, in the order added, whenever
 * triggerFile receives a FileInternalObject.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

import java.util.ArrayList;
import java.util.List;

public class FileEvent {
	
	List<FileInternalEvent> listeners = new ArrayList<FileInternalEvent>();
	
	public void addFileEventListener(FileInternalEvent toAdd)
	{
		  listeners.add(toAdd);
	}
	
	public void triggerFile(FileInternalObject file)
	{
			for (FileInternalEvent fE : listeners){
				fE.fileEvent(file);
			}
	}

}
