/*
 * Supplies hover text for method-profile trees. A MethodNode is described by its method's name,
 * and other elements defer to the superclass.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.impl.data.MethodNode;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;

import org.eclipse.jface.viewers.TreeViewer;

	public class ProfileTreeViewerHoverListener extends TreeViewerHoverListener {

		public ProfileTreeViewerHoverListener(TreeViewer viewer) {
			super(viewer);
		}

		/**
		 * Unlike the row label, this calls getName without the package, class and parameter
		 * preference flags.
		 */
		@Override
		protected String getDescription(Object data) {
			String description = null;
			if (data instanceof MethodNode) {
				MethodNode methodNode = (MethodNode) data;
				description = methodNode.getMethod().getName();
			} else {
				description = super.getDescription(data);
			}
			return description;
		}

		
	}
