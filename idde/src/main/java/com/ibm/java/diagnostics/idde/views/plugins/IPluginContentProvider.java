package com.ibm.java.diagnostics.idde.views.plugins;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import java.util.List;

import org.w3c.dom.Node;

/**
 * Extension point for adding plugin tree content; each provider runs after the built-in result
 * processing and before unhandled nodes are inserted.
 */
public interface IPluginContentProvider {

	/**
	 * Queries the REST result and gathers nodes and paths which this extension will handle
	 * 
	 * @param rootTree Root of the plugin manager tree
	 * @param plugins OpResult from REST call
	 * @param nodesNotHandled List of Nodes from the REST call which your class will employ
	 * @param searchPaths List of search paths
	 */
	public void populate(final TreeParent rootTree, final OpResult plugins, final List<Node> nodesNotHandled, final List<String> searchPaths);
}
