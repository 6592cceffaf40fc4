/*
 * Carries one object allocation record: the time goes to BaseInternalObject, and the name, call
 * stack, size and request site sit in private fields that only the getters expose.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

public class ObjectAllocationInternalObject extends BaseInternalObject {
	
	private String callStack;
	private String objectName;
	private long allocationSize;
	private String requestSite;
	
	/**
	 * Parameter order differs from field order, since objectName comes before time.
	 */
	public ObjectAllocationInternalObject(String objectName, long time, String callStack, long allocationSize, String requestSite) {
		super(time);
		this.callStack = callStack;
		this.objectName = objectName;
		this.allocationSize = allocationSize;
		this.requestSite = requestSite;
	}
	
	public String getCallStack(){
		return callStack;
	}
	
	public String getObjectName(){
		return objectName;
	}
	
	public long getAllocationSize() {
		return allocationSize;
	}
	
	public String getRequestSite() {
		return requestSite;
	}
	

}
