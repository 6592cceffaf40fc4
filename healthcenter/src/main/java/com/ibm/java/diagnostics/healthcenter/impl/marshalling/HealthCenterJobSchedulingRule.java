/*
 * A job scheduling rule that conflicts with and contains only itself, so Eclipse jobs that use the
 * same instance run one at a time while jobs under other rules are not held back by it.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class HealthCenterJobSchedulingRule implements ISchedulingRule {

	public boolean isConflicting(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return false;
	}

	public boolean contains(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		} 
		return false;
	}
}
