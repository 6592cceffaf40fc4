/*
 * Splits a request path into a session id (segment 1), a context id with an optional ":"-separated
 * sub-context (segment 3), and a command built from the last segment and the argument values.
 * isRequestValid checks the path shape against the verb. Two MD5-based ids, one for the cache and
 * one for the ETag, are computed lazily from path segments and argument values. The request also
 * holds per-request state that callers set later: locale, output format, a cancel flag and an
 * async result wrapped in session and jvm containers.
 */
package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import com.ibm.java.diagnostics.core.PluginCommandUtils;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.OutputBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SessionRequest extends Request {
	
	private String sessionid = null;
	/**
	 * Stays "0" when the path has no segment at index 3; the javadoc of isRequestValid treats an
	 * id of "0" as unanchored.
	 */
	private String contextid = "0";
	/**
	 * Stays -1, with hasSubContext false, unless a number follows ':'. For example, "3:2" gives
	 * contextid "3" and subContextid 2.
	 */
	private Integer subContextid = -1;
	private boolean hasSubContext = false;
	private final String command;
	private String cacheID = null;
	private String eTag = null;
	private Locale locale = Locale.getDefault();
	private OpResult asyncResult = null;
	private boolean cancelled = false;
	private Format format = Format.TEXT;
	
	private static final String SYSTEM_REQ_ID = "IDDE_SYSTEM";
	
	private static final int INDEX_SESSIONID = 1; 
	private static final int INDEX_CONTEXTID = 3; 
	
	public SessionRequest(Verb verb, String path, Map<String,?> args, String clientID) {
		super(verb,path,args,clientID);
		sessionid = getSegment(INDEX_SESSIONID);
		
		if (segments.length > INDEX_CONTEXTID) {
			try {
				//Sub-Context id may be separated with a :
				String[] contextString = getSegment(INDEX_CONTEXTID).split(":");
				contextid = contextString[0];
				if(contextString.length > 1) {
					subContextid = Integer.parseInt(contextString[1]);
					hasSubContext = true;
				}
			} catch (Exception e) {
				// Any failure sets the context id to "". For example, "3:x" makes parseInt throw,
				// so the "3" already stored is replaced by "" and hasSubContext stays false.
				contextid = "";
			}
		}
				
		// The command is decoded only after it has been assembled, so argument values are decoded
		// together with the command name.
		command = PluginCommandUtils.decode(processCommand());
	}
	
	public SessionRequest(Verb verb, String path, Map<String,?> args, String clientID,
			Locale locale) {
		
		this(verb, path, args, clientID);
		setLocale(locale);
	}

	/**
	 * Example: the path "session/1/x/3/info" with the single argument value "a" gives "!info a".
	 * Values follow the order of the arguments, which keep the order of the query (param1, param2, ...).
	 */
	private String processCommand() {
		StringBuilder cmd = new StringBuilder();
		cmd.append("!");
		cmd.append(getSegment(getSegmentCount() - 1));
		cmd.append(" ");
		for (String key : args.keySet()) {
			cmd.append(args.get(key));
			cmd.append(" ");
		}
		// trim drops the trailing space, so with no arguments the result is just "!" and the last
		// segment.
		return cmd.toString().trim();
	}
	
	public String getSessionID() {
		return sessionid;
	}
	
	public String getContextID() {
		return contextid;
	}
	
	public Integer getSubContextID() {
		return subContextid;
	}
	
	public boolean hasSubContext() {
		return hasSubContext;
	}
	
	
	
	/**
	 * Indicates whether this is a valid request. This can still be true, but the
	 * session request will have an id of "0", which indicates that this is an
	 * unanchored command that can be sent to any JVM.
	 * 
	 * @return OpResult indicating any error, and the contents of those errors, or
	 * OpResult.OK if the request is ok
	 */
	public OpResult isRequestValid() {
		// toLowerCase lets "Session" or "SESSION" pass. An empty path fails here before any other
		// check.
		if (segments.length == 0 || !segments[0].toLowerCase().equals("session")) {
			OpResult result = new OpResult(MessageTypeServices.INVALID_COMMAND.getMessage(locale),OpResult.ResultType.ERROR_UNRECOGNISED_CMD);
			return result;
		}
		
		// A bare "session" path is valid only as a POST.
		if (segments.length == 1) {
			if (verb.equals(Verb.POST)) {
				return OpResult.OK;
			}
			OpResult result = new OpResult(MessageTypeServices.ERROR_COMMAND_NOPOST.getMessage(locale),OpResult.ResultType.ERROR_INVALID_ARG);
			return result;
		}
		
		if (sessionid == null) {
			return new OpResult(MessageTypeServices.ERROR_COMMAND_NOSESSION.getMessage(locale),OpResult.ResultType.ERROR_INVALID_ARG);
		}
		
		// "session/<id>" alone is valid for DELETE. Any other verb falls through to the context
		// check.
		if (segments.length < 3) {
			if (verb.equals(Verb.DELETE)) {
				return OpResult.OK;
			}
		}
		
		if (contextid == null) {
			return new OpResult(MessageTypeServices.ERROR_COMMAND_NOSESSION.getMessage(locale),OpResult.ResultType.ERROR_INVALID_ARG);
		}
		
		return OpResult.OK;
	}
	
	/**
	 * Returns the command without its leading '!'.
	 * 
	 * @return String the raw command contents
	 */
	public String getRawCommand() {
		if(command.startsWith("!")) {
			return command.substring(1);
		}
		return command;
	}
	
	public String getCommand() {
		return command;
	}
	
	public String getCacheID() {
		if (cacheID == null)
			configureCacheIDs();
		
		return cacheID;
	}
	
	public String getETag() {
		if (eTag == null)
			configureCacheIDs();
		
		return eTag;
	}

	/**
	 * Both ids are filled together, so the first call to either getter also sets the other.
	 */
	private void configureCacheIDs() {
		cacheID = getPathHash(2,4);
		// The ETag hashes segments from index 4 to the end. With four or fewer segments it hashes
		// only the argument values.
		eTag = getPathHash(4,segments.length);
	}
	
	private String getPathHash(int start, int end) {
		try {
			MessageDigest digest;
			digest = java.security.MessageDigest.getInstance("MD5");

			// The extra bound keeps the fixed end of 4 inside the array when the path is shorter.
			for (int i = start; i < end && i < segments.length; i++) {
				digest.update(segments[i].getBytes());
			}
			
			Set<String> keys = getArgs().keySet();
			for (String key : keys) {
				digest.update(((String) getArgs().get(key)).getBytes());
			}
			
			byte[] md5 = digest.digest();
			StringBuffer id = new StringBuffer(md5.length * 2);
			// Each byte adds one hex digit taken from its low four bits, so the 16-byte MD5 gives
			// a 16-character id.
			for (byte b : md5) {
				id.append(Long.toHexString(0xf & b));
			}
			return id.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, so the getters declare no exceptions.
			throw new IllegalArgumentException(e);
		}
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Creates a request flagged as coming from the system.
	 * @param command the command to run
	 * @param args the command arguments
	 * @return the system request
	 */
	
	public static SessionRequest SYSTEM_REQUEST(String command, String ... args) {
		// For command "info", the path is "session/-1/-1/info". SYSTEM_REQ_ID as clientID is what
		// isSystemRequest tests for.
		String path = new StringBuilder("session/").append("-1/-1/").append(command).toString();
	
		Map<String,String> mapargs = new HashMap<String,String>();
		if (args != null) {
			int count = 0;
			for (String arg : args) {
				// Arguments are keyed p0, p1, ... in array order. A null array leaves the map
				// empty, so the command is "!" and the last segment.
				mapargs.put(new StringBuilder("p").append(count++).toString(), arg);
			}
		}
	
		return new SessionRequest(Request.Verb.GET,path,mapargs,SYSTEM_REQ_ID);
	}
	
	public boolean isSystemRequest() {
		return clientID.equals(SYSTEM_REQ_ID);
	}

	public boolean hasAsyncResult() {
		if (asyncResult != null)
			return true;
		
		return false;
	}

	public void setAsyncResult(OpResult result) {
		// The new builder keeps the format of the result's builder and nests its output inside
		// session and jvm containers that carry this request's ids.
		OutputBuilder resbuilder = result.getBuilder();
		OutputBuilder builder = new OutputBuilder(resbuilder.getFormat());
		builder.startContainer("session");
		builder.addAttribute("id", sessionid);
		builder.startContainer("jvm");
		builder.addAttribute("id", contextid);
		builder.merge(resbuilder);
		builder.endContainer("jvm");
		builder.endContainer("session");
		
		asyncResult = new OpResult(builder,OpResult.ResultType.OK_WITHDATA);
		// Copies the original result value so it is not lost when the builder is replaced.
		asyncResult.setResult(result.getResult());
	}
	
	public OpResult getAsyncResult() {
		return asyncResult;
	}
	
	public boolean equals(Object o) {
		
		if(super.equals(o)) {
			if(o instanceof SessionRequest) {
				// Beyond super.equals, both clientID and output format must match, so a TEXT
				// request differs from the same request in another format.
				if(this.clientID.equals(((SessionRequest)o).clientID) && this.format.equals(((SessionRequest)o).format)) {
					return (true);
				}
				else {
					return(false);
				}
			}
			else {
				return(false);
			}
		}
		else {
			return (false);
		}
		
	}
	
	public boolean equalsIgnoreVerb(Object o) {
		//String verb aside, check to see if two SessionRequests are the same
		if(o != null) {
			if(o instanceof SessionRequest) {
				SessionRequest compareTo = (SessionRequest)o;
				// Compares only clientID, path and args, so verb and format are ignored.
				if(this.clientID.equals(compareTo.clientID) && this.path.equals(compareTo.path) 
						&& this.args.equals(compareTo.args)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
		
	}
	
	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public void setFormat(Format format) {
		this.format = format;
	}
	
	public Format getFormat() {
		return(this.format);
	}
}
