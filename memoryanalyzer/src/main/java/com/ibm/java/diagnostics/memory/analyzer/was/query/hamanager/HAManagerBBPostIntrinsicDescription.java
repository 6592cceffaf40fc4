/*
 * Reads a list of post keys from a stream. If any key name starts with drs_, the description
 * becomes a DRS label; otherwise the collected key names are reported as info.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.DataInput;
import java.io.IOException;
import java.util.Map.Entry;

public class HAManagerBBPostIntrinsicDescription extends BulletinBoardData implements HAManagerBBPostImporter {
	public String description;

	public HAManagerBBPostIntrinsicDescription() {
	}

	public HAManagerBBPostIntrinsicDescription(int objectId) {
		super.objectId = objectId;
	}

	/**
	 * The layout is a version byte, an int key count, then for each key a HAManagerBBPostKey block
	 * followed by two skipped bytes. The first drs_ name stops reading at once, so later keys and
	 * the trailing two bytes stay unread. For example, with keys a then drs_x, sb holds "a;" and
	 * no info is raised.
	 */
	public void importFromStream(DataInput in) throws IOException {
		byte version = in.readByte();
		int size = in.readInt();
		MATHelper.log("IntrinsicDescription version=" + version + ",size=" + size);
		StringBuilder sb = new StringBuilder();
		keys: for (int i = 0; i < size; i++) {
			MATHelper.log("IntrinsicDescription iteration=" + i);
			HAManagerBBPostKey key = new HAManagerBBPostKey();
			key.importFromStream(in);
			if (key.Identities != null) {
				for (Entry<String, String> identity : key.Identities.entrySet()) {
					String keystr = identity.getKey();
					if (keystr != null) {
						if (keystr.startsWith("drs_")) {
							description = " (DRS Subjects)";
							break keys;
						}
						else {
							sb.append(keystr).append(';');
						}
					}
				}
			}
			// skip two bytes before the next key
			in.skipBytes(2);
		}
		// This is reached with no DRS key, including when size is zero or negative and no keys
		// were read, which gives an empty key list in the message.
		if (description == null) {
			MATHelper.raiseInfo("Unknown Subjects Keys: " + sb.toString());
		}
	}
}
