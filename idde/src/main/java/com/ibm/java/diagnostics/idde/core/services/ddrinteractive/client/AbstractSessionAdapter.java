package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Class in charge of providing generic session management capabilities
 * supported by the DDR server. It delegates downwards to a concrete instance
 * of {@link IDDRSession} and provides higher level management.
 * 
 *
 */
public abstract class AbstractSessionAdapter  implements ISessionAdapter {
	
	/**
	 * Base session adapter. Commands run only once sessionStarted() reports started_ok; otherwise
	 * the call returns OpResult.ERROR. Every call records its outcome in lastResult, failures
	 * included.
	 */
	protected static final Logger logger =  LoggerFactory.getLoggerFor(LoggerFactory.loggers.EDITORS);

	/**
	 * Session delegate. This implementation relies on 
	 * an instance of {@link IDDRSession}. 
	 */
	protected IDDRSession session;
	
	/**
	 * The result obtained from the last operation. 
	 */
	protected OpResult lastResult = null;
	
	/**
	 * The connection URL associated with this session instance.
	 * NB not all the meta data URLs returned by DDR Server are actually valid static URLs.
	 * This one definitely is.
	 */
	protected final URL connectionURL;
	
	/**
	 * The context used with all JVM commands issued against the server.
	 * Default value is 0
	 */
	protected int[] currentContext = new int[0];
	
	/**
	 * State moves from uninitialised through initialising to started_ok or started_failed. It is
	 * read and written under a lock on the current enum constant.
	 */
	protected SESSION_STATE state = SESSION_STATE.uninitialised;
	
	public enum SESSION_STATE {
		uninitialised,
		started_ok,
		started_failed,
		initialising // a transitional state
	}
	
	/**
	 * Managed collection of listeners that wish to be informed
	 * of events.
	 */
	protected final Set<SessionListener> listeners = new HashSet<SessionListener>();
	
	/**
	 * An array indicating which context indices are associated with a non-zero
	 * number of JVM objects
	 */
	protected boolean[] jvmctxlist;

	/**
	 * The Format used when DDRInteractive is executing a command
	 * if not overridden by the users preferences
	 */
	private Format format = Format.TEXT;
	
	/**
	 * Set the format used by the current DDRInteractive Session
	 * @param format
	 */
	public void setFormat(Format format) {
		this.format = format;
		if(session != null) 
			session.setFormat(format);
	}
	
	/**
	 * Get the format used by the current DDRInteractive Session
	 * @return format
	 */
	public Format getFormat() {
		// Delegates to the session, or returns the stored format if no session exists yet.
		if(session == null)
			return format;
		return session.getFormat();
	}
	
	public SESSION_STATE getState() {
		synchronized(state) {
			return state;
		}
	}
	
	/**
	 * Set the session state and reapply the session format
	 * @param state
	 */
	protected void setState(SESSION_STATE state) {
		// The lock is taken on the old state constant. Enum constants are shared across every
		// instance, so the lock is global per constant, and a thread holding the new value locks a
		// different object.
		synchronized(this.state) {
			this.state = state;
		}
		
		// Pushes the stored format again, so a format set before the session existed takes effect
		// once the state changes.
		if(session != null)
			session.setFormat(format);
	}
	
	
	/**
	 * Responsible for starting a session. The base classes simply ensures
	 * a server has been started.
	 * @return
	 */
	protected boolean sessionStarted() {
		// While initialising, this returns false at once rather than starting again. Both
		// uninitialised and started_failed trigger a fresh startSession attempt on every command.
		switch(getState()) {
		case started_ok:
			return true;
		case initialising:
			return false;
		default:
			startSession();
			if(getState() == SESSION_STATE.started_ok)
				return true;
			else
				return false;
			}
	}

	public boolean isReadyToUse() {
		if(getState() == SESSION_STATE.started_ok) 
			return true;
		else
			return false;
	}

	/**
	 * The standard constructor needs a connection URL.
	 * @param sessionURL
	 */
	public AbstractSessionAdapter(URL sessionURL) {
		super();
		this.connectionURL = sessionURL;
	}
	
	
	abstract public void startSession();
	
	
	/**
	 * Get the data structures associated with the current JVM.
	 * @return
	 */
	public OpResult getStructures() {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			
			res = session.execute(getCurrentJVMContext()+"/blob");
		}
		
		lastResult = res;
		
		return res;
	}
	
	public OpResult getCommands() {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			res = session.execute(getCurrentJVMContext()+"/ext");
		}
		lastResult = res;
		return res;
	}
	
	public OpResult getDTFJCommands() {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			res = session.execute(getCurrentJVMContext()+"/dtfj");
		}
		lastResult = res;
		return res;
	}
	
	/**
	 * Returns the last result whether or not it succeeded, including the ERROR from a session that
	 * was never started.
	 */
	public OpResult getLastSuccessfulResult() {
		return lastResult;
	}
	
	public OpResult execute(String relativepath) {
		return execute(Request.Verb.GET, relativepath);
	}
	
	public OpResult execute(Request.Verb verb, String relativepath) {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			res = session.execute(verb, relativepath);
		}
		lastResult = res;
		return res;
	}
	
	
	public OpResult executeInCurrentContext(String relativepath) {
		return executeInCurrentContext(Request.Verb.GET, relativepath);
	}
	
	public OpResult executeInCurrentContext(Request.Verb verb, String relativepath) {
		return executeInContext(verb, relativepath, getCurrentContextString());
	}
	
	public OpResult executeInContext(String relativepath, int[] contextToUse) {
		return executeInContext(Request.Verb.GET, relativepath,contextToUse);
	}

	public OpResult executeInContext(Request.Verb verb, String relativepath, int[] contextToUse) {
		// Elements are used up to the first negative one. For example, {2,5} gives "2:5", while {2,-1} or
		// {2} gives "2". An empty array throws ArrayIndexOutOfBoundsException.
		StringBuilder sb = new StringBuilder(Integer.toString(contextToUse[0]));
		for(int i=1;i<contextToUse.length && contextToUse[i] > -1;i++) {
			sb.append(":");
			sb.append(Integer.toString(contextToUse[i]));
		}
		return executeInContext(verb, relativepath, sb.toString());
	}
	
	public OpResult executeInContext(String relativepath, String contextToUse) {
		return executeInContext(Request.Verb.GET, relativepath, contextToUse);
	}
	
	/**
	 * A leading slash is added when missing, so "classes" and "/classes" both become
	 * "jvm/<ctx>/classes". An empty path throws StringIndexOutOfBoundsException.
	 */
	public OpResult executeInContext(Request.Verb verb, String relativepath, String contextToUse) {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			if(relativepath.charAt(0) != '/') {
				relativepath = "/" + relativepath;
			}
			// Routes through this.execute rather than session.execute, so sessionStarted runs a
			// second time and lastResult is overwritten twice.
			res = execute(verb, getJVMContext(contextToUse)+relativepath);
		}
		lastResult = res;
		return res;
	}
	
	private String getJVMContext(String contextToUse) {
		StringBuilder sb = new StringBuilder("jvm/");
		sb.append(contextToUse);
		return sb.toString();
	}

	protected String getCurrentJVMContext() {
		return getJVMContext(getCurrentContextString());
	}

	/**
	 * Stores the caller's array without copying it, so later changes to that array alter the
	 * context.
	 */
	public void setCurrentContext(int[] id) { 
		currentContext = id; 
	}

	public int[] getCurrentContext() {
		return currentContext; 
	}
	
	/**
	 * Get the current JVM context.
	 * @return The current JVM context as a colon-seperated string  
	 */
	public String getCurrentContextString() {
		// Unlike executeInContext(int[]), this keeps every element up to the first -1. For
		// example, {1,3,-1,4} gives "1:3", and an empty context maps to "0".
		if(currentContext.length == 0) {
			return "0";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(Integer.toString(currentContext[0]));
		for(int i=1;i<currentContext.length;i++) {
			int id = currentContext[i];
			if(id == -1) 
				break;
			sb.append(":");
			sb.append(Integer.toString(id));
		}

		return sb.toString();
	}

	public int getNumPossibleContextElements() {
		return currentContext.length;
	}
	
	public OpResult getContextList() {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			res = session.execute("ctx");
		}
		lastResult = res;
		return res;
	}
	
	public OpResult getClasses() {
		OpResult res = OpResult.ERROR;
		if(sessionStarted()) {
			res = session.execute(getCurrentJVMContext()+"/classes");
		}
		lastResult = res;
		return res;
	}


	/*
	 * omit from javadoc (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Two adapters are equal when they share the same connection URL.
		if(this == obj)
			return true;
		if(!(obj instanceof AbstractSessionAdapter) || connectionURL == null)
			return false;
		return connectionURL.equals(((AbstractSessionAdapter) obj).connectionURL);
	}

	/*
	 * omit from javadoc (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if(connectionURL == null) {
			return super.hashCode();
		}
		else {
			return connectionURL.hashCode();
		}
	}
	
	/*
	 * omit from javadoc (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return MessageTypeServices.SESSION_TOSTRING.getMessage(connectionURL.toString());
	}

	public void addListener(SessionListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SessionListener listener) {
		listeners.remove(listener);
	}

	public void close() {
		if(session != null) {
			session.close(connectionURL);
		}
	}
	
	/**
	 * Each id must be in the range [0, size). Any other id throws ArrayIndexOutOfBoundsException.
	 * Ids that are not listed stay false.
	 */
	public void setJVMContextList(int size, int... ids)
	{
		jvmctxlist = new boolean[size];
		for(int id : ids) {
			jvmctxlist[id] = true;
		}
	}

	public void setContextListSize(int size)
	{
		jvmctxlist = new boolean[size];
	}
	

	public int getContextListSize()
	{
		return jvmctxlist == null ? 0 : jvmctxlist.length;
	}

	/**
	 * Requires setJVMContextList or setContextListSize to have run first. Otherwise jvmctxlist is
	 * null.
	 */
	public void setJVMContext(int index, boolean val)
	{
		jvmctxlist[index] = val;
	}
	
	/**
	 * Only the top-level context id is checked. It must be below the list size, or the lookup
	 * throws.
	 */
	public boolean hasCurrentContextGotJVM() {
		if(jvmctxlist == null || jvmctxlist.length == 0 || currentContext.length == 0)
			return false;
		
		int topContext = currentContext[0];
		return jvmctxlist[topContext];
	}	
}
