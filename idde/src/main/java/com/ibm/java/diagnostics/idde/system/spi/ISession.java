package com.ibm.java.diagnostics.idde.system.spi;

import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.system.ContextManager;
import com.ibm.java.diagnostics.idde.system.OutputManager;

/**
 * A session on one dump: its contexts, and commands run in them.
 */
public interface ISession {

	/**
	 * Runs a command line in the current context; the output goes to the output channels.
	 */
	public void execute(String line, Format format);

	/**
	 * Runs a command line in the given context (which becomes the current one); the listener gets
	 * the output when the command has finished.
	 */
	public void execute(String contextID, String line, IJobListener listener, Format format);

	/**
	 * Takes the same context, line, listener and format as the execute call that started the
	 * command.
	 */
	public void cancel(String contextID, String line, IJobListener listener, Format format);

	/**
	 * This can change after each execute that names a context, because that context becomes
	 * current.
	 */
	public ICombinedContext getCurrentContext();

	public ContextManager getContextManager();

	public OutputManager getOutputManager();

	/**
	 * Makes the first context that has a Java runtime the current one.
	 */
	public void findAndSetContextWithJVM();

	public void shutdown();
}
