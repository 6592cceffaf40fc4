/*
 * A command-line helper that drops everything up to the first colon in a subject string, decodes
 * the rest as hex into identity pairs and prints them.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import java.util.Map;

public class BulletinBoardSubject {
	
	public static void main(String[] args) {
		String subject = args[0];
		int colpos = subject.indexOf(':');
		// With no colon, indexOf gives -1 and substring(0) keeps the whole string; "a:0A1B"
		// becomes "0A1B".
		subject = subject.substring(colpos + 1);

		try {
			Map<String, String> identities = HAManagerWorkQueueDetails.getIdentities(
				HAManagerWorkQueueDetails.fromHexString(subject)
			);
			String mapStr = HAManagerWorkQueueDetails.getMapAsString(identities);
			System.out.println(mapStr);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
