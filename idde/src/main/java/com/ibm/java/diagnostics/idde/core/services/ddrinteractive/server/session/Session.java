package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.dtfj.utils.file.FileManager;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.PluginUtilsURL;
import com.ibm.java.diagnostics.core.cache.CacheManager;
import com.ibm.java.diagnostics.core.cache.ICacheInstance;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.server.ServiceLocator;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a session for running dtfj commands on a page or javacore
 *
 */
public class Session {

	private final static String ADAPTER_CLASS = "com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.adapters.JdmpViewCommandAdapter";
	protected final static String COMMANDS_PACKAGE = "com.ibm.java.diagnostics.idde.commands";
	protected final static String VIEW_PACKAGE = "com.ibm.java.diagnostics.idde.view";

	private ISessionAdapter adapter = null;
	
	/**
	 * Session identifier - must be unique 
	 */
	private final String sessionID; 
	
	/**
	 * core dump to run the commands against
	 */
	private File artifact;
	
	/**
	 * Clients that this session can be used from
	 */
	private final Set<String> clients = new HashSet<String>();
	
	private String cacheID = null;
	
	private ICacheInstance cache = null;
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	private boolean adapterPerformanceCheck = false; //set once an adapter has been created. Only used for debug logging.
	
	/*
	 * Constructs a session with only one client ID
	 */
	public Session(String id, SessionRequest req) throws SessionInitialisationException {
		sessionID 	= id;
		if(req.getArg("artifact") == null){
			OpResult result = new OpResult(MessageTypeServices.ERROR_MISSING_PARAM.getMessage(req.getLocale(),"artifact"), OpResult.ResultType.ERROR_MISSING_ARG);
			throw new SessionInitialisationException(result);
		} else {
			//try treating it as a uri
			try {
				String argArtifact = req.getArg("artifact");
				URL url = new URL(argArtifact);
				// Only file URLs are accepted. The exception thrown here is rethrown below, so
				// other protocols are rejected rather than retried as plain names.
				if(!url.getProtocol().equals("file")){
					OpResult result = new OpResult(MessageTypeServices.ERROR_INVALID_PROTOCOL.getMessage(req.getLocale(),"artifact",url.getProtocol()),OpResult.ResultType.ERROR_INVALID_ARG);
					throw new SessionInitialisationException(result);
				}
				//get the uri path and turn it into a locatable file. 
				String name = url.getPath();
				// A Windows drive path arrives as "/C:/dumps/core.dmp" and becomes
				// "C:\dumps\core.dmp". A path shorter than three characters throws here and falls
				// back to the raw argument.
				if(name.charAt(0) == '/' && name.charAt(2) == ':'){
					name=name.substring(1).replace('/', '\\');
				}
				artifact = new File(name);
				// Percent escapes are decoded, e.g. "core%20a.dmp" becomes "core a.dmp".
				artifact = new File(URLDecoder.decode(name,"UTF-8"));
			} catch (SessionInitialisationException e) {
				throw e;
			} catch (Exception e) {
				//that didn't work - treat it as a normal named file.
				artifact = new File(req.getArg("artifact"));
			}

			// Validation runs whichever way the artifact was resolved.
			validateArtifact(req);
		}
		configureCache(req);
		// The creating client is added only after validation and cache setup have succeeded.
		clients.add(req.getClientID());
	}

	private void configureCache(SessionRequest req) throws SessionInitialisationException {
		try {
			// The cache ID comes from the artifact's URI, so it depends on the file and not on the
			// session ID.
			cacheID = PluginUtilsURL.getHash(getArtifact().toURI());
			cache = CacheManager.getCache("com.ibm.java.diagnostics.idde.core.cache.rest.call");
		} catch (Exception e) {
			OpResult result = new OpResult(MessageTypeServices.ERROR_CACHE_CREATE_ID.getMessage(req.getLocale()),e);
			throw new SessionInitialisationException(result);
		}
		
	}

	private void validateArtifact(SessionRequest req) throws SessionInitialisationException {
		if (!artifact.exists()){
			OpResult result = new OpResult(MessageTypeServices.ERROR_ARTIFACT_NOTEXIST.getMessage(req.getLocale(),artifact.getName(),artifact.getAbsolutePath()), OpResult.ResultType.ERROR_INVALID_ARG);
			throw new SessionInitialisationException(result);
		}
		try {
			FileManager manager = FileManager.getManager(artifact);
			//throws IOException if the files are not recognised
			manager.getImageSources();

		} catch (IOException e) {
			//only a missing image source makes the artifact unusable
			if (e.getMessage() != null && e.getMessage().startsWith("No Image sources were found")){
				OpResult result = new OpResult(MessageTypeServices.ERROR_ARTIFACT_NOTRECOGNISED.getMessage(req.getLocale(),artifact.getName()), OpResult.ResultType.ERROR_UNRECOGNISED_FILE);
				throw new SessionInitialisationException(result);				
			}		
		}
	}
	
	public String getSessionID() {
		return sessionID;
	}

	public File getArtifact() {
		return artifact;
	}

	public String getCacheID() {
		return cacheID;
	}
	
	/**
	 * Synchronized so at most one adapter is built per session. The caller always receives the
	 * adapter with its lock acquired.
	 */
	public synchronized ISessionAdapter getAdapter() throws IOException {
		if (adapter == null) {
			if (adapterPerformanceCheck){
				logger.log(Level.FINE,"This adapter has been acquired and closed before");
			}
			ServiceLocator<ISessionAdapter> locator = new ServiceLocator<ISessionAdapter>();
			adapter = locator.getInstance(ADAPTER_CLASS);
			if (adapter == null){
				throw new IOException(MessageTypeServices.ERROR_SESSION_CREATE.getMessage());
			}
			// The lock is taken before init. If init or setCache fails, the lock is released and
			// the field cleared, so the next call starts over.
			adapter.acquireAdapterLock();
			try {
				adapter.init(sessionID, artifact);
				adapter.setCache(cache, cacheID);
			} catch (IOException e) {
				adapter.releaseAdapterLock();
				adapter = null;
				throw e;
			}
			adapterPerformanceCheck = true;
		} else {
			//just make sure it hasn't been closed for some reason
			//try and acquire access for 1 sec
			adapter.acquireAdapterLock(1, TimeUnit.SECONDS);
		}
		return adapter; 
		
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null){
			return false;
		}
		if (obj instanceof Session) {
			Session compareTo = (Session) obj;
			if (!sessionID.equals(compareTo.sessionID)) {
				return false;
			} else if (!artifact.equals(compareTo.artifact)) {
				return false;
			}
			return true;
		} else if (obj instanceof SessionRequest) {
			SessionRequest compareTo = (SessionRequest) obj;
			//If it is a POST - it is a check for existing sessions
			if (compareTo.getVerb().equals(Request.Verb.POST) && compareTo.getArg("artifact") != null){
				try {
					String tempURI = compareTo.getArg("artifact");
					//might be an ID, so strip it out 
					if (tempURI.contains("#")){
						// A trailing "#id" is dropped, e.g. "file:/d/core.dmp#abc" becomes
						// "file:/d/core.dmp".
						tempURI = tempURI.substring(0, tempURI.indexOf("#"));
					}
					URI uri = new URI(tempURI);
					try {
						File file = new File(uri);
						return artifact.equals(file);
					} catch (IllegalArgumentException e){
						//was a uri, but didn't conform to something java could handle (e.g a mountpoint)
						File file = new File(compareTo.getArg("artifact"));
						return artifact.equals(file);
					}

				} catch (URISyntaxException e){
					//wasn't a URI
					File file = new File(compareTo.getArg("artifact"));
					return artifact.equals(file);
				} 
			}
			// Other requests must name this session and come from one of its clients.
			if (!sessionID.equals(compareTo.getSessionID())) {
				return false;
			}
			//must check the client ID as well for PUT / GET etc
			else if (!clients.contains(compareTo.getClientID())) {
				return false;
			}
			return true;
		} else if (obj instanceof File) {
			File compareTo = (File) obj;
			return artifact.equals(compareTo);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Only the artifact is hashed. Sessions that are equal to each other always have equal
		// artifacts.
		return artifact.hashCode();
	}
	
	/**
	 * Sets the currently executing client ID for the session 
	 */
	public void addClientID(String clientID) {
		// Adding an ID that is already present has no effect, since clients is a set.
		this.clients.add(clientID);
	}

	/**
	 * Remove the client from this session
	 * 
	 * @return true if the client was in this session
	 */
	public boolean removeClient(String clientID) {
		return this.clients.remove(clientID);
	}
	
	/**
	 * Removes all clients from this session
	 */
	public void removeAllClients() {
		clients.clear();
	}
	
	/**
	 * Checks if the client making this request is in the session 
	 * @param req
	 * @return boolean flag of membership
	 */
	public boolean isClientInSession(SessionRequest req){
		return clients.contains(req.getClientID());
	}
	
	/**
	 * Get the number of clients currently using the session
	 */
	public int getClientCount(){
		return clients.size();
	}

	/**
	 * The adapter is obtained through getAdapter so its lock is held while closing and releasing.
	 * Clearing the field makes the next getAdapter build a new adapter.
	 */
	public void close() {
		try {
			ISessionAdapter sessionAdapter = getAdapter();
			sessionAdapter.close();
			sessionAdapter.releaseAdapterLock();
			adapter = null;
		} catch (IOException e) {
			logger.log(Level.WARNING,e.getMessage(), e);
		} 
		
	}
	
}
