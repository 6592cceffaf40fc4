package com.ibm.java.diagnostics.commands.ddr;

import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.plugins.IDDRContext;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the commands that read a process through DDR. A command registers its names with
 * addCommand; run binds the context, output and process, answers "?" with the usage and hands
 * everything else to subrun.
 */
public abstract class BaseDDRCommand implements ICommand {

	protected IDDRContext ctx;
	protected PrintStream out;
	protected IProcess process;

	/**
	 * names and descriptions are parallel lists filled together by addCommand, so index i of one
	 * belongs to index i of the other; the "?" lookup in run relies on this.
	 */
	private final List<String> names = new ArrayList<String>();
	private final List<String> descriptions = new ArrayList<String>();
	private PluginConfig config = null;

	protected void addCommand(String name, String argDescription, String helpDescription) {
		names.add(name);
		descriptions.add(name + " " + argDescription + "\t" + helpDescription);
	}

	public Collection<String> getCommandNames() {
		return names;
	}

	public Collection<String> getCommandDescriptions() {
		return descriptions;
	}

	public boolean recognises(String command, IContext context) {
		// A registered name is claimed only under a DDR context, so the same name under another
		// context type is left to other commands.
		return context instanceof IDDRContext && names.contains(command);
	}

	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException {
		if (!(context instanceof IDDRContext)) {
			throw new CommandException("The command " + command + " needs a DDR context");
		}
		// These fields are rebound on every call, so subrun and its helpers always see the
		// context, output and process of the latest run.
		this.ctx = (IDDRContext) context;
		this.out = out;
		this.process = ctx.getLegacyContext().process;
		if (args.length == 1 && args[0].equals("?")) {
			// indexOf gives -1 for an unregistered name, and Math.max turns that into the first
			// description.
			out.println(descriptions.get(Math.max(0, names.indexOf(command))));
			printHelp(out);
			return;
		}
		subrun(command, args);
	}

	/**
	 * Called only after ctx, out and process are bound, and never for a lone "?" argument.
	 */
	public abstract void subrun(String command, String[] args) throws CommandException;

	public abstract void printHelp(PrintStream out);

	public PluginConfig getConfig() {
		return config;
	}

	/** Set by the context that created the command from the plugin config (the commands have no constructor taking it). */
	public void setConfig(PluginConfig config) {
		this.config = config;
	}
}
