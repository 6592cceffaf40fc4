/*
 * Command context: it recognises, looks up and runs commands, and keeps the last command run and
 * its exception. It also exposes properties, a plugin classloader, a source URI, sub-contexts with
 * a selected one, and a parent that may be null. Commands can be run by name with arguments, by
 * name alone, or from a parsed CommandParser, with output going to a PrintStream. IContext2 adds
 * the same three forms writing to an OutputBuilder.
 */
package com.ibm.java.diagnostics.utils;

import com.ibm.java.diagnostics.utils.commands.CommandParser;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginLoader;

import java.io.PrintStream;
import java.net.URI;
import java.util.List;
import java.util.Properties;

public interface IContext {

	public static final String SUBCONTEXT_PROPERTY_KEY = "subcontext";
	public static final String CANCEL_PROPERTY_KEY = "cancel";

	public Properties getProperties();

	public boolean isCommandRecognised(String command);

	public ICommand getCommand(String command);

	/**
	 * The execute overloads differ only in how the command arrives (name plus args, bare name, or
	 * parser); each writes its output to out.
	 */
	public void execute(String command, String[] args, PrintStream out);

	public void execute(String cmdName, PrintStream out);

	public void execute(CommandParser parser, PrintStream out);

	public PluginLoader getPluginClassloader();
	
	public void refresh();

	public List<ICommand> getCommands();
	
	public ICommand getLastExecutedCommand();

	public Exception getLastCommandException();

	public URI getSource();

	public void addGlobalCommand(ICommand command);

	public void close();
	
	public String toString(boolean fullDetail);

	/**
	 * Deprecation Warning: Please marshall the XML in a nicer way.
	 *
	 */
	@Deprecated
	public String toXML(String tabs, String LINE_SEPARATOR);

	public List<? extends SubContext> getSubContexts();
	
	public ISubContext getSelectedSubContext();
	
	/**
	 * Set the parent context.
	 * 
	 * @param parentContext
	 */
	public void setParentContext( IContext parentContext );
	
	/**
	 * @return the parent context or null
	 */
	public IContext getParentContext();

	public String getID();
	public void setID( String id );
	
	public String getContextInfo();
}
