/*
 * Built-in help command: prints one line per command name in the current context, with the name
 * padded to 16 columns and followed by its description.
 */
package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.io.PrintStream;
import java.util.Iterator;

/**
 * help: lists the commands of the context with their descriptions.
 */
public class HelpCommand extends BuiltInCommand {

	public HelpCommand() {
		super("help", "lists the commands of this context");
	}

	public void run(String command, String[] args, IContext context, PrintStream out) {
		for (ICommand cmd : context.getCommands()) {
			// Names and descriptions are paired by position. If a command has names [a, b] but one
			// description, then b prints with an empty description.
			Iterator<String> descriptions = cmd.getCommandDescriptions().iterator();
			for (String name : cmd.getCommandNames()) {
				out.printf("%-16s %s%n", name, descriptions.hasNext() ? descriptions.next() : "");
			}
		}
	}
}
