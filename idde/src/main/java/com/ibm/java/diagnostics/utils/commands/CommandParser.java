/*
 * Builds the same three values, command, arguments and line, either by splitting a typed line or
 * by joining given parts.
 */
package com.ibm.java.diagnostics.utils.commands;

import java.util.Arrays;

/**
 * Splits a command line into the command name and its arguments, for example
 * "info class java/lang/String" gives "info" and ["class", "java/lang/String"].
 */
public class CommandParser {

	private final String originalLine;
	private final String command;
	private final String[] arguments;

	public CommandParser(String commandLine) throws CommandException {
		originalLine = commandLine;
		// Null and blank lines are both rejected. After trim, splitting on runs of whitespace
		// turns "  a   b " into command "a" and arguments ["b"].
		String line = commandLine == null ? "" : commandLine.trim();
		if (line.length() == 0) {
			throw new CommandException("No command supplied");
		}
		String[] parts = line.split("\\s+");
		command = parts[0];
		// When there is only a command, from equals length, so the arguments are an empty array
		// and never null.
		arguments = Arrays.copyOfRange(parts, 1, parts.length);
	}

	public CommandParser(String command, String[] arguments) {
		this.command = command;
		this.arguments = arguments == null ? new String[0] : arguments;
		// The rebuilt line joins the parts with single blanks, so it is in the form the first
		// constructor would split back into the same parts.
		StringBuilder line = new StringBuilder(command);
		for (String arg : this.arguments) {
			line.append(' ').append(arg);
		}
		originalLine = line.toString();
	}

	public String getCommand() {
		return command;
	}

	public String[] getArguments() {
		return arguments;
	}

	public String getOriginalLine() {
		return originalLine;
	}
}
