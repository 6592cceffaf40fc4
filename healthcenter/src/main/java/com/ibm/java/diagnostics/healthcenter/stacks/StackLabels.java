/*
 * Labels for the stack views: the call site counts, the call site tree and the stack data, each
 * read once from messages.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

public class StackLabels {
	public static final String CALL_SITE_COUNTS = Messages.getString("StackLabels.CALL_SITE_COUNTS"); //$NON-NLS-1$
	public static final String CALL_SITE_TREE = Messages.getString("StackLabels.CALL_SITE_TREE"); //$NON-NLS-1$
	public static final String STACK_DATA = Messages.getString("StackLabels.STACK_DATA"); //$NON-NLS-1$
}
