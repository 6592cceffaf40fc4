/*
 * Decodes one post key: a version byte, an int count, then count pairs of modified-UTF-8 strings
 * stored as identity name and value.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HAManagerBBPostKey implements HAManagerBBPostImporter {
	public Map<String, String> Identities = new HashMap<String, String>();

	public void importFromStream(DataInput in) throws IOException {
		byte version = in.readByte();
		int count = in.readInt();
		MATHelper.log("BBPostKey: version=" + version + ",count=" + count);
		// A repeated name keeps the last value, since HashMap.put replaces it. A count of zero or
		// less reads no pairs and leaves Identities empty.
		for (int i = 0; i < count; i++) {
			String key = in.readUTF();
			String value = in.readUTF();
			this.Identities.put(key, value);
			MATHelper.log("BBPostKey: key=" + key + ",val=" + value);
		}
	}

}
