/*
 * Opens a dump and builds its contexts: one per Java runtime, one per process that has no runtime,
 * and one per address space that has no process. A core that DDR reads instead becomes a single
 * DDRContext. Each context gets five built-in commands and its plugins before it is registered in
 * both the ordered list and the ContextManager. Command lines go through run(), which collects
 * output in a legacy OutputBuilder. The text then goes to the output channels and, for client
 * jobs, to the listener. The current context starts as the first one and moves with each client
 * execute or context command.
 */
package com.ibm.java.diagnostics.idde.system;

import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageAddressSpace;
import com.ibm.dtfj.image.ImageFactory;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;
import com.ibm.java.diagnostics.idde.system.commands.CloseCommand;
import com.ibm.java.diagnostics.idde.system.commands.ContextCommand;
import com.ibm.java.diagnostics.idde.system.commands.HelpCommand;
import com.ibm.java.diagnostics.idde.system.commands.InfoCommand;
import com.ibm.java.diagnostics.idde.system.commands.PluginsCommand;
import com.ibm.java.diagnostics.idde.system.spi.ICombinedContext;
import com.ibm.java.diagnostics.idde.system.spi.IJobListener;
import com.ibm.java.diagnostics.idde.system.spi.ISession;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.CommandParser;
import com.ibm.java.diagnostics.utils.commands.ICommand;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The command engine the server runs on: reads a dump through DTFJ, makes one context per process
 * (per Java runtime where a process has several) and runs command lines in them.
 */
public class Session implements ISession {

	/** Class name of the DTFJ image factory used to read dumps. */
	public static final String IMAGE_FACTORY = "com.ibm.dtfj.image.j9.ImageFactory";

	/** Start of the text printed for a command no context knows. */
	public static final String UNRECOGNISED = "Unrecognised command: ";

	private final ContextManager contextManager = new ContextManager();
	private final OutputManager outputManager = new OutputManager();
	private final List<CombinedContext> contexts = new ArrayList<CombinedContext>();
	private Image image;
	private ICombinedContext current = null;

	private Session(File dump) throws IOException {
		// A DDR core never goes through DTFJ, so image stays null and closeImage later reports
		// that dump as already closed.
		if (DDRContext.isCore(dump)) {
			addContext(new DDRContext(this, "0", dump));
			current = contexts.get(0);
			return;
		}
		try {
			// The factory is loaded by name. An IOException from getImage is rethrown as it is,
			// and any other failure is wrapped in an IOException that names the factory class.
			ImageFactory factory = (ImageFactory) Class.forName(IMAGE_FACTORY).getDeclaredConstructor().newInstance();
			image = factory.getImage(dump);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("No DTFJ image factory " + IMAGE_FACTORY, e);
		}
		for (Iterator<?> spaces = image.getAddressSpaces(); spaces.hasNext();) {
			Object space = spaces.next();
			// Entries of any other type are skipped at each of the three levels, so they add no
			// context.
			if (!(space instanceof ImageAddressSpace)) {
				continue;
			}
			ImageAddressSpace addressSpace = (ImageAddressSpace) space;
			boolean hasProcess = false;
			for (Iterator<?> processes = addressSpace.getProcesses(); processes.hasNext();) {
				Object next = processes.next();
				if (!(next instanceof ImageProcess)) {
					continue;
				}
				hasProcess = true;
				ImageProcess process = (ImageProcess) next;
				boolean hasRuntime = false;
				// Each JavaRuntime gets its own context. For example, one process with two
				// runtimes yields contexts "0" and "1" that share the same space and process.
				for (Iterator<?> runtimes = process.getRuntimes(); runtimes.hasNext();) {
					Object runtime = runtimes.next();
					if (runtime instanceof JavaRuntime) {
						hasRuntime = true;
						addContext(addressSpace, process, (JavaRuntime) runtime);
					}
				}
				if (!hasRuntime) {
					addContext(addressSpace, process, null);
				}
			}
			if (!hasProcess) {
				addContext(addressSpace, null, null);
			}
		}
		// This is reached only when no entry was an ImageAddressSpace, because every such space
		// adds at least one context.
		if (contexts.isEmpty()) {
			throw new IOException("The dump " + dump + " holds no address space");
		}
		current = contexts.get(0);
	}

	private void addContext(ImageAddressSpace space, ImageProcess process, JavaRuntime runtime) {
		// The ID is the list size before adding, so IDs run "0", "1", … in discovery order. They
		// are unique within the session, and getContext(id) looks them up.
		addContext(new CombinedContext(this, String.valueOf(contexts.size()), image, space, process, runtime));
	}

	private void addContext(CombinedContext context) {
		// Each context gets fresh instances. PluginsCommand, CloseCommand and ContextCommand keep
		// this session so they can act on it rather than on the single context.
		for (ICommand command : new ICommand[] { new HelpCommand(), new InfoCommand(), new PluginsCommand(this), new CloseCommand(this),
				new ContextCommand(this) }) {
			context.addGlobalCommand(command);
		}
		// Plugins are loaded before the context becomes visible through contexts or the
		// ContextManager.
		context.refresh();
		contexts.add(context);
		contextManager.add(context.getSource(), context);
	}

	/**
	 * Opens a session on the dump at the given path.
	 * 
	 * @throws IOException if the dump cannot be read
	 */
	public static ISession getInstance(String path) throws IOException {
		return new Session(new File(path));
	}

	public void execute(String line, Format format) {
		// Only the text is used here. The failure that run records is dropped, unlike in the
		// listener variant below.
		outputManager.print(run(current, line, format).output);
	}

	public void execute(String contextID, String line, IJobListener listener, Format format) {
		ICombinedContext context = contextManager.getContext(contextID);
		// For an unknown ID, the error goes to the channels, and the listener still gets a
		// finished call with a builder holding the message plus a CommandException.
		if (context == null) {
			String message = "No context " + contextID;
			outputManager.error(message, null);
			OutputBuilder builder = new OutputBuilder(format);
			builder.setToLegacy();
			builder.getLegacyStream().println(message);
			listener.finished(builder, new CommandException(message));
			return;
		}
		// The context becomes current before the command runs, so it stays current even if the
		// command fails.
		current = context;
		Result result = run(context, line, format);
		outputManager.print(result.output);
		listener.finished(result.builder, result.failure);
	}

	/**
	 * Commands run to completion when executed, so there is nothing left to stop by the time a
	 * cancel arrives: the listener is told so.
	 */
	public void cancel(String contextID, String line, IJobListener listener, Format format) {
		// This only reports; the listener gets a null failure, which per IJobListener means
		// completed.
		String message = "No command '" + line + "' is running in context " + contextID;
		outputManager.print(message);
		OutputBuilder builder = new OutputBuilder(format);
		builder.setToLegacy();
		builder.getLegacyStream().println(message);
		listener.finished(builder, null);
	}

	/**
	 * This bundles run's three results: the builder the listener needs, its text for the channels,
	 * and the failure or null.
	 */
	private static class Result {
		OutputBuilder builder;
		String output;
		Exception failure;
	}

	private Result run(ICombinedContext context, String line, Format format) {
		Result result = new Result();
		result.builder = new OutputBuilder(format);
		result.builder.setToLegacy();
		PrintStream out = result.builder.getLegacyStream();
		try {
			// A failure the context records instead of throwing is read back through
			// getLastCommandException. A thrown CommandException also has its message written into
			// the output, so the client sees it.
			context.execute(new CommandParser(line), result.builder);
			result.failure = context.getLastCommandException();
		} catch (CommandException e) {
			out.println(e.getMessage());
			result.failure = e;
		}
		// The stream is flushed before the builder is turned into text, so nothing written to the
		// legacy stream is left in a buffer.
		out.flush();
		result.output = result.builder.toString();
		return result;
	}

	public ICombinedContext getCurrentContext() {
		return current;
	}

	public void setCurrentContext(ICombinedContext context) {
		current = context;
	}

	public ContextManager getContextManager() {
		return contextManager;
	}

	public OutputManager getOutputManager() {
		return outputManager;
	}

	public void findAndSetContextWithJVM() {
		// The first context in discovery order that has a runtime wins. If none has one, current
		// is left as it was.
		for (CombinedContext context : contexts) {
			if (context.getRuntime() != null) {
				current = context;
				return;
			}
		}
	}

	/** Loads the plugins of every context again. */
	public void refreshAll() {
		for (CombinedContext context : contexts) {
			// For a DDRContext, refresh empties its native command list and loads it again.
			context.refresh();
		}
	}

	public List<? extends ICombinedContext> getContexts() {
		return contexts;
	}

	/**
	 * Closes the dump; commands can no longer read it.
	 * 
	 * @return the source of the dump closed, or null if it was closed already
	 */
	public URI closeImage() {
		// A null image means either an earlier close or a DDR session; both return null.
		if (image == null) {
			return null;
		}
		URI source = image.getSource();
		image.close();
		// Clearing the field keeps a second close from closing the image twice.
		image = null;
		return source;
	}

	/**
	 * The image is closed first, then each context, then the lookup map. Channels go last:
	 * removeAllChannels closes them and empties the list, so later prints reach no one.
	 */
	public void shutdown() {
		closeImage();
		for (CombinedContext context : contexts) {
			context.close();
		}
		contextManager.clear();
		outputManager.removeAllChannels();
	}

}
