/*
 * Tree view for a selected method's invocation paths, with its own texts for the empty, disabled
 * and title states. Its root data is the superclass's tree for the method id, narrowed by
 * getMethodsThatCall for that same id.
 */
package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionData;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionType;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodTree;

public class ForwardProfileTreeView extends ProfileTreeView {
	
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.methodprofiling.views.ForwardProfileTreeView"; //$NON-NLS-1$
	
	private static final String LABEL_WHEN_EMPTY = Messages.getString("ForwardProfileTreeView.label.when.empty"); //$NON-NLS-1$
	
	private static final String LABEL_WHEN_DISABLED = Messages.getString("ForwardProfileTreeView.label.when.disabled"); //$NON-NLS-1$
	
	private static final String TITLE_TEMPLATE = Messages.getString("ForwardProfileTreeView.description.template"); //$NON-NLS-1$

	@Override
	protected Data getRootData(String methodId) {
		// When the superclass yields no tree, this returns null with no narrowing.
		MethodTree methodData = (MethodTree) super.getRootData(methodId);
		if (methodData != null) {
			return methodData.getMethodsThatCall(methodId);
		}
		return null;
	}

	@Override
	protected String getLabelWhenEmpty() {
		return LABEL_WHEN_EMPTY;
	}

	@Override
	protected String getLabelWhenDisabled(ConnectionData connectionData) {
		// A JMX connection, or no connection data at all, gets the general disabled text. Any
		// other connection type gets a separate message keyed for file connections.
		if (connectionData != null){
			if (connectionData.getConnectionType() == ConnectionType.JMX){
				return LABEL_WHEN_DISABLED;
			} else {
				return Messages.getString("ForwardProfileTreeView.invocation.paths.not.available.file.connection"); //$NON-NLS-1$
			}
		}
		return LABEL_WHEN_DISABLED;
	}

	@Override
	protected String getTitleMessageTemplate() {
		return TITLE_TEMPLATE;
	}

}
