package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.dtfj.plugins.DTFJPluginConfig;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.util.Collection;
import java.util.Collections;

/**
 * A command every context of a session has: one name, one description. Its config is that of a
 * DTFJ plugin of its own class, so the command lists (/dtfj) show it beside the plugin commands.
 */
abstract class BuiltInCommand implements ICommand {

	private final String name;
	private final String description;
	/**
	 * getClass() here is the concrete subclass, so the config names that subclass and points at
	 * its own class file.
	 */
	private final PluginConfig config = new DTFJPluginConfig(new Entry(getClass().getName(),
			getClass().getResource(getClass().getSimpleName() + ".class"), new ClassInfo(getClass().getName(), null)));

	BuiltInCommand(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public Collection<String> getCommandNames() {
		// Always exactly one name and one description, so HelpCommand pairs them one to one.
		return Collections.singletonList(name);
	}

	public Collection<String> getCommandDescriptions() {
		return Collections.singletonList(description);
	}

	public boolean recognises(String command, IContext context) {
		// Names match ignoring case, so "HELP" and "help" are the same command.
		return name.equalsIgnoreCase(command);
	}

	public PluginConfig getConfig() {
		return config;
	}
}
