package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

/**
 * Client-side view of a DDR session. Command methods return an error result until the session
 * reaches started_ok.
 */
public interface ISessionAdapter {

	public AbstractSessionAdapter.SESSION_STATE getState();

	public boolean isReadyToUse();

	/**
	 * Start a DDR Session based of the state of the object.
	 * If any configuration is in place, this method shall (if necessary) apply it.
	 */
	public void startSession();

	/**
	 * Get the data structures associated with the current JVM.
	 * @return
	 */
	public OpResult getStructures();

	/**
	 * Get the <bold>extended</bold> commands associated with the current JVM.
	 * @return OpResult containing the result of getting extended commands from
	 * the DDRInteractive server
	 */
	public OpResult getCommands();

	/**
	 * Get the DTFJ commands relevant to the DDR file used in IDDE
	 * @return OpResult containing the result of getting DTFJ commands from the DDRInteractive server
	 */
	public OpResult getDTFJCommands();

	/**
	 * Despite the name, this returns the outcome of the last operation, which may be an error.
	 */
	public OpResult getLastSuccessfulResult();

	public OpResult execute(String relativepath);

	/**
	 * Builds the path as "jvm/<context>" followed by relativepath. The context is taken from
	 * getCurrentContext.
	 */
	public OpResult executeInCurrentContext(String relativepath);

	/**
	 * Execute a command in the specified context.
	 * NB As the context string is concatenated directly onto the path
	 * safety cannot be guaranteed.  
	 * @param relativepath
	 * A command to execute against the DDR Service
	 * @param context
	 * A valid context specifier 
	 * @return
	 */
	public OpResult executeInContext(String relativepath, String context);

	/**
	 * Executes a command in the specified context.
	 * @param relativepath
	 * A command to execute against the DDR Service
	 * @param context
	 * The context segments represented as an array of integers with the 
	 * top context id at index 0 and the bottom id at index length - 1.
	 * @return
	 */
	public OpResult executeInContext(String relativepath, int[] context);

	public OpResult execute(Request.Verb verb, String relativepath);

	public OpResult executeInCurrentContext(Request.Verb verb, String relativepath);

	/**
	 * Execute a command in the specified context.
	 * NB As the context string is concatenated directly onto the path
	 * safety cannot be guaranteed.  
	 * @param relativepath
	 * A command to execute against the DDR Service
	 * @param context
	 * A valid context specifier 
	 * @return
	 */
	public OpResult executeInContext(Request.Verb verb, String relativepath, String context);

	/**
	 * Executes a command in the specified context.
	 * @param relativepath
	 * A command to execute against the DDR Service
	 * @param context
	 * The context segments represented as an array of integers with the 
	 * top context id at index 0 and the bottom id at index length - 1.
	 * @return
	 */
	public OpResult executeInContext(Request.Verb verb, String relativepath, int[] context);

	/**
	 * Set the current context for the URL.
	 * @param id The context ids, with the top context id at index 0.
	 */
	public void setCurrentContext(int[] id);

	/**
	 * Get the current context.
	 * The context is represented as an array with the top context id at index 0 and the bottom id at index length - 1.
	 * @return
	 */
	public int[] getCurrentContext();

	/**
	 * Get the number of context elements currently in play.
	 * @return
	 */
	public int getNumPossibleContextElements();

	/**
	 * Lists the contexts through the "ctx" command. This is not prefixed with a JVM context.
	 */
	public OpResult getContextList();

	public OpResult getClasses();

	public void addListener(SessionListener listener);

	public void removeListener(SessionListener listener);

	/**
	 * Closes only this adapter's connection URL. If it was the last connection, the data source
	 * may be destroyed.
	 */
	public void close();

	/**
	 * Set the JVM context numbers which have a JVM
	 * @param size
	 * @param ids
	 */
	public void setJVMContextList(int size, int... ids);

	/**
	 * Set the size of the list for determining which 
	 * contexts have a JVM
	 * @param size
	 */
	public void setContextListSize(int size);

	/**
	 * Get the total number of contexts
	 * @return
	 */
	public int getContextListSize();

	/**
	 * Set the value of the particular context -
	 * whether it has or does not have a JVM object
	 * @param index
	 * @param hasjvm
	 */
	public void setJVMContext(int index, boolean hasjvm);

	/**
	 * Get whether the current context has a referenced JVM
	 * @return whether the current context has a JVM
	 */
	public boolean hasCurrentContextGotJVM();

}
