/*
 * Holds an array of objects and stores them as serialised objects, one after another. write
 * serialises each element of the array, and read rebuilds the array from a stream, passing the
 * optional class loader to a CustomObjectInputStream.
 */
package com.ibm.java.diagnostics.core.cache.entry;

import com.ibm.java.diagnostics.core.cache.ICacheEntry;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A cache entry that stores any number of serialisable objects
 * 
 *
 */
public class SerialisedObjectCacheEntry implements ICacheEntry{
	
	private final String eTag;
	private Object[] objects = null;
	
	private static final String CACHE_TYPE = "object";
	/**
	 * This is null when the one-argument constructor is used, and it is handed to the input stream
	 * in read as it stands.
	 */
	private final ClassLoader loader;
	
	
	public SerialisedObjectCacheEntry(String eTag){
		this.eTag = eTag;
		loader = null;
		
	}
	
	public SerialisedObjectCacheEntry(String eTag, ClassLoader loader){
		this.eTag = eTag;
		this.loader = loader;
		
	}
	
	public void setObjects(Object... objects){
		this.objects = objects;
	}
	
	
	public Object[] getObjects(){
		return this.objects;
	}
	
	
	
	@Override
	public void read(InputStream in) throws IOException {
		CustomObjectInputStream stream = new CustomObjectInputStream(in);
		stream.setLoader(loader);
		Object obj;
		ArrayList<Object> objs = new ArrayList<Object>();
		try {
			obj = stream.readObject();
			// Reading stops at the end of the stream or at the first null object, so a null
			// element written by write ends the array there.
			while(obj != null) {
				objs.add(obj);
				obj = stream.readObject();
			}
		} catch (EOFException e) {
            //At end of file so loop finishes
        }
        catch (ClassNotFoundException cne) {
        	throw new IOException(cne);
		} finally {
			stream.close();
			// This runs in finally, so objects is replaced even when ClassNotFoundException is
			// rethrown, and then holds only the objects read before the failure.
			objects = objs.toArray();
		}	
	}

	@Override
	public void write(OutputStream out) throws IOException {
		ObjectOutputStream stream = new ObjectOutputStream(out);
		// Precondition: setObjects must have been called, because a null array throws
		// NullPointerException here.
		for (Object obj : objects) {
			stream.writeObject(obj);
		}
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
