package com.ibm.java.diagnostics.utils.plugins;

import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.lang.reflect.Constructor;
import java.net.URL;

/**
 * A plugin found by a scan: the class to create a command from. The error of the last failed
 * creation is kept for getError.
 */
public class PluginConfig {

	protected final Entry entry;
	/**
	 * Set by each failed newInstance and cleared by each successful one.
	 */
	protected Throwable t = null;

	public PluginConfig(Entry entry) {
		this.entry = entry;
	}

	public String getId() {
		// Throws ClassCastException if the entry's data is not a ClassInfo.
		return ((ClassInfo) entry.getData()).getClassname();
	}

	public URL getURL() {
		return entry.getURL();
	}

	public Throwable getError() {
		return t;
	}

	/**
	 * @return true if the output of the plugin's commands may be cached
	 */
	public boolean cacheOutput() {
		return false;
	}

	/**
	 * Creates the command. A public constructor taking the PluginConfig is used when the class has
	 * one, otherwise the no-argument constructor.
	 */
	public ICommand newInstance(ClassLoader loader) throws CommandException {
		String classname = ((ClassInfo) entry.getData()).getClassname();
		try {
			Class<?> clazz = loader.loadClass(classname);
			Object command;
			try {
				Constructor<?> withConfig = clazz.getConstructor(PluginConfig.class);
				command = withConfig.newInstance(this);
			} catch (NoSuchMethodException e) {
				command = clazz.getConstructor().newInstance();
			}
			t = null;
			return (ICommand) command;
		} catch (Throwable e) {
			t = e;
			throw new CommandException("Could not create command " + classname, e);
		}
	}

	public String toString() {
		return getId();
	}
}
