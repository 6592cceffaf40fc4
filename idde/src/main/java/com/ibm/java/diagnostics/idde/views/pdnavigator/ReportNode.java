package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.views.tree.TreeObject;
import com.ibm.java.diagnostics.idde.views.tree.TreeParent;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.ui.IEditorPart;

/**
 * This node represents a report. The node itself doesn't represent a reports
 * context, it represents the action of generating a report and displaying it in
 * the investigation log.
 * 
 */
public class ReportNode extends PDNavigatorTreeObject {

	private String command;
	private ConnectionNode connection = null;
	private InvestigationLogNode flight = null;

	/**
	 * Report name - The name as shown in the navigator
	 * Command - The RunReportCommand value for this report.
	 * 
	 * @param name Name of report
	 * @param command The command that runs the report
	 */
	public ReportNode(String name, String command) {
		setName(name);
		this.command = command;
	}
	
	/**
	 * Traverse the tree to find connection node.
	 */
	private void findConnectionNode() {
		// The lookup result is cached; once found, a node is never looked up again even if the
		// tree changes.
		if (connection != null) {
			return;
		}
		connection = (ConnectionNode)findNodeByType(ConnectionNode.class);
	}
	
	/**
	 * Traverse the tree to find Flight node.
	 */
	private void findFlightRecorderNode() {
		if (flight != null) {
			return;
		}
		flight = (InvestigationLogNode)findNodeByType(InvestigationLogNode.class);
	}
	
	/**
	 * Traverse the tree to find a node of a particular class and return it. 
	 * Searches the children of each ancestor of this node, nearest first.
	 * 
	 * @param nodeClass The class of node to find
	 * @return <code>TreeObject</code> if a node of class specified found otherwise null.
	 */
	private TreeObject findNodeByType(Class<? extends TreeObject>  nodeClass) {
		// The search starts at the parent, so this node's siblings are checked first, then each
		// ancestor's children moving up. The first match at the nearest level is returned, or null
		// if no ancestor holds one.
		TreeParent searchNode = getParent();
		TreeObject found = null;
		while (searchNode != null) {
			TreeObject[] list = searchNode.getChildren();
			for (TreeObject node : list) {
				// Subclasses of nodeClass also match.
				if (nodeClass.isAssignableFrom(node.getClass())) {
					found = node;
					break;
				}
			}
			if (found != null) {
				break;
			}
			searchNode = searchNode.getParent();
		}
		return found;
	}

	/**
	 * Action which occurs when this node is double-clicked. For this action to
	 * work there must be:
	 * 1) ConnectionNode and InvestigationLogNode above this node in the hierarchy.
	 * 2) ConnectionNode must be in the connected state.
	 */
	@Override
	public void dblClick(IJobChangeListener listener) {
		this.findConnectionNode();
		this.findFlightRecorderNode();
		// A missing or disconnected connection only shows a warning and no report runs.
		if (connection == null || connection.isConnected() == false) {
			PluginUtils.showWarning(MessageTypeView.ERROR_CONNECTION_NOTEXIST.getMessage(), MessageTypeView.ERROR_REPORT.getMessage());			
		}
		else {
			// flight is used without a null check, so an InvestigationLogNode must be reachable
			// whenever a connected ConnectionNode is.
			if (flight.hasBeenCreated() == false) {
				IFile ilog = flight.createInvestigationLog(null);
				// If creating the log returns null, the report is abandoned silently.
				if (ilog == null) {
					return;
				}
			}
			// Open or reuse existing flight recorder.
			IEditorPart editor = flight.openInEditor();
			if (editor instanceof InvestigationLog) {
				InvestigationLog idde = (InvestigationLog)editor;
				// The report command runs only if the opened editor is an InvestigationLog.
				idde.invokeCommand(command, -1);
			}
		}
	}
		

	
}
