/*
 * Represents a link to a core artifact resolved from an IDDE link file, classing it as local,
 * remote or broken by its URL and adding a ConnectionNode only when the link resolves.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile;
import com.ibm.java.diagnostics.idde.editors.invlog.DataFile.DataFileType;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import org.eclipse.core.resources.IFile;

public class LinkedImageSourceNode extends AbstractImageSourceNode {
	
	private final PDArtifactNode.ResourceType restype;
	
	public LinkedImageSourceNode(IFile iddeFile, DataFileType dataFileType) {
		super(MessageTypeView.UNKNOWN_LINKED.getMessage());
		resource = iddeFile;
		
		sourceURL = DataFile.getLinkedCore(iddeFile);
				
		// A link with no resolvable URL shows a warning, keeps the unknown-link name and gets no
		// connection child.
		if (sourceURL == null) {
			PluginUtils.showWarning(MessageTypeInvlog.TITLE_ERROR_INVALID_LINK.getMessage(), MessageTypeInvlog.ERROR_INVALID_LINK.getMessage());
			restype = PDArtifactNode.ResourceType.WARNING;
		} else {	

			// Only the file protocol counts as local; any other protocol is treated as remote.
			restype = sourceURL.getProtocol().equalsIgnoreCase("file") ? PDArtifactNode.ResourceType.LINKED_LOCAL : PDArtifactNode.ResourceType.LINKED_REMOTE;
			if (restype.equals(PDArtifactNode.ResourceType.LINKED_LOCAL)) {
				setName(sourceURL.getPath());
			} else {
				setNameForRemote();
			}

			connection = new ConnectionNode(DataFile.getCoreFile(iddeFile), this);
			addChild(connection);
		}
		
	}

	private void setNameForRemote() {
		// Builds "host:port " and then appends the first query parameter's value if its key is
		// artifact, otherwise its key; "?artifact=core.dmp&x=1" on port 8080 of host h gives
		// "h:8080 core.dmp". With no port in the URL, getPort returns -1.
		StringBuilder sb = new StringBuilder(sourceURL.getHost());
		sb.append(":");
		sb.append(sourceURL.getPort()); 
		sb.append(" ");
		
		if (sourceURL.getQuery() != null) {
			String[] queryParams = sourceURL.getQuery().split("\\&");
			if (queryParams.length > 0) {
				String[] primaryQuery = queryParams[0].split("=");
				if (primaryQuery.length > 1 && primaryQuery[0].equalsIgnoreCase("artifact")) 
					sb.append(primaryQuery[1]);
				else if (primaryQuery.length > 0)
					sb.append(primaryQuery[0]);
			} 
		}
				
		setName(sb.toString());
	}

	@Override
	public ResourceType getResourceType() {
		return restype;
	}
	
	@Override 
	public String getImage()  {
		return "icons/ui_repository/doc-link.gif";
	}
	
	@Override
	public void dispose() {
		dispose(MessageTypeView.CONFIRM_DELETE_LINKED.getMessage(), resource);
	}
	
	@Override
	protected void deleteAssociatedCacheEntries() {
		// Remote links keep their cache entries.
		if (!restype.equals(PDArtifactNode.ResourceType.LINKED_REMOTE))
			super.deleteAssociatedCacheEntries();
	}
}
