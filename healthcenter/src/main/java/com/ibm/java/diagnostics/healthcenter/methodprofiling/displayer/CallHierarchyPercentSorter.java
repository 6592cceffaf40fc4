package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Orders the nodes of a call hierarchy by their share of the samples, largest first.
 */
@SuppressWarnings("deprecation")
public class CallHierarchyPercentSorter extends ViewerSorter {

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		if (e1 instanceof MethodNode && e2 instanceof MethodNode) {
			// e2 is compared with e1 so heavier nodes come first, e.g. weight 0.7 sorts above 0.2.
			return Double.compare(((MethodNode) e2).getWeight(), ((MethodNode) e1).getWeight());
		}
		// Elements that are not both MethodNodes keep the superclass ordering.
		return super.compare(viewer, e1, e2);
	}
}
