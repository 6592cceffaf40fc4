/*
 * Holds one sampling record at an event time: a process id, a thread id, a module name, a symbol
 * name and a sample count. All five are set through their setters in the constructor and can be
 * changed afterwards. No value is checked, so negative or null entries are stored as given.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

/**
 * <p>
 * A lightweight holder for a single tprof sample record: process and thread ids,
 * module and symbol names, and the sample count.
 */

public class TprofInternalObject extends BaseInternalObject {

	private int processId;
	private int threadId;
	private String moduleName;
	private String symbolName;
	
	private int samples;
	
	/**
	 * The constructor routes each value through its setter, so a subclass that overrides a setter
	 * also sees the constructor's values.
	 */
	public TprofInternalObject(long eventTime, int processId, int threadId,
			String moduleName, String symbolName, int samples) {
		super(eventTime);
		setProcessId(processId);
		setThreadId(threadId);
		setModuleName(moduleName);
		setSymbolName(symbolName);
		setSamples(samples);
	}

	public int getProcessId() {
		return processId;
	}

	public void setProcessId(int processId) {
		this.processId = processId;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getSymbolName() {
		return symbolName;
	}

	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}

	public int getSamples() {
		return samples;
	}

	public void setSamples(int samples) {
		this.samples = samples;
	}
	
}
