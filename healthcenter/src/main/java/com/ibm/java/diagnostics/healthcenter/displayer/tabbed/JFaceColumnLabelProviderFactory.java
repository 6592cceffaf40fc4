package com.ibm.java.diagnostics.healthcenter.displayer.tabbed;

import com.ibm.java.diagnostics.common.datamodel.data.Data;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Shared column label providers for table displayers.
 */
public class JFaceColumnLabelProviderFactory {

	/**
	 * A single stateless instance shared by every caller. Elements that are not Data show
	 * String.valueOf, so null shows as "null".
	 */
	private static final ColumnLabelProvider DATA_LABEL = new ColumnLabelProvider() {
		@Override
		public String getText(Object element) {
			return element instanceof Data ? ((Data) element).getLabel() : String.valueOf(element);
		}
	};

	private JFaceColumnLabelProviderFactory() {
	}

	/**
	 * @return a label provider showing the label of each <tt>Data</tt> row
	 */
	public static ColumnLabelProvider getDataLabelInstance() {
		return DATA_LABEL;
	}
}
