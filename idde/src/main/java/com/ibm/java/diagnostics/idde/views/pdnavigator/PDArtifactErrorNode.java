package com.ibm.java.diagnostics.idde.views.pdnavigator;

import org.eclipse.core.resources.IResource;

/**
 * Error node for representing a resource that caused an error when resolving its representation in the navigator
 * 
 */

public class PDArtifactErrorNode extends PDArtifactNode {
	private final Throwable error;
	/**
	 * Create an error node that can be used in the Problem Determination Navigator 
	 * @param resource the resource that caused an error when attempting to display it 
	 * @param error the caught exception
	 */
	public PDArtifactErrorNode(IResource resource, Throwable error) {
		super(resource);
		// Both constructors set the same error icon, replacing the one the base class would
		// supply.
		image = "icons/ui_repository/s_error.png";
		this.error = error;
	}
	/**
	 * Create an error node that can be used in the Problem Determination Navigator 
	 * @param resource the resource that caused an error when attempting to display it 
	 * @param message the error message that describes the problem
	 */
	public PDArtifactErrorNode(IResource resource, String message) {
		super(resource);
		image = "icons/ui_repository/s_error.png";
		// A plain message is wrapped in an exception so that getError and getTooltip never see a
		// null error from this constructor.
		this.error = new RuntimeException(message);
	}

	/**
	 * Warning that this contains an Error
	 */
	@Override
	public ResourceType getResourceType() {
		// Every error node reports itself as a warning, whatever the underlying failure was.
		return ResourceType.WARNING;
	}

	/**
	 * @return the Error (or cause of error) represented by this node
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * @return the icon for the Error node
	 */
	@Override
	public String getImage() {
		return image;
	}

	@Override
	public String getTooltip() {
		// The tooltip is the exception message, so an exception created without one leaves the
		// tooltip null.
		return error.getMessage();
	}
}
