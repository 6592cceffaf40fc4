/*
 * Reads the custom serialized form of a group member ID, consuming an int, two modified-UTF
 * strings and a count-prefixed map in that order.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.serialization;

import com.ibm.pd.parse.serialization.DeserializedObject;
import com.ibm.pd.parse.serialization.IDeserializer;
import com.ibm.pd.parse.serialization.ISerializationProvider;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Handle deserialization of com.ibm.ws.hamanager.coordinator.impl.GroupMemberIdImpl
 */
public class GroupMemberIdImpl implements IDeserializer {

	public static final String CLASS = "com.ibm.ws.hamanager.coordinator.impl.GroupMemberIdImpl";

    /**
     * Reads a map written as an int count followed by that many key and value objects; a count of
     * -1 yields null, and zero or any other negative count yields an empty map. For count 2 it
     * reads key1, val1, key2, val2, and a repeated key overwrites the earlier value.
     */
    public static HashMap<Object, Object> readMapFromStream(ObjectInput in) throws IOException, ClassNotFoundException {
		// determine the number of elements contained in this map
		int count = in.readInt();
		if(count == -1) return null;

		HashMap<Object, Object> retMap = new HashMap<Object, Object>();
		if(count > 0){
			for( int n=0 ; n < count; n++){
				Object key = in.readObject();
				Object val = in.readObject();
				retMap.put(key,val);
			}
		}
		return retMap;
	}
	
	
	@Override
	public void read(DeserializedObject deserializedObj, ISerializationProvider stream)
			throws IOException, ClassNotFoundException {
		
		int addressValue = stream.readInt();
		String addressArity = stream.readUTF();
		String addressModifierBeanId = stream.readUTF();
		// A -1 count makes readMapFromStream return null, so the unmodifiable wrapper is applied
		// only when a map was actually read.
		Map<?,?> addressMetaTypeProperties = readMapFromStream(stream);
		if (addressMetaTypeProperties != null) {
			addressMetaTypeProperties = Collections.unmodifiableMap(addressMetaTypeProperties);
		}
	}



}
