package com.ibm.java.diagnostics.utils;

import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.utils.commands.CommandParser;

/**
 * Adds overloads of IContext that write output to an OutputBuilder instead of a PrintStream.
 */
public interface IContext2 extends IContext {


	/**
	 * Executes a command, writing the output to the given builder.
	 * 
	 * @param command
	 * @param args
	 * @param out
	 */
	public void execute(String command, String[] args, OutputBuilder out);

	/**
	 * Executes a command, writing the output to the given builder.
	 * @param cmdName
	 * @param out
	 */
	public void execute(String cmdName, OutputBuilder out);

	/**
	 * Executes a parsed command, writing the output to the given builder.
	 * @param parser
	 * @param out
	 */
	public void execute(CommandParser parser, OutputBuilder out);
	
	/**
	 * Writes a string representation to the given builders.
	 * 
	 * @param header
	 * @param params
	 * @param footer
	 */
	public void toString(OutputBuilder header, OutputBuilder params, OutputBuilder footer);

}
