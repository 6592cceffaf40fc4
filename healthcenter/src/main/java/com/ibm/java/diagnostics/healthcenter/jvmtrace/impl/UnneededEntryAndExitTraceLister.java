/*
 * Reads the bundled unneededentryandexittrace.properties resource, one entry per line, into a list
 * that TraceParser passes to a ConfigurableSource to disable. Lines starting with # and empty
 * lines are skipped; nothing is trimmed, so whitespace-only lines are kept. If the resource is
 * absent the list is empty, and a read error keeps the lines read so far.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Logger;

public class UnneededEntryAndExitTraceLister {
	
	private static final String HASH = "#"; //$NON-NLS-1$
	private static final Logger TRACE = LogFactory.getTrace(UnneededEntryAndExitTraceLister.class);

	public static Collection<String> getList() {
		Collection<String> collection = new ArrayList<String>();
		
		InputStream stream = null;
		InputStreamReader isr = null;
		BufferedReader reader = null;

		stream = UnneededEntryAndExitTraceLister.class.getResourceAsStream("unneededentryandexittrace.properties"); //$NON-NLS-1$
		if (stream != null) {
			try {
				isr = new InputStreamReader(stream);
				reader = new BufferedReader(isr);

				try {
					String str = reader.readLine();
					while (str != null) {
						// Duplicate lines are all kept, since the collection is an ArrayList.
						if (!str.startsWith(HASH) && str.length() > 0) collection.add(str);
						str = reader.readLine();
					}
				} catch (IOException e) {
					TRACE.warning(e.toString());
				}
			} finally {
				try {
					reader.close();
					isr.close();
					stream.close();
				} catch (IOException e) {
					//Swallow; not much to do here
				}
			}
		}
		
		return collection;
	}

}
