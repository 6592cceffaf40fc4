package com.ibm.java.diagnostics.idde.system;

import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageSection;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.plugins.DTFJPluginManager;
import com.ibm.dtfj.plugins.IDTFJContext;
import com.ibm.j9ddr.plugins.INativeContext;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.idde.system.spi.ICombinedContext;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.ISubContext;
import com.ibm.java.diagnostics.utils.SubContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.CommandParser;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;
import com.ibm.java.diagnostics.utils.plugins.PluginLoader;
import com.ibm.java.diagnostics.utils.plugins.PluginManager;
import com.ibm.java.diagnostics.utils.plugins.PluginManagerLocator;

import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.function.Supplier;

/**
 * One process of a dump (with its Java runtime, if any) as a command context: it is its own
 * native and DTFJ view. Its commands are the session's built-in ones plus the DTFJ plugins found
 * on the plugin search path.
 */
public class CombinedContext implements ICombinedContext, IDTFJContext, INativeContext {

	/** Version of the DTFJ API the plugins are matched against. */
	static final String DTFJ_VERSION = "1.0";

	private final Session session;
	private final Image image;
	private final ImageAddressSpace space;
	private final ImageProcess process;
	private final JavaRuntime runtime;
	private final Properties properties = new Properties();
	private final List<ICommand> globalCommands = new ArrayList<ICommand>();
	private final List<ICommand> pluginCommands = new ArrayList<ICommand>();
	/**
	 * Stays null until a plugin scan succeeds; a later failed scan keeps the previous loader.
	 */
	private PluginLoader loader = null;
	private String id;
	private IContext parent = null;
	/**
	 * lastCommand and lastException describe only the most recent execute call; each call resets
	 * or replaces both.
	 */
	private ICommand lastCommand = null;
	private Exception lastException = null;

	CombinedContext(Session session, String id, Image image, ImageAddressSpace space, ImageProcess process,
			JavaRuntime runtime) {
		this.session = session;
		this.id = id;
		this.image = image;
		this.space = space;
		this.process = process;
		this.runtime = runtime;
	}

	Session getSession() {
		return session;
	}

	public Image getImage() {
		return image;
	}

	public ImageAddressSpace getAddressSpace() {
		return space;
	}

	public ImageProcess getProcess() {
		return process;
	}

	public JavaRuntime getRuntime() {
		return runtime;
	}

	/**
	 * Entries of the address space that are not an ImageSection are skipped.
	 */
	public List<ImageSection> getMemorySections() {
		List<ImageSection> sections = new ArrayList<ImageSection>();
		for (Iterator<?> it = space.getImageSections(); it.hasNext();) {
			Object next = it.next();
			if (next instanceof ImageSection) {
				sections.add((ImageSection) next);
			}
		}
		return sections;
	}

	public boolean isDDRAvailable() {
		return false;
	}

	/**
	 * A list holding this context if it is of the given type, else an empty list.
	 */
	public <T> List<T> getContexts(Class<T> type) {
		if (type.isInstance(this)) {
			return Collections.singletonList(type.cast(this));
		}
		return Collections.emptyList();
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isCommandRecognised(String command) {
		return getCommand(command) != null;
	}

	/**
	 * @param command a command name, or a command line whose first word is the name
	 */
	public ICommand getCommand(String command) {
		// Only the first word is matched, so "info class" looks up "info"; a blank line gives an
		// empty name.
		String name = command.trim().split("\\s+")[0];
		// Global commands come first in getCommands, so on a shared name a built-in command wins
		// over a plugin one.
		for (ICommand candidate : getCommands()) {
			if (candidate.recognises(name, this)) {
				return candidate;
			}
		}
		return null;
	}

	public void execute(String command, String[] args, PrintStream out) {
		execute(new CommandParser(command, args), out);
	}

	public void execute(String cmdName, PrintStream out) {
		try {
			// A CommandException from parsing the line is recorded as the last exception and
			// printed, not thrown.
			execute(new CommandParser(cmdName), out);
		} catch (CommandException e) {
			lastException = e;
			out.println(e.getMessage());
		}
	}

	public void execute(CommandParser parser, PrintStream out) {
		// Cleared first so that a successful run leaves no failure from an earlier command.
		lastException = null;
		ICommand command = getCommand(parser.getCommand());
		lastCommand = command;
		if (command == null) {
			// An unknown command is not thrown: it is printed and kept as the last exception, and
			// lastCommand is null.
			lastException = new CommandException(Session.UNRECOGNISED + parser.getCommand());
			out.println(lastException.getMessage());
			return;
		}
		try {
			command.run(parser.getCommand(), parser.getArguments(), this, out);
		} catch (Exception e) {
			lastException = e;
			out.println(e.getMessage());
		}
	}

	public void execute(String command, String[] args, OutputBuilder out) {
		execute(new CommandParser(command, args), out);
	}

	public void execute(String cmdName, OutputBuilder out) {
		execute(cmdName, legacyStream(out));
	}

	public void execute(CommandParser parser, OutputBuilder out) {
		execute(parser, legacyStream(out));
	}

	private static PrintStream legacyStream(OutputBuilder out) {
		// Every OutputBuilder variant writes through the builder's legacy stream, switching the
		// builder to legacy first if needed.
		if (!out.isLegacy()) {
			out.setToLegacy();
		}
		return out.getLegacyStream();
	}

	public PluginLoader getPluginClassloader() {
		return loader;
	}

	/**
	 * Loads the DTFJ plugins again from the plugin search path; a plugin that cannot be created is
	 * left out (its config keeps the error).
	 */
	public synchronized void refresh() {
		// Cleared before the scan, so if the scan fails the context is left without plugin
		// commands.
		pluginCommands.clear();
		DTFJPluginManager dtfj = new DTFJPluginManager(PluginManagerLocator.getManager());
		// The supplier defers getPlugins until loadPlugins has rescanned the search path.
		PluginLoader scanned = loadPlugins(() -> dtfj.getPlugins(DTFJ_VERSION, true, runtime != null), pluginCommands);
		if (scanned != null) {
			loader = scanned;
		}
	}

	/**
	 * Scans the plugin search path again (the listener that picks the plugins is added before) and
	 * adds a command to commands for each plugin found; a plugin that cannot be created is left
	 * out (its config keeps the error).
	 * 
	 * @return the loader of the plugins, or null if the scan failed
	 */
	PluginLoader loadPlugins(Supplier<? extends Collection<PluginConfig>> found, List<ICommand> commands) {
		PluginManager manager = PluginManagerLocator.getManager();
		// The search path is refreshed before the scan so the scan sees plugins added since the
		// last one.
		manager.refreshSearchPath();
		try {
			manager.scanForClassFiles();
		} catch (CommandException e) {
			session.getOutputManager().error(e.getMessage(), e);
			return null;
		}
		PluginLoader plugins = new PluginLoader(manager.getClasspath(), CombinedContext.class.getClassLoader());
		// found is read only here, after the scan, so a listener filled during the scan is
		// complete by now.
		for (PluginConfig config : found.get()) {
			try {
				commands.add(config.newInstance(plugins));
			} catch (CommandException e) {
				session.getOutputManager().error(e.getMessage(), e);
			}
		}
		return plugins;
	}

	public synchronized List<ICommand> getCommands() {
		// A fresh list on each call: callers may change it without touching this context's
		// commands.
		List<ICommand> commands = new ArrayList<ICommand>(globalCommands);
		commands.addAll(pluginCommands);
		return commands;
	}

	public ICommand getLastExecutedCommand() {
		return lastCommand;
	}

	public Exception getLastCommandException() {
		return lastException;
	}

	public URI getSource() {
		return image.getSource();
	}

	public void addGlobalCommand(ICommand command) {
		globalCommands.add(command);
	}

	public void close() {
		pluginCommands.clear();
	}

	public String toString(boolean fullDetail) {
		StringBuilder text = new StringBuilder("Context ").append(id).append(": ").append(getContextInfo());
		if (fullDetail) {
			text.append(" (").append(getSource()).append(')');
		}
		return text.toString();
	}

	@Deprecated
	public String toXML(String tabs, String LINE_SEPARATOR) {
		OutputBuilder builder = new OutputBuilder();
		toString(builder, null, null);
		return tabs + builder.toXML() + LINE_SEPARATOR;
	}

	/**
	 * Writes the context as {@code <ctx id asid process><jvm><id/><version/></jvm></ctx>} (the jvm
	 * id is the context's); the process and jvm parts only where the context has them. Header,
	 * params and footer other than the first are not used.
	 */
	public void toString(OutputBuilder header, OutputBuilder params, OutputBuilder footer) {
		header.startContainer("ctx");
		header.addAttribute("id", id);
		header.addAttribute("asid", addressSpaceID());
		// processID is null without a process, and the attribute is then left out.
		if (processID() != null) {
			header.addAttribute("process", processID());
		}
		if (runtime != null) {
			header.startContainer("jvm");
			header.startContainer("id");
			header.addData(id);
			header.endContainer("id");
			header.startContainer("version");
			header.addData(runtimeVersion());
			header.endContainer("version");
			header.endContainer("jvm");
		}
		header.endContainer("ctx");
	}

	public List<? extends SubContext> getSubContexts() {
		return Collections.emptyList();
	}

	public ISubContext getSelectedSubContext() {
		return null;
	}

	public void setParentContext(IContext parentContext) {
		parent = parentContext;
	}

	public IContext getParentContext() {
		return parent;
	}

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getContextInfo() {
		StringBuilder info = new StringBuilder("ASID ").append(addressSpaceID());
		if (process != null) {
			info.append(" PID ").append(processID());
		}
		info.append(runtime == null ? " (no JVM)" : " JVM " + runtimeVersion());
		return info.toString();
	}

	/**
	 * Any failure reading the ID gives "unknown", so a damaged dump does not stop info or
	 * toString.
	 */
	private String addressSpaceID() {
		try {
			return getAddressSpace().getID();
		} catch (Exception e) {
			return "unknown";
		}
	}

	/** @return the ID of the context's process, or null if it has none */
	String processID() {
		if (process == null) {
			return null;
		}
		try {
			return process.getID();
		} catch (Exception e) {
			return "unknown";
		}
	}

	private String runtimeVersion() {
		try {
			return runtime.getVersion();
		} catch (Exception e) {
			return "unknown";
		}
	}
}
