/*
 * Shows the methods called by the method selected in the profile table, reusing the tree view
 * behaviour of its parent. It narrows the parent's profile data to the callees of the chosen
 * method, and picks the disabled message from the connection type.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTree;

/**
 * 
 * View for displaying a profiling tree of called methods
 * 
 */
public class ReverseProfileTreeView extends ProfileTreeView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ReverseProfileTreeView";

	private static final String LABEL_WHEN_EMPTY = Messages.getString("ReverseProfileTreeView.label.when.empty");
	private static final String LABEL_WHEN_DISABLED = Messages.getString("ReverseProfileTreeView.label.when.disabled");
	private static final String TITLE_TEMPLATE = Messages.getString("ReverseProfileTreeView.description.template");

	@Override
	protected Data getRootData(String methodId) {
		// The parent returns the whole profile data, which must be a MethodTree for this cast to
		// succeed.
		MethodTree methodData = (MethodTree)super.getRootData(methodId);
		if (methodData != null){
			// Narrows the tree to the methods called by the selected ID. The parent then looks
			// that same ID up in the result.
			return methodData.getMethodsCalledBy(methodId);
		} else {
			return null;
		}
	}

	@Override
	protected String getLabelWhenEmpty() {
		return LABEL_WHEN_EMPTY;
	}
	@Override
	protected String getLabelWhenDisabled(ConnectionData connectionData) {
		// A null connection falls through to the general disabled label. A JMX connection gets the
		// same label, and any other type gets the file-connection message.
		if (connectionData != null) {
			if (connectionData.getConnectionType() == ConnectionType.JMX) {
				return LABEL_WHEN_DISABLED;
			} else {
				return Messages.getString("ReverseProfileTreeView.called.methods.not.available.file.connection");
			}
		}

		return LABEL_WHEN_DISABLED;
	}

	@Override
	protected String getTitleMessageTemplate() {
		return TITLE_TEMPLATE;
	}
}
