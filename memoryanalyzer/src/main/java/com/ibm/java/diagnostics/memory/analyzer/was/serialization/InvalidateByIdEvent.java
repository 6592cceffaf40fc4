/*
 * Reads a serialized cache invalidate-by-ID event in one of two layouts, chosen by the stream
 * class's SerialVersionUID. For the one listed UID it reads the key length, key bytes, two longs,
 * two ints and an optional boolean, then tries a cache name and on failure skips to just before
 * the end of the block. Other UIDs go through originalDeserialization, which records each value as
 * a field and deserializes the key bytes into the id field. Logging happens only when
 * JavaObjectDeserializer.LOG is set.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.serialization;

import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.IDeserializer;
import com.ibm.pd.parse.serialization.ISerializationProvider;
import com.ibm.pd.parse.serialization.JavaObjectDeserializer;
import com.ibm.pd.parse.serialization.StopDeserializingException;

import java.io.IOException;

/**
 * Provides deserialization for com.ibm.ws.cache.InvalidateByIdEvent.
 * <pre>
 * private long timeStamp;
 * private long drsClock;
 * private Object id;
 * private int causeOfInvalidation;
 * private boolean useServerClassLoader = false;
 * private int keyLength; 
 * private int source;
 * </pre><br>
 * Streams with SerialVersionUID = 1342185474L are read passively; all others populate the fields.
 */
public class InvalidateByIdEvent implements IDeserializer {

	public static final String CLASS = "com.ibm.ws.cache.InvalidateByIdEvent";
	
	public InvalidateByIdEvent() {
		// do nothing
	}

	public void read(DeserializedObject obj, ISerializationProvider stream) throws IOException, ClassNotFoundException {
		 if( JavaObjectDeserializer.LOG )
	            stream.getCurrentDeserializer().logEntry("InvalidateByIdEvent: ENTRY");

	    	// The layout is chosen by exact match, so every UID other than 1342185474L takes the
	    	// field-populating path.
	    	if (obj.Class.SerialVersionUID != 1342185474L) { 
	    		originalDeserialization(obj, stream);
	           
	        } else { // serialVersionUID = 1342185474L

	            System.currentTimeMillis();

	            // The key length comes before the key bytes and is compared with what remains in
	            // the current block before any array is allocated, so an oversized length stops
	            // deserializing instead of reading past the block.
	            int keyLength = stream.readInt();
	            if( keyLength>stream.getCurrentBlockSize() ) {
	               //can't read serialized id, stop
	               throw new StopDeserializingException("InvalidateByIdEvent expecting keyLength of "+keyLength+", "+
	                     "but only "+stream.getCurrentBlockSize()+" left in this block (and probably the whole stream)");
	            }

	            if( JavaObjectDeserializer.LOG )
	               stream.getCurrentDeserializer().log("InvalidateByIdEvent: keyLength: "+keyLength);

	            byte[] serializedId = null;
	            String cacheName;
	            // A zero or negative length reads no key bytes and leaves serializedId null.
	            if( keyLength>0 ) {
	            	serializedId = new byte[keyLength];
	               stream.readFully( serializedId );
	            }

	            // timeStamp, drsClock, causeOfInvalidation, source
	            stream.readLong();
	            stream.readLong();
	            stream.readInt();
	            stream.readInt();

	            // The boolean is optional: a failed read is swallowed and reading continues with
	            // the cache name.
	            try {
	               stream.readBoolean();
	            } catch( Exception e ) { /* do nothing */ }

	            try {
                   if( JavaObjectDeserializer.LOG )
                      stream.getCurrentDeserializer().log("InvalidateByIdEvent: reading cacheName");

	               // If the cache name cannot be read, the catch leaves the stream positioned just
	               // before the end of the current block.
	               cacheName = (String) stream.readObject();
	            	  		 
	               if( JavaObjectDeserializer.LOG )
	                  stream.getCurrentDeserializer().log("InvalidateByIdEvent: cacheName: "+cacheName);
	            } catch(Exception e) {
	               // no cache name available, skip the rest of the block
	            	stream.readUntilBeforeEndOfBlock();
	            }

	        } // End else serial version

	        if( JavaObjectDeserializer.LOG )
	            stream.getCurrentDeserializer().logExit("InvalidateByIdEvent: EXIT");	
	}


	/**
	 * Reads the same leading layout as the other path but stores each value; for keyLength 3 it
	 * reads 3 key bytes, then timeStamp, drsClock, causeOfInvalidation and source, then the
	 * optional boolean.
	 */
	private void originalDeserialization(DeserializedObject obj, ISerializationProvider stream) throws IOException {

		int keyLength = stream.readInt();
        obj.setField("keyLength", keyLength, int.class);

        byte[] serializedId = null;
        if( keyLength>0 ) {
           serializedId = new byte[keyLength];
           stream.readFully( serializedId );
        }
        Object id = null;
        
        long timeStamp = stream.readLong();
        obj.setField("timeStamp", timeStamp, long.class);
        
        long drsClock = stream.readLong();
        obj.setField("drsClock", drsClock, long.class);
        
        int causeOfInvalidation = stream.readInt();
        obj.setField("causeOfInvalidation", causeOfInvalidation, int.class);
        
        int source = stream.readInt();
        obj.setField("source", source, int.class);
        
        boolean useServerClassLoader = false;
        // A failed boolean read is ignored and the field keeps its false default.
        try {
           useServerClassLoader =  stream.readBoolean();
        } catch( Exception e ) { /* do nothing */ }
        obj.setField("useServerClassLoader", useServerClassLoader, boolean.class);

        // The key bytes are turned into an object only after the fixed fields are read; any
        // Throwable leaves id null, and an absent key also stores null.
        if( serializedId != null ) {
           try {
              id = stream.deserialize(serializedId);
           } catch(Throwable t1) { /* no FFDC code needed */ }
        }
        obj.setField("id",id, Object.class);
	}
}
