package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.server.RESTManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionConfig;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.IRESTProcessor;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.SessionManager;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session.SessionRequest;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

/**
 * 
 * Implementation of the IDDRSession interface and the IDDRSessionConfig interface, using the server on the local machine.
 *
 */
public class LocalFileAdapter extends AbstractClientAdapter implements IDDRSession, IDDRSessionConfig {
	
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	/** Empty argument map used for requests without arguments. */
	private static final Map<String, String[]> EMPTY_ARGS = new HashMap<String, String[]>();
	/** The manager. */
	private final IRESTProcessor mgr;
	/** The url - only the file:// protocol is supported. */
	private URL url;
	/** The session id. */
	private String sessionID = null;
	/** The client id. */
	private final String clientID;

	private Format format = Format.TEXT;
	
	public void setFormat(Format format) {
		this.format = format;
	}
	public Format getFormat() {
		return format;
	}
	/**
	 * Constructor for this adapter.
	 * @param url the url - only the file:// protocol is supported.
	 * @param clientID the client id.
	 */
	public LocalFileAdapter(URL url, String clientID) {
		this.clientID = clientID;
		mgr = new RESTManager();
		// Session pooling is switched on globally on SessionManager whenever an adapter is built,
		// not only for this instance.
		SessionManager.setPoolSessions(true);
		//take a copy of the url
		try {
			// The url is rebuilt from its string form so this adapter holds its own URL object.
			this.url = new URL(url.toString());
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeServices.LFA_ERROR_URI.getMessage(), e);
			this.url = null;  //set to null so that everything will be quashed.
		}
			
	}

	/**
	 * Initialize the session.  Done with a fake "create session" request.
	 * 
	 * @return ok or the error from making the request
	 */
	private OpResult checkSessionStarted() {
		// A non-null session id means the session already exists, so no further create request is
		// sent.
		if (sessionID != null) return OpResult.OK;
		
		Map<String, String[]> args = new HashMap<String, String[]>();
		args.put("artifact", new String[] {url.toString()});
		// The artifact argument is the whole url string, so the server opens the same file the
		// adapter was built with.
		debugWrite("/session", args);
		SessionRequest req = new SessionRequest(Request.Verb.POST, "/session", args, clientID);
		OpResult result = mgr.executeREST(req);
		debugWrite(result);
		if (result.isError()) return result;
		
		Node node = null;
		try {
			node = (Node)result.xpath("//session[1]/@id", XPathConstants.NODE);
		} catch (XMLProcessingException e) {
			logger.log(Level.WARNING, MessageTypeServices.LFA_ERROR_SESSIONID.getMessage(), e);
			return new OpResult(MessageTypeServices.LFA_ERROR_SESSIONID.getMessage(), OpResult.ResultType.ERROR);
		}
		// The first session element's id attribute is kept as the session id; once set, later
		// calls skip the create request.
		sessionID = node.getNodeValue();
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#execute(java.lang.String)
	 */
	public OpResult execute(String relativePath) {
		return execute(Request.Verb.GET, relativePath);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRService#execute(java.lang.String)
	 */
	public OpResult execute(Request.Verb verb, String relativePath) {
		// A url that failed to copy in the constructor is left null, and every request is then
		// refused here before any session is created.
		if (url == null) return new OpResult(MessageTypeServices.LFA_ERROR_SESSION_VALID.getMessage(), OpResult.ResultType.ERROR);
		
		OpResult result = checkSessionStarted();
		if (result.isError()) {
			logger.log(Level.WARNING, MessageTypeServices.LFA_ERROR_SESSION_START.getMessage(result.getData()));
			return result;
		}
		// Paths must be relative: an empty path or one starting with '/' is rejected, because the
		// path is appended after "/session/<id>/".
		if ((relativePath.length() == 0) || (relativePath.charAt(0) == '/')) {
			return new OpResult(MessageTypeServices.LFA_ERROR_PATH.getMessage(), OpResult.ResultType.ERROR);
		}

		// LocalRequest splits the path into path and arguments and always reports itself valid, so
		// no request-level check is applied here.
		Request localRequest = new LocalRequest(relativePath, clientID);
		String absolutePath = String.format("/%s/%s/%s", "session", sessionID,
				localRequest.getPath());
		debugWrite(absolutePath);
		SessionRequest req = new SessionRequest(verb, absolutePath,
				localRequest.getArgs(), clientID);
		// The format set through setFormat applies only to session requests; the create and delete
		// requests do not set it.
		req.setFormat(format);
		result = mgr.executeREST(req);
		debugWrite(result);
		return result;
	}
	
	/**
	 * This call is not a server call only a local operation.
	 * 
	 * @return an ok operation id
	 */
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#close(java.net.URL)
	 */
	public OpResult close(URL url) {
		// If no session was ever started there is nothing to delete, so this returns OK without
		// contacting the manager.
		if (sessionID == null) return OpResult.OK;
		String absolutePath = String.format("/%s/%s", "session", sessionID);
		SessionRequest req = new SessionRequest(Request.Verb.DELETE, absolutePath, EMPTY_ARGS, clientID);
		return mgr.executeREST(req);
	}

	/**
	 * This call is not a server call only a local operation.
	 * 
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#closeAll(java.net.URL)
	 */
	public OpResult closeAll(URL url) {
		if (sessionID == null) return OpResult.OK;
		Map<String, String> args = new HashMap<String, String>();
		// force=true is what separates closeAll from close; both send DELETE to the same session
		// path.
		args.put("force", "true");
		String absolutePath = String.format("/%s/%s", "session", sessionID);
		SessionRequest req = new SessionRequest(Request.Verb.DELETE, absolutePath, args, clientID);
		return mgr.executeREST(req);
	}

    /** 
     * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession.rest()
     */
    public OpResult rest(String fullPath) {
        if (url == null) return new OpResult(MessageTypeServices.LFA_ERROR_SESSION_VALID.getMessage(), OpResult.ResultType.ERROR);
        
        // Unlike execute, rest needs an absolute path starting with '/', and it sends it as-is
        // without a session prefix or session start.
        if ((fullPath.length() == 0) || (fullPath.charAt(0) != '/')) {
            return new OpResult(MessageTypeServices.LFA_ERROR_PATH.getMessage(), OpResult.ResultType.ERROR);
        }
                
        Request localRequest = new LocalRequest(fullPath, clientID);
    	debugWrite(fullPath);
    	SessionRequest req = new SessionRequest(Request.Verb.GET, localRequest.getPath(), localRequest.getArgs(), clientID);
    	OpResult result = mgr.executeREST(req);
    	debugWrite(result);
    	return result;
    }


	/**
	 * Simple override to the Request class.  Just returns a valid result.
	 */
	private class LocalRequest extends Request {
		public LocalRequest(String request, String clientID) {
			super(Request.Verb.GET, request, clientID);
		}
		@Override
		public OpResult isRequestValid() {
			return OpResult.OK;
		}
	}
	public void shutdown() {
		mgr.shutdown();
	}
}
