package com.ibm.java.diagnostics.utils.commands;

import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.io.PrintStream;
import java.util.Collection;

/**
 * A command a context runs: built in, or loaded from a plugin (then getConfig tells which).
 */
public interface ICommand {

	public Collection<String> getCommandNames();

	public Collection<String> getCommandDescriptions();

	public boolean recognises(String command, IContext context);

	/**
	 * command is the name being run, so one instance can serve every name listed in
	 * getCommandNames.
	 */
	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException;

	/**
	 * @return the configuration of the plugin this command came from, or null for a built-in command
	 */
	public PluginConfig getConfig();
}
