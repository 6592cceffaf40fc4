package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.java.diagnostics.idde.system.Session;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.io.PrintStream;

/**
 * plugins: lists the plugin commands of the context; "plugins reload" loads them again from the
 * plugin search path in every context of the session.
 */
public class PluginsCommand extends BuiltInCommand {

	private final Session session;

	public PluginsCommand(Session session) {
		super("plugins", "lists the loaded plugins; 'plugins reload' loads them again");
		this.session = session;
	}

	/**
	 * A single "reload" argument, in any case, reloads every context and then still falls through
	 * to the listing. Any other argument throws before anything is printed.
	 */
	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException {
		if (args.length == 1 && args[0].equalsIgnoreCase("reload")) {
			session.refreshAll();
			out.println("Plugins reloaded");
		} else if (args.length != 0) {
			throw new CommandException("Unknown argument " + args[0] + ": use 'plugins' or 'plugins reload'");
		}
		for (ICommand cmd : context.getCommands()) {
			// Built-in commands and commands with no plugin configuration are left out, so only
			// loaded plugins are listed with their ID and names.
			if (cmd.getConfig() != null && !(cmd instanceof BuiltInCommand)) {
				out.println(cmd.getConfig().getId() + " " + cmd.getCommandNames());
			}
		}
	}
}
