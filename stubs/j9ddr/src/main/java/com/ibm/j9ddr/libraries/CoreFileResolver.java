/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.libraries;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the native libraries collected into a core file. In this stand-in they follow a line
 * "LIBS-FOOTER <version>" at the end of the file, one a line: "<name> <path> <start> <size>".
 */
public class CoreFileResolver {
	public static final String FOOTER_MARKER = "LIBS-FOOTER";

	protected Footer footer = null;
	protected boolean validFile = false;

	public CoreFileResolver(File file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			List<FooterLibraryEntry> entries = null;
			List<String> errors = new ArrayList<String>();
			int version = 0;
			while ((line = in.readLine()) != null) {
				if (entries == null) {
					if (line.startsWith(FOOTER_MARKER)) {
						version = Integer.parseInt(line.substring(FOOTER_MARKER.length()).trim());
						entries = new ArrayList<FooterLibraryEntry>();
					}
					continue;
				}
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] f = line.trim().split("\\s+");
				try {
					entries.add(new FooterLibraryEntry(f[0], f[1], Long.parseLong(f[2]), Long.parseLong(f[3])));
				} catch (RuntimeException e) {
					entries.add(null);
					errors.add("Bad library entry: " + line);
				}
			}
			if (entries != null) {
				footer = new Footer(version, entries.toArray(new FooterLibraryEntry[0]), errors.toArray(new String[0]));
				validFile = true;
			}
		} catch (IOException | RuntimeException e) {
			validFile = false;
		}
	}

	public void dispose() {
		// nothing is held open
	}
}
