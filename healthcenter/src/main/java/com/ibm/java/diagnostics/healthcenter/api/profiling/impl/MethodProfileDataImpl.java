/*
 * Wraps one row of a method profile (name, numeric ID, percentages, sample count) together with
 * the JVM data it came from, and derives call trees and sample times from that data on demand.
 * Each tree request looks up the profile tree under the PROFILE_DATA label, turns the method ID
 * into a hex string key, and lets the recursive find methods copy the hierarchy into
 * MethodProfilingNodeImpl nodes linked in both directions. Sample times come from the
 * two-dimensional data stored under the same hex key. Nothing is cached, so each call rebuilds its
 * result from the current data.
 */
package com.ibm.java.diagnostics.healthcenter.api.profiling.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileTime;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfilingNode;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.CallHierarchyNode;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ForwardMethodNode;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.InvocationHierarchyNode;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTree;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ReverseMethodNode;

public class MethodProfileDataImpl implements MethodProfileData {
	
	private String methodName;
	private long methodID;
	private double cumulativePercentage;
	private double percentage;
	private long sampleCount;
	/**
	 * May be null, in which case the tree and time methods return zero-length arrays.
	 */
	private Data jvmData;
	
	
	public MethodProfileDataImpl (Data data, String methodName, long methodID, double cumulativePercentage, double percentage, long sampleCount) {
		this.jvmData = data;
		this.methodName = methodName;
		this.methodID = methodID;
		this.cumulativePercentage = cumulativePercentage;
		this.percentage = percentage;
		this.sampleCount = sampleCount;
	}

	@Override
	public String getMethodName() {
		return methodName;
	}
	
	
	@Override
	public MethodProfilingNode[] getCallingMethods() {
	
		MethodProfilingNodeImpl mPNI = null;
		if (jvmData !=null) {
			MethodTree profileData = (MethodTree) jvmData.getData(ProfilingLabels.PROFILE_DATA);
			if (profileData !=null) {
				// Long.toHexString gives lower-case unsigned hex, so an ID of 255 is looked up as
				// "ff".
				ForwardMethodNode fMN = (ForwardMethodNode) profileData.getMethodsThatCall(Long.toHexString(methodID));
				// A root for this method with weight 100; only its children are returned, so the
				// root never appears in the result itself, though each top-level caller links back
				// to it as a called method.
				mPNI = new MethodProfilingNodeImpl(methodName, 100);
				for (InvocationHierarchyNode node: fMN.getCallingMethods()){
					// The element type already matches, so this test only skips null elements.
					if (node instanceof InvocationHierarchyNode) {
						findCallingMethods(node, mPNI);
					}
				}
			}
		}
		if (mPNI == null) {
			return new MethodProfilingNode[0];
		}
		return mPNI.getCallingMethods();
	}
	
	
	/**
	 * Depth-first copy: each caller of node becomes a child in parentNode's calling list, the
	 * reverse link is added by hand because adding a node records one direction only, and then the
	 * new node's own callers are copied beneath it.
	 */
	void findCallingMethods(InvocationHierarchyNode node, MethodProfilingNodeImpl parentNode){

		for (InvocationHierarchyNode nodeTemp : node.getCallingMethods()) {
			if (nodeTemp instanceof InvocationHierarchyNode) {
				MethodProfilingNodeImpl mPNI = new MethodProfilingNodeImpl(nodeTemp.getFullyQualifiedName(), nodeTemp.getWeight());
				parentNode.addCallingMethod(mPNI);
				mPNI.addCalledMethod(parentNode);
				findCallingMethods(nodeTemp, mPNI);
			}
			
		}
	}

	@Override
	public double getStackSamplePercentage(){
		return cumulativePercentage;
	}
	
	@Override
	public long getMethodId(){
		return methodID;
	}
	
	@Override
	public double getMethodSamplePercentage(){
		return percentage;	
	}
	
	@Override
	public long getMethodSampleCount(){
		return sampleCount;
	}
	
	@Override
	public MethodProfileTime[] getMethodProfileTimes() {
		// Stays zero-length whenever the JVM data, the profile data or this method's entry is
		// absent.
		MethodProfileTime[] mPT= new MethodProfileTime[0];
		DataPointBuilder[] dataPoints = null;
		if (jvmData !=null) {
			Data profileData = jvmData.getData(ProfilingLabels.PROFILE_DATA);
			if (profileData !=null) {
				TwoDimensionalData twoddata = (TwoDimensionalData) profileData.getData(Long.toHexString(methodID));
				if (twoddata !=null) {
					dataPoints = twoddata.getDataPoints();
					mPT = new MethodProfileTime [dataPoints.length];
					int count = 0;
					for (DataPointBuilder dPD : dataPoints) {
						// Only each point's raw x value is kept, as the sample's event time.
						mPT[count] = new MethodProfileTimeImpl(dPD.getRawX());
						count++;
					}
					return mPT;
				}
			}
		}
		
		return mPT;
	}
	
	@Override
	public MethodProfilingNode[] getCalledMethods() {
		
		MethodProfilingNodeImpl mPNI = null;
		if (jvmData !=null) {
			MethodTree profileData = (MethodTree) jvmData.getData(ProfilingLabels.PROFILE_DATA);
			if (profileData !=null) {
				ReverseMethodNode rMN = (ReverseMethodNode) profileData.getMethodsCalledBy(Long.toHexString(methodID));
				// Same root and weight 100 as in getCallingMethods, here used as the parent of the
				// called-method tree.
				mPNI = new MethodProfilingNodeImpl(methodName, 100);
				for (CallHierarchyNode node: rMN.getCalledMethods()){
					if (node instanceof CallHierarchyNode) {
						findCalledMethods(node, mPNI);
					}
				}
			}
		}
		if (mPNI == null) {
			return new MethodProfilingNode[0];
		}
		return mPNI.getCalledMethods();
	}
	
	/**
	 * Mirror of findCallingMethods for callees: each called method becomes a child of parentNode
	 * and is given parentNode as its caller before its own callees are copied.
	 */
	void findCalledMethods(CallHierarchyNode node, MethodProfilingNodeImpl parentNode){

		for (CallHierarchyNode nodeTemp : node.getCalledMethods()) {
			if (nodeTemp instanceof CallHierarchyNode) {
				MethodProfilingNodeImpl mPNI = new MethodProfilingNodeImpl(nodeTemp.getFullyQualifiedName(), nodeTemp.getWeight());
				parentNode.addCalledMethod(mPNI);
				mPNI.addCallingMethod(parentNode);
				findCalledMethods(nodeTemp, mPNI);
			}
			
		}
	}
}
