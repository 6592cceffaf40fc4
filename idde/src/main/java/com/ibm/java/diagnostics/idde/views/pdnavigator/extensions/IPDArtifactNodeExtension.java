package com.ibm.java.diagnostics.idde.views.pdnavigator.extensions;

import com.ibm.java.diagnostics.idde.views.pdnavigator.PDArtifactNode;

/**
 * Implemented by extensions that act on a single node in the PD Navigator.
 */
public interface IPDArtifactNodeExtension {
	/**
	 * Tells the node extension that it is processing this node
	 * @param node The node
	 */
	public void processNode(PDArtifactNode node);
}
