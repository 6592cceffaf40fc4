/*
 * Represents one artifact file backed by a ManagedImageSource, with a single ConnectionNode child
 * and a source URL derived from the source's URI.
 */
package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.dtfj.utils.file.ManagedImageSource;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.net.MalformedURLException;

import org.eclipse.core.resources.IResource;

/**
 * Node in the PD Navigator view representing an individual artifact backed by a
 * ManagedImageSource. It holds a connection node as its child.
 * 
 */
public class ImageSourceNode extends AbstractImageSourceNode {	
	
	private final ManagedImageSource source;
	
	public ImageSourceNode(IResource file, ManagedImageSource source)
	throws MalformedURLException {		
		super(file);
		this.source = source;	
		connection = new ConnectionNode(file, this);
		addChild(connection);
		// Throws MalformedURLException when the source URI has no URL form; the connection child
		// has already been added by that point.
		sourceURL = source.toURI().toURL();
	}

	@Override
	public ResourceType getResourceType() {
		// Core, javacore and PHD sources map to their own resource types; every other source type
		// becomes OTHER.
		switch(source.getType()) {
			case CORE: return ResourceType.CORE_FILE;
			case JAVACORE: return ResourceType.JAVACORE;
			case PHD: return ResourceType.PHD;
			default: return ResourceType.OTHER;
		}
	}

	@Override
	public String getImage() {
		return "icons/ui_repository/doc.gif";
	}
	
	@Override
	public void dispose() {
		dispose(MessageTypeView.DELETE_ARTIFACT_CONFIRM.getMessage(),resource);
	}
	

}
