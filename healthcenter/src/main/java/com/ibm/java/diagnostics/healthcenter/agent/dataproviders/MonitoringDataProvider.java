package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import java.util.HashMap;
import java.util.Map;

public class MonitoringDataProvider implements DataProvider {

	private String name;
	private String bucket;
	private String tag;
	private int updateFrequency = 120; //default update frequency is every 120 seconds
	private int maxSend = -1;
	private boolean available = true;
	/**
	 * Single-element array so the native getData can update the read position in place; zero means
	 * read from the start.
	 */
	private int[] lastGot = new int[1];
	
	public static native byte[] getData(String name, int max, int[] lastGot);
	public static native void sendMessage(String name, String message);
	public static native String getSourceDetails(String name);
	
	/**
	 * The name selects the tag, update frequency in seconds, send limit and availability. Matching
	 * ignores case, and unknown names keep the defaults: tag equals name, 120 seconds, no limit
	 * (-1), available.
	 */
	public MonitoringDataProvider(String name) {
		bucket = name;
		this.name = name;
		this.tag = name;
		this.lastGot[0] = 0;
		if (name.equalsIgnoreCase("classhistogram")){
			//Histogram Information
			this.updateFrequency = 20;
			this.tag = "ClassHistogramSource";
		} else if (name.equalsIgnoreCase("cpu")){
			//CPU Overall Usage
			this.tag = "CpuSource";
			this.updateFrequency = 2;
		} else if (name.equalsIgnoreCase("environment")){
			//JVM Command Line, Java Properties and Environment Variables
			this.updateFrequency = 1200;
			this.tag = "EnvironmentSource";
		} else if (name.equalsIgnoreCase("locking")){
			//Java Locking Analyser 
			this.tag = "JLASource";
		} else if (name.equalsIgnoreCase("logger")){
			//Logging
			this.available = false;
		} else if (name.equalsIgnoreCase("memory")){
			//Memory
			this.updateFrequency = 5;
			this.tag = "MemorySource";
		} else if (name.equalsIgnoreCase("memorycounters")){
			//Memory
			this.updateFrequency = 5;
			this.tag = "MemoryCountersSource";
		} else if (name.equalsIgnoreCase("methoddictionary")){
			//Symbol Resolution Information
			this.tag = "MethodDictionarySource";
			this.updateFrequency = 5;
			this.maxSend = 200000;
		} else if (name.equalsIgnoreCase("rt")){
			//JVM report averages
			this.available = false;
		} else if (name.equalsIgnoreCase("threads")){
			//Thread Information
			this.updateFrequency = 30;
			this.tag = "ThreadsSource";
		} else if (name.equalsIgnoreCase("trace")){
			//Trace data
			this.tag = "TRACESubscriberSource";
			this.maxSend = 100000;
			this.updateFrequency = 5;
		} else if (name.equalsIgnoreCase("tprof")){
			//Profiling (Method) Data
			this.updateFrequency = 2;
		}
	}

	@Override
	public boolean isDataSupported() {
		return available;
	}

	@Override
	public Map<String, String> getLiveSourceDetails() {
		/*
		 * Describes this source: name, version, suggested update frequency,
		 * maximum bytes to send and the state reported by the native side.
		 */
		String config = getSourceDetails(bucket);
		Map<String,String> map = new HashMap<String,String>();
		map.put("name", tag);
		map.put("version", "3.0");
		map.put("suggested_update_frequency", Integer.toString(updateFrequency));
		map.put("max_bytes_to_send", Integer.toString(maxSend));
		map.put("state", config);
		return map;
	}

	@Override
	public byte[] getJMXData() {
		byte[] data = null;
		// Locks on the bucket string, so providers sharing an equal interned name also share this
		// lock. The native read and the position resets never interleave.
		synchronized(bucket){
			data = getData(bucket, maxSend, lastGot);
		}
		// Callers always get an array; no data becomes an empty array, never null.
		if (data==null){
			data = new byte[0];
		}
		return data;
	}

	@Override
	public void resetData() {
		synchronized(bucket){
			this.lastGot[0] = 0;
		}
	}

	@Override
	public void startSession() {
		synchronized(bucket){
			this.lastGot[0] = 0;
		}
	}

	@Override
	public void headlessFileInitialise() {
	}

	/**
	 * The command and values are joined with commas, for example "set", "a", "b" gives "set,a,b".
	 * Values containing commas are not escaped.
	 */
	@Override
	public void modify(String command, String...values) throws ProviderModificationException {
		StringBuffer sb = new StringBuffer();
		sb.append(command);
		for (String v : values) {
			sb.append(',');
			sb.append(v);
		}
		sendMessage(name,sb.toString()); //Send the command to the native side
	}

	@Override
	public void restartProvider() {
		//We only clear the data ready for a new collection
		synchronized(bucket){
			this.lastGot[0] = 0;
		}
	}
}
