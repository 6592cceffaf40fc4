/*
 * Node for an archived image source file; the constructor sets sourceURL and adds a ConnectionNode
 * child, so the inherited dispose, which does nothing while connection is null, can act on it.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.net.MalformedURLException;

import org.eclipse.core.resources.IResource;

/**
 * Node representing a (read-only) archived imagesource definition.
 * 
 */
public class CompressedImageSourceNode extends AbstractImageSourceNode {
	public CompressedImageSourceNode(IResource resource) {
		super(resource);
		try {
			sourceURL = resource.getLocation().toFile().toURI().toURL();
			connection = new ConnectionNode(resource, this);
			addChild(connection);
		} catch (MalformedURLException e) {
			// impossible
		}
	}

	@Override
	public ResourceType getResourceType() {
		return ResourceType.COMPRESSED_FILE;
	}

	@Override
	public String getImage() {
		return "icons/ui_repository/compressed_32.gif";
	}

	@Override
	public void dispose() {
		// Asks for confirmation with the linked-file message before the inherited cleanup and
		// deletion.
		dispose(MessageTypeView.CONFIRM_DELETE_LINKED.getMessage(), resource);
	}

}
