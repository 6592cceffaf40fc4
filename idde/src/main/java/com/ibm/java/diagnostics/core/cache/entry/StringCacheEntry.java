/*
 * Keeps a single string that is written as one serialised object and read back from the same
 * format. A failed or empty read is not thrown to the caller, and the previous result is left in
 * place.
 */
package com.ibm.java.diagnostics.core.cache.entry;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.core.cache.ICacheEntry;
import com.ibm.java.diagnostics.core.messages.MessageTypeCache;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A cache entry that stores a string
 * 
 *
 */
public class StringCacheEntry implements ICacheEntry{
		
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.CACHE);
	
	private final String eTag;
	private String result = null;
	
	private static final String CACHE_TYPE = "String";
	
	
	public StringCacheEntry(String eTag){
		this.eTag = eTag;
		
	}
	
	public void setResult(String result){
		this.result = result;
	}
	
	public String getResult(){
		return this.result;
	}
	
	
	
	@Override
	public void read(InputStream in) throws IOException {
		ObjectInputStream stream = new ObjectInputStream(in);
		try{
			Object obj = stream.readObject();
			// A stored null, which write produces when result is null, leaves the existing result
			// unchanged.
			if (obj != null) {
				result = (String) obj;
			}
		} catch (EOFException eofe){
			//Do nothing
		} catch (Exception e){
			// Any other failure is logged as a warning instead of thrown, so the caller keeps the
			// old result. This includes a ClassCastException when the stored object is not a
			// String.
			logger.log(Level.WARNING, MessageTypeCache.CACHE_ENTRY_FAILED_READ.getMessage(), e);
		}
		stream.close();
	}

	@Override
	public void write(OutputStream out) throws IOException {
		ObjectOutputStream stream = new ObjectOutputStream(out);
		stream.writeObject(this.result);
		stream.close();
	}

	@Override
	public String getETag() {
		return eTag;
	}
	
	@Override
	public void dispose() {
		
	}

	@Override
	public String getType() {
		return CACHE_TYPE;
	}
	

}
