package com.ibm.java.diagnostics.memory.analyzer.was.serialization;

import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.IDeserializer;
import com.ibm.pd.parse.serialization.ISerializationProvider;

import java.io.IOException;

/**
 * Deserializer for com.ibm.ws.cache.InvalidateByTemplateEvent. <br/>
 * <br/>
 * <b>This class has been implemented for passive deserialization only</b> <br/>
 * <pre>
 * private String template;	
 * </pre>
 *
 */
public class InvalidateByTemplateEvent implements IDeserializer {

	/**
	 * Fully qualified name of the serialized class this deserializer reads.
	 */
	public static final String CLASS = "com.ibm.ws.cache.InvalidateByTemplateEvent";

	@Override
	public void read(DeserializedObject obj, ISerializationProvider stream) throws IOException, ClassNotFoundException {
        // The result is discarded; the reads below only advance the stream.
        System.currentTimeMillis();
        String template = (String) stream.readObject();

        // timeStamp, drsClock, causeOfInvalidation, effectiveTime
        stream.readLong();
        stream.readLong();
        stream.readInt();
        // effectiveTime is read as a long, unlike the int causeOfInvalidation before it.
        stream.readLong();
	}

}
