package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.java.diagnostics.idde.system.Session;
import com.ibm.java.diagnostics.idde.system.spi.ICombinedContext;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;

/**
 * context &lt;id&gt;: makes the context with that ID (as the session's ctx list gives it) the current
 * one; the investigation log's Switch Context menu sends it.
 */
public class ContextCommand extends BuiltInCommand {

	private final Session session;

	public ContextCommand(Session session) {
		super("context", "context <id>: switches to the context with that ID");
		this.session = session;
	}

	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException {
		// Takes exactly one argument, the context ID as getID gives it, e.g. "0" for the first
		// context.
		if (args.length != 1) {
			throw new CommandException("Use: context <id>");
		}
		ICombinedContext target = session.getContextManager().getContext(args[0]);
		if (target == null) {
			throw new CommandException("No context " + args[0]);
		}
		// This also changes the context in which later lines without an explicit ID run.
		session.setCurrentContext(target);
		out.println(target.toString(false));
	}
}
