package com.ibm.java.diagnostics.idde.dabridge.dtfj;

import com.ibm.dtfj.plugins.DTFJPluginConfig;
import com.ibm.java.diagnostics.idde.dabridge.messages.MessageTypeDABridge;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

public class DAPluginConfig extends DTFJPluginConfig

{

	/**
	 * The category is never assigned a value here, so getCategory always returns the empty string.
	 */
	private String category = "";
	private String command = "";

	private final String id;

	public DAPluginConfig(Entry entry, String command) {
		super(entry);

		/* by default, offer everything */
		runtime = true;
		// Marks the plugin as usable against both a live runtime and a dump image unless a caller
		// changes these fields.
		image = true;

		/* by default, offer for any version */
		version = "1.*";

		ClassInfo info = (ClassInfo) entry.getData();
		// The id is the analyzer class name and is used both in the display string and in error
		// messages.
		id = info.getClassname();
		this.command = command;
	}

	public String getId() {
		return id;
	}

	/**
	 * Return the string used to describe this plugin to the user. Uses the
	 * associated Command ID.
	 * 
	 * @return String to describe the plugin
	 */
	@Override
	public String toString() {
		return MessageTypeDABridge.DA_COMMAND.getMessage(id);
	}

	/**
	 * Get the command category.
	 * 
	 * @return String to categorise the plugin
	 */
	public String getCategory() {
		return category;
	}

	public ICommand newInstance(ClassLoader loader) throws CommandException {
		ClassInfo info = (ClassInfo) entry.getData();
		try {
			// The runner is loaded by name through the given loader, so it only needs to be
			// visible to that loader, not to this class.
			Class<?> clazz = loader.loadClass("com.ibm.java.diagnostics.idde.da.commands.DAPluginRunner");

			// The runner must have a public constructor taking the command name and this config.
			Object o = clazz.getConstructor(String.class, PluginConfig.class).newInstance(command, this);
			return (ICommand) o;

		} catch (Throwable e) {
			// Any failure, including errors from loading or constructing, is kept in t before
			// being wrapped in a CommandException.
			t = e;
			throw new CommandException(MessageTypeDABridge.ERROR_NEW_COMMAND.getMessage(info.getClassname()), e);
		}
	}

}
