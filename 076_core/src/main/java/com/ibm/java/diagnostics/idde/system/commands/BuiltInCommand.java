package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.util.Collection;
import java.util.Collections;

/**
 * A command every context of a session has: one name, one description, no plugin config.
 */
abstract class BuiltInCommand implements ICommand {

	private final String name;
	private final String description;

	BuiltInCommand(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public Collection<String> getCommandNames() {
		return Collections.singletonList(name);
	}

	public Collection<String> getCommandDescriptions() {
		return Collections.singletonList(description);
	}

	public boolean recognises(String command, IContext context) {
		return name.equalsIgnoreCase(command);
	}

	public PluginConfig getConfig() {
		return null;
	}
}
