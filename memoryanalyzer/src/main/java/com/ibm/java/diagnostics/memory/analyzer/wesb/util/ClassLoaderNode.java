package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

/**
 * Object to represent a classloader from the class loader snapshot
 *
 */
public class ClassLoaderNode {

	/** ID of the class loader */
	public int classLoaderId;
	/** Class loader name */
	public String classLoaderName;
	/** Class loader type */
	public String classLoaderType;
	/** Retained memory associated with the class loader */
	public long retainedHeap;

	/**
	 * Constructor
	 * @param classLoaderId - ClassLoader ID
	 * @param classLoaderName - ClassLoader name
	 * @param classLoaderType - ClassLoader type
	 * @param retainedHeap - Retained heap associated with classloader
	 */
	public ClassLoaderNode(int classLoaderId, String classLoaderName, String classLoaderType, long retainedHeap)
	{
		// Plain value holder; the retained heap is taken as given and is not recalculated here.
		this.classLoaderId = classLoaderId;
		this.classLoaderName = classLoaderName;
		this.classLoaderType = classLoaderType;
		this.retainedHeap = retainedHeap;
	}


}
