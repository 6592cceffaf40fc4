package com.ibm.java.diagnostics.memory.analyzer.was.serialization;

import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.IDeserializer;
import com.ibm.pd.parse.serialization.ISerializationProvider;
import com.ibm.pd.parse.serialization.JavaObjectDeserializer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Deserializer for com.ibm.ws.cache.CacheEntry. <br/>
 * <br/>
 * <b>This class has been implemented for passive deserialization only</b>: the entry's own data is
 * kept as the objects it holds, in stream order ("objects"), and the number of data bytes between
 * them ("dataLength").
 */
public class CacheEntry implements IDeserializer {

	/**
	 * Fully qualified name of the serialized class this deserializer reads.
	 */
	public static final String CLASS = "com.ibm.ws.cache.CacheEntry";

	@Override
	public void read(DeserializedObject obj, ISerializationProvider stream) throws IOException, ClassNotFoundException {
		List<Object> objects = new ArrayList<Object>();
		int dataLength = 0;
		while (true) {
			// Raw block data between objects is skipped and only its size is kept, because
			// readObject cannot start while block bytes remain.
			int data = stream.getCurrentBlockSize();
			if (data > 0) {
				stream.skipBytes(data);
				dataLength += data;
				continue;
			}
			try {
				// Only an IOException ends the loop; a ClassNotFoundException from readObject
				// leaves read() instead of counting as the end.
				objects.add(stream.readObject());
			} catch (IOException e) {
				// the end of the entry's data
				break;
			}
		}
		if (JavaObjectDeserializer.LOG)
			stream.getCurrentDeserializer().log("CacheEntry: " + objects.size() + " objects, " + dataLength + " bytes");
		obj.setField("objects", objects, List.class);
		obj.setField("dataLength", dataLength, int.class);
	}
}
