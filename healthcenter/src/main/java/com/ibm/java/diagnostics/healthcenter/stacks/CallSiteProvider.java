/*
 * Gives a stack sample's call site and the ID of its trigger.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

public interface CallSiteProvider {

	public String getCallSite();

	public String getTriggerID();
}
