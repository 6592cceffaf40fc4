package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;

import java.util.logging.Level;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Representation of a folder that could contain several artifacts or be a resource itself
 *
 */
public abstract class PDArtifactNode extends PDNavigatorTreeParent {
	public enum ResourceType {WARNING, OTHER, CORE_FILE, FLIGHT_RECORDER, FLIGHT_RECORDER_LINK, PHD, JAVACORE, COMPRESSED_FILE, LINKED_LOCAL, LINKED_REMOTE };
	
	protected INodeActions actions = null;

	/**
	 * Create a node without a resource
	 * @param name name for folder or nodes contained
	 */
	public PDArtifactNode(String name){
		// A node built from a name alone has no resource, so getTooltip falls back to the parent
		// class and dispose deletes nothing.
		resource = null;
		setName(name);
	}
	
	/**
	 * Create a node that represents either a Folder or File for a resource 
	 * @param resource resource that will be represented by this navigator node
	 */
	public PDArtifactNode(IResource resource) {
		// contained resource
		this.resource = resource;
		// name will match the resource
		setName(resource.getName());		
	}
	
	/**
	 * @return the type of resource represented by this node
	 */
	public ResourceType getResourceType() {
		return ResourceType.OTHER;
	}

	
	/**
	 * The image for explorer.
	 * @return the icon path
	 */
	@Override
	public String getImage() {
		return "icons/ui_repository/default_page.gif";
	}
	
	/**
	 * 
	 * @return the absolute path to this resource
	 */
	@Override
	public String getTooltip() {
		if (resource == null)
			return super.getTooltip();
		else 
			return resource.getLocation().toOSString();
	}
	
	/**
	 * Asks the user for confirmation and then deletes the resource represented by this node
	 */
	public void dispose() {
		boolean result = PluginUtils.showQuestionInformation(
				MessageTypeView.CONFIRM_DELETE.getMessage(),
				MessageTypeView.CONFIRM_DELETE_FILE.getMessage());
		// Nothing is deleted unless the user confirms.
		if (result == false) return;
		
		if (resource != null)
		{
			try {
				// The true flag forces the delete even if the resource is out of sync with the
				// file system. A failure is logged and shown to the user rather than thrown.
				resource.delete(true, null);
			} catch (CoreException e) {
				logger.log(Level.WARNING, MessageTypeView.ERROR_DELETE_FILE.getMessage(), e);
				PluginUtils.showWarning(MessageTypeView.ERROR_TITLE_DELETE.getMessage(), MessageTypeView.ERROR_DELETE_FILE.getMessage() + 
										MessageTypeServices.ERROR_SEE_LOG.getMessage());
			}
		}

	}
}
