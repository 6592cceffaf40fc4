package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server;

import java.io.BufferedReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @abstract 
 *
 * This is the base class for all ddr interactive request
 */
public abstract class Request
{
	protected static final String SEPARATOR = "/";
	
	public enum Verb { 
		
		GET, PUT, DELETE, POST 
		
	};

	protected final Verb verb;
	protected final String path;
	protected final Map<String, String> args = new LinkedHashMap<String,String>();
	protected final String[] segments;
	protected final String clientID ;
	protected BufferedReader reader;


	/**
	 * Create basic request
	 * @param verb Any of the HTTP verbs i.e. one of the elements in Verb
	 * @param request The path to process e.g., /session/open/<core>/<jvm>?source=http&user=foo
	 */
	public Request (Verb verb, String request, String clientID) { 
		
		this.verb = verb;
		this.clientID = clientID;
		
		int pos = request.indexOf('?');
		
		if (pos != -1) {
			// The pattern does not split on "&#", so numeric character references stay inside
			// values. For example, "a=1&b=x&#38;y" gives a=1 and b=x&#38;y.
			String [] keypairs = request.substring(pos + 1).split("&(?!#)");

			for (String keypair : keypairs) {
				// A value with a second "=" splits into three parts and is silently dropped. A
				// bare key maps to null.
				String [] params = keypair.split("=");
				
				if (params.length == 1) args.put(params[0], null);
				if (params.length == 2) args.put(params[0], params[1]);
			}
			
			// Arguments are stripped off before segmenting, so the query never appears in the
			// segments.
			path = request.substring(0, pos);
		} else {
			path = request;
		}
		
		// One leading separator is removed so the first segment is not empty. For example,
		// "/session/open" gives ["session","open"].
		if (path.startsWith(SEPARATOR)) {
			segments = path.substring(SEPARATOR.length()).split(SEPARATOR);
		} else {
			segments = path.split(SEPARATOR);
		}
	}
	
	public Request(Verb verb, String path, Map<String, ?> args, String clientID) {
		
		this.verb = verb;
		this.path = new String(path);
		this.clientID = clientID;
		processArgs(args);
		
		if (this.path.startsWith(SEPARATOR)) {
			segments = this.path.substring(SEPARATOR.length()).split(SEPARATOR);
		} else {
			segments = this.path.split(SEPARATOR);
		}
	}
	
	private void processArgs(Map<String, ?> multiValueArgs) {
		
		if (multiValueArgs != null) {
			for (String key : multiValueArgs.keySet()) {
				// Null and empty keys are skipped.
				if (key != null && key.length() > 0) {
					Object obj = multiValueArgs.get(key);
					
					// DDR multi value arguments are handled as comma separated string
					if (obj instanceof String[]) {
						StringBuilder value = new StringBuilder();
						
						for (String item : (String[])obj) {
							value.append(item);
							value.append(",");
						}
						
						args.put(key, value.substring(0, value.length() - 1));
					} else if (obj instanceof String) {
						args.put(key, (String)obj);
					} else {
						// A null value reaches this branch and throws NullPointerException.
						args.put(key, obj.toString());
					}
				}
			}
		}
	}
	
	/* Accessor methods */
	public Verb getVerb() {
		
		return verb;
	}
	
	public String getPath() {
		
		return path;
	}
	
	public BufferedReader getReader() {
		
		return reader;
	}
	
	public void setReader(BufferedReader value) {
		
		reader = value;
	}

	public Map<String, String> getArgs() {
		
		return args;
	}
	
	public String getArg(String key) {
		
		if (args.containsKey(key)) {
			return args.get(key);
		}
		
		return null;
	}
	
	public String[] getSegments() {
		
		return segments;
	}
	
	public String getSegment(int index) {
		
		// Indexes past the end return null, but a negative index still throws.
		if (index >= segments.length) return null;
		
		return segments[index];
	}
	
	public int getSegmentCount() {
		
		return segments.length;
	}
	
	/**
	 * Validate the request
	 * @return OpResult with any validation failures or OpResult.OK if ok
	 */
	public abstract OpResult isRequestValid();
	
	public String toString() {
		
		StringBuilder data = new StringBuilder();
		data.append(verb.name());
		data.append(" ");
		data.append(path);
		data.append(" [");
		
		for (String key : args.keySet()) {
			data.append(key);
			data.append(" = ");
			data.append(args.get(key));
			data.append(", ");
		}

		data.append("]");
		
		return data.toString();
	}
	
	public String getClientID() {
		return clientID;
	}
	
	/**
	 * Equality ignores clientID and the reader. hashCode uses only path, which is consistent with
	 * this.
	 */
	public boolean equals(Object o) {

		if (o == null || !(o instanceof Request)) return false;
	
		Request compareTo = (Request) o;
		
		if (!this.verb.equals(compareTo.verb) || 
			!this.path.equals(compareTo.path) ||
			!this.args.equals(compareTo.args))
		{
			return false;
		}
		
		return true;
	}
	
	public int hashCode() {
		
		return this.path.hashCode();
	}
}
