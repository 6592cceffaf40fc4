/*
 * Holds one object allocation record. The object name, allocation size and event time are fixed at
 * construction, while the call stack and request site are strings that can be replaced later
 * through their setters.
 */
package com.ibm.java.diagnostics.healthcenter.marshalling.data.events;

/**
 * <p>
 * A lightweight holder for a single object allocation event.
 */
public class ObjectAllocationInternalObject extends BaseInternalObject
{
    private String callStack;
    private String objectName;
    private long allocationSize;
    private String requestSite;
    
    /**
     * The object name comes before the time here, unlike the other records in this package, which
     * take the time first.
     */
    public ObjectAllocationInternalObject(String objectName, long time, String callStack, 
    		long allocationSize, String requestSite)
    {
        super(time); 

        this.callStack = callStack;
        this.objectName = objectName;
        this.allocationSize = allocationSize;
        this.requestSite = requestSite;
    }

	public String getCallStack()
    {
        return callStack;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public long getAllocationSize()
    {
        return allocationSize;
    }

    public String getRequestSite()
    {
        return requestSite;
    }
    
    public void setCallStack(String callStack){
    	this.callStack = callStack;
    }

    public void setRequestSite(String requestSite){
    	this.requestSite = requestSite;
    }
}
