/*
 * Sorts the nodes of a call site tree in a JFace viewer.
 */
package com.ibm.java.diagnostics.healthcenter.stacks.views;

import com.ibm.java.diagnostics.healthcenter.stacks.CallSiteNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders call sites by how often they were seen, most frequent first.
 */
@SuppressWarnings("deprecation")
public class CallSiteTreePercentSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof CallSiteNode && e2 instanceof CallSiteNode) {
			// Passing e2 before e1 gives descending order, so counts 9 and 5 put the 9 first.
			// Integer.compare cannot overflow the way subtraction can.
			return Integer.compare(((CallSiteNode) e2).getCount(), ((CallSiteNode) e1).getCount());
		}
		// Pairs that are not both call site nodes fall back to ViewerSorter's default label
		// ordering.
		return super.compare(viewer, e1, e2);
	}
}
