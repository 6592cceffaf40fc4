package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.client;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.security.ssl.ConnectionManager;
import com.ibm.java.diagnostics.core.security.ssl.TrustManagerListener;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.builder.Format;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeServices;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionConfig;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;

/**
 * Implementation of the IDDRSession interface and the IDDRSessionConfig interface, using a remote server accessed with the HTTP protocol.
 *
 */
public class LocalHTTPAdapter extends AbstractClientAdapter implements IDDRSession,IDDRSessionConfig {

	private static final Logger log = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);
	
	/** The server - a valid HTTP protocol prefix */
	private URL server;
	/** The session id. */
	private String sessionID = null;
	/** The dump to open */
	private String core;
	/** The session cookie prefix - this is used for session management*/
	private static final String JSESSIONID_COOKIE = "JSESSIONID=";
	/** The session cookie as we get it from the server - this is used for session management */
	private String JSessionID = null;
	/** The constant POST method */
	private static final String POST_METHOD = Request.Verb.POST.name();
	/** The constant DELETE method */
	private static final String DELETE_METHOD = Request.Verb.DELETE.name();
	/** The language we want responses in */
	private static Locale locale = Locale.getDefault();
	/** The connection manager */
	private static ConnectionManager connectionManager = null;
	
	private TrustManagerListener trustListener = null;
	private HostnameVerifier hostVerifier = null;
	private Format format = Format.TEXT;
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSessionConfig#setFormat(com.ibm.java.diagnostics.data.Format)
	 */
	public void setFormat(Format format) {
		this.format = format;
	}
	
	/**
	 * Constructor for the HTTP implementation
	 * @param server - the server to use.
	 * @param core - the core file to open
	 */
	public LocalHTTPAdapter(URL server, String core) {
		try {
			this.server = new URL(server.toString());
            this.core = core;
		} catch (Exception e) {
			log.log(Level.WARNING, MessageTypeServices.LHA_ERROR_SERVER_URL.getMessage(), e);
			this.server = null;
		}
			
	}

	/**
	 * Start a new session with the server.  This should be done before any other server request is done so that the session cookie is set.
	 * 
	 * @return OpResult if there has been a error during the session creation otherwise null on success
	 */
	private OpResult checkSessionStarted() {
		// Returns null on success and an error result otherwise, the reverse of the file adapter's
		// OK convention.
		if (sessionID != null) return null;
		
		Map<String, String> args = new HashMap<String, String>();
		args.put("artifact", core);
		OpResult result = sendData(POST_METHOD, server.toString() + "/rest/session", args, false);
		if (result.isError()) {
			logger.log(Level.WARNING, result.getData());
			return result;
		}
		
		Node node = null;
		try {
			// The session id is the id attribute of the first session element in the create
			// response.
			node = (Node)result.xpath("//session[1]/@id", XPathConstants.NODE);
		} catch (XMLProcessingException e) {
			logger.log(Level.WARNING, MessageTypeServices.LHA_ERROR_SESSIONID.getMessage(), e);
			return new OpResult(MessageTypeServices.LHA_ERROR_SESSIONID.getMessage(), OpResult.ResultType.ERROR);
		}
		// A missing id attribute gives a null node, which is reported as an error rather than
		// dereferenced.
		if (node == null) {
			logger.log(Level.WARNING, MessageTypeServices.LHA_ERROR_SESSIONID.getMessage());
			return new OpResult(MessageTypeServices.LHA_ERROR_SESSIONID.getMessage(), OpResult.ResultType.ERROR);
		}

		sessionID = node.getNodeValue();
		try {
			// The server session id must parse as an int; a non-numeric id is cleared so the next
			// call tries to create a session again.
			Integer.parseInt(sessionID);  //generate an exception if the string is not a integer.
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeServices.LHA_ERROR_NON_INT_SESSION_ID.getMessage(sessionID), e);
			OpResult error = new OpResult(MessageTypeServices.LHA_ERROR_NON_INT_SESSION_ID.getMessage(sessionID), OpResult.ResultType.ERROR);
			sessionID = null;
			return error;
		}
		return null;
	}
	
	/**
	 * Process the response header and body from the server.
	 * Parse the body and also check that there was no server error.
	 * This also manages the cookie for the session.
	 * 
	 * @param con the server response
	 * @return the parsed result from the server.
	 */
	private OpResult processServerResponse(HttpURLConnection con) {
		OpResult result = null;
		try {
			InputStreamReader reader = new InputStreamReader(con.getInputStream());
			BufferedReader in = new BufferedReader(reader);
			
			//read in the whole stream.
			String line = null;
			StringBuilder data = new StringBuilder();
			while((line = in.readLine()) != null) {
				data.append(line);
				data.append("\n");
			}
			in.close();
			
			// Only status 200 is parsed as an XML result; any other status turns the raw body into
			// an error result.
			if (con.getResponseCode() == 200) {
				//process the result
				result = OpResult.fromXml(data.toString());
				
				//deal with the cookies - take the JSESSIONID value from the Set-Cookie header
				String cookieString = con.getHeaderField("Set-Cookie");
				if (cookieString != null) {
					// Only the JSESSIONID entry of Set-Cookie is kept, and a later one in the same
					// header replaces an earlier one.
					String cookies[] = cookieString.split(";");
					for(String cookie: cookies) {
						cookie = cookie.trim();
						if (cookie.startsWith(JSESSIONID_COOKIE)) {
							JSessionID = cookie.substring(JSESSIONID_COOKIE.length());
						}
					}
				}
			} else {
				//there was a server error
				result = new OpResult(data.toString(), OpResult.ResultType.ERROR);
			}
		} catch (IOException e) {
			result = new OpResult(MessageTypeServices.LHA_ERROR_SERVER_RESPONSE.getMessage(e.getMessage()), e);
			log.log(Level.WARNING, MessageTypeServices.LHA_ERROR_SERVER_RESPONSE.getMessage(e.getMessage()), e);
		}
		debugWrite(result);
		return result;
	}
	
	/**
	 * Open the connection, send the data and then process the response.
	 * 
	 * @param verb the HTTP verb to use.
	 * @param relativePath the path to use in the URL
	 * @param args the standard arguments for the server REST GET requests.
	 * @param useExistingSession if true an existing session is required, false allows the creation of a new session.
	 * @return the result of the server request.
	 */
	private OpResult sendData(String verb, String relativePath, Map<String, String> args, boolean useExistingSession) {
		if (sessionID == null && useExistingSession) return new OpResult(MessageTypeServices.LHA_ERROR_INVALID_SESSION.getMessage(), OpResult.ResultType.ERROR) ;
		
		StringBuilder request = new StringBuilder(relativePath);
		// Arguments are added only when the path has no '?' yet, and keys and values are
		// URL-encoded as UTF-8.
		if ((args != null) && (args.size() > 0) && (relativePath.lastIndexOf('?') == -1)) {
			request.append('?');
			int i = 0;
			for (String key:args.keySet()) {
				request.append(encodeQueryPart(String.valueOf(key)));
				request.append("=");
				request.append(encodeQueryPart(String.valueOf(args.get(key))));
				i++;
				// The counter places '&' between pairs only, e.g. two args give "?a=1&b=2" with no
				// trailing '&'.
				if (i < args.size()) request.append("&");
			}
		}
		HttpURLConnection con = null;
		try {
			URL url = new URL(request.toString());
			debugWrite(url.toString());
			con = getConnection(url);
			con.setRequestMethod(verb);
			// The stored cookie is sent back on every request so the server can tie requests to
			// its session.
			if (JSessionID != null) {
				con.setRequestProperty("Cookie", JSESSIONID_COOKIE + JSessionID);
			}
			if (format == Format.JSON) {
			    con.setRequestProperty("Accept", "application/json");
			} else {
			    con.setRequestProperty("Accept", "text/xml");
			}
			con.setRequestProperty("Accept-Language", locale.toString());
			con.connect();
		} catch (IOException e) {
			log.log(Level.WARNING, MessageTypeServices.LHA_ERROR_SERVER_IOEXCEPTION.getMessage(e.getMessage()), e);
			return new OpResult(MessageTypeServices.LHA_ERROR_SERVER_CONNECTION.getMessage(), e);
		}
	
		return processServerResponse(con);
	}

	/**
	 * URL-encode a query key or value as UTF-8.
	 */
	private static String encodeQueryPart(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	

	
	/**
	 * 
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#execute(java.net.URL, java.lang.String)
	 */
	public OpResult execute(String relativePath) {
		return execute(Request.Verb.GET, relativePath);
	}

	/**
	 * 
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#execute(java.net.URL, java.lang.String)
	 */
	public OpResult execute(Request.Verb verb, String relativePath) {
		
		OpResult errorResult = checkSessionStarted();
    	if (errorResult != null) return errorResult;
    	
		if ((relativePath.length() == 0) || (relativePath.charAt(0) == '/')) return new OpResult(MessageTypeServices.LHA_ERROR_PATH.getMessage(), OpResult.ResultType.ERROR) ;
		
    	String absolutePath = String.format("%s/rest/session/%s/%s",
    				server.toString(), sessionID, relativePath);
    	
    	//do the execution and then if we get a session expired test for if we have a new JSESSION and if so try again.
    	String currentJSessionId = JSessionID;
    	OpResult result = sendData(verb.toString(), absolutePath, null, true);
    	// The first request of a conversation has no previous cookie, so it never triggers the
    	// retry.
    	if ((JSessionID != null) && (currentJSessionId != null) && (!JSessionID.equals(currentJSessionId))) {
    		//the session has expired - we must restart it
    		log.log(Level.INFO, MessageTypeServices.LHA_SESSION_EXPIRED.getMessage(currentJSessionId));
    		sessionID = null;  //make sure we re-open again
   			errorResult = checkSessionStarted();
    		if (errorResult != null) return errorResult;
    		absolutePath = String.format("%s/rest/session/%s/%s",
    				server.toString(), sessionID, relativePath);
    		result = sendData(verb.toString(), absolutePath, null, true);
    		
    	}
		return result;
	}

	/**
	 * 
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#close(java.net.URL)
	 */
	public OpResult close(URL url) {
		// With no session the id is null, and sendData then returns the invalid-session error
		// before connecting.
		String absolutePath = String.format("%s/rest/session/%s", server.toString(), sessionID);
		OpResult result = sendData(DELETE_METHOD, absolutePath, null, true);
		return result;
	}

	/**
	 * 
	 * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession#closeAll(java.net.URL)
	 */
	public OpResult closeAll(URL url) {
		return close(url);
	}

    /** 
     * @see com.ibm.java.diagnostics.idde.core.services.ddrinteractive.IDDRSession.rest()
     */
    public OpResult rest(String fullPath) {
        return null;
    }
	
    /**
     * Default Setter for HTTPS
     * @param listener non-null call back function that receives the TrustManager(Factory) instance
     * 
     * 
     */
    public void setTrustManagerListener(TrustManagerListener listener) {
        trustListener = listener;
    }
    
    /**
     * Default Setter for HTTPS - to be set in concert with TrustManager factory instance
     * @param verifier non-null call back function that receives the HostnameVerifier instance
     * 
     */
    public void setHostVerifier(HostnameVerifier verifier) {
        hostVerifier = verifier;
    }
    
    /**
     * Opens a HttpURLConnection through the shared ConnectionManager, which is created on first use.
     * @param url URL of the connection
     * @return HttpURLConnection instance
     * @throws IOException
     */
    private synchronized HttpURLConnection getConnection (URL url) throws IOException {
    	
    	
        // The connection manager is static and built once, so only the trust listener and host
        // verifier of the first adapter to connect are applied.
        if (connectionManager==null) {
            connectionManager = new ConnectionManager();
            if (trustListener!=null) connectionManager.setTrustManagerListener(trustListener);
            if (hostVerifier!=null) connectionManager.setHostnameVerifier(hostVerifier);
        }
        
        return connectionManager.getConnection(url);
    }
    
	public void shutdown() {
	
	}

	public Format getFormat() {
		return format;
	}
}
