/*
 * Built-in close command: asks the session to close its DTFJ image and prints the closed source. A
 * null result, from an earlier close or a DDR-only session, prints that it is already closed.
 */
package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.java.diagnostics.idde.system.Session;
import com.ibm.java.diagnostics.utils.IContext;

import java.io.PrintStream;
import java.net.URI;

/**
 * close: closes the dump of the session.
 */
public class CloseCommand extends BuiltInCommand {

	private final Session session;

	public CloseCommand(Session session) {
		super("close", "closes the dump");
		this.session = session;
	}

	public void run(String command, String[] args, IContext context, PrintStream out) {
		URI source = session.closeImage();
		out.println(source == null ? "The dump is already closed" : "Closed " + source);
	}
}
