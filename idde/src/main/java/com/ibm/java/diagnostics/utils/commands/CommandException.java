package com.ibm.java.diagnostics.utils.commands;

/**
 * A command could not be created or failed while running.
 */
public class CommandException extends Exception {

	private static final long serialVersionUID = 1L;

	public CommandException(String message) {
		super(message);
	}

	/**
	 * The message becomes the cause's toString, as with Throwable(Throwable).
	 */
	public CommandException(Throwable cause) {
		super(cause);
	}

	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}
}
