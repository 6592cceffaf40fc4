/*
 * Supplies hover text for tprof trees. A SubsystemDataImpl shows its raw label, and other elements
 * use the superclass description.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.displayer;

import com.ibm.java.diagnostics.common.datamodel.impl.data.SubsystemDataImpl;
import com.ibm.java.diagnostics.healthcenter.displayer.structured.TreeViewerHoverListener;

import org.eclipse.jface.viewers.TreeViewer;

	public class TprofTreeViewerHoverListener extends TreeViewerHoverListener {

		public TprofTreeViewerHoverListener(TreeViewer viewer) {
			super(viewer);
		}

		/**
		 * Unlike the row text, the label here is not passed through the localized template.
		 */
		@Override
		protected String getDescription(Object data){
			String description = null;
			if (data instanceof SubsystemDataImpl) {
				SubsystemDataImpl tprofDataItem = (SubsystemDataImpl)data;
				description = tprofDataItem.getLabel();
			} else {
				description = super.getDescription(data);
			}
			return description;
		}
	}
