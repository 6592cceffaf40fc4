/*
 * Reads the native-library footer of a core file through a CoreFileResolver subclass and renders
 * it as an XML string. getLibsAsXML builds a fresh wrapper on each call and asks it whether the
 * file held a valid footer. If it did, it writes the footer version, one element per library entry
 * and any footer error messages. Otherwise it writes a single nolibs element. The inner wrapper
 * only exposes the resolver's inherited footer and validity fields.
 */
package com.ibm.java.diagnostics.idde.core.content.providers;

import com.ibm.j9ddr.libraries.CoreFileResolver;
import com.ibm.j9ddr.libraries.Footer;
import com.ibm.j9ddr.libraries.FooterLibraryEntry;
import com.ibm.java.diagnostics.core.LoggerFactory;

import java.io.File;
import java.util.logging.Logger;

public class NativeLibsContentProvider {

	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);
	
	private ResolverWrapper resolver = null;
	
	public String getLibsAsXML(File core) {

		// Replaced on every call, so the field only holds the resolver for the most recent core
		// file.
		resolver = new ResolverWrapper(core);
		
		StringBuilder editor = new StringBuilder("<libs>\n");

		if (resolver.hasLibraries()) {
			
			// Version
			editor.append(String.format("<footer version=\"%d\" />\n", resolver.getFooter().getVersion()));

			// Libraries
			for (FooterLibraryEntry lib : resolver.getFooter().getEntries()) {
				// A null slot in the footer's entry list is kept as a placeholder element rather
				// than skipped, pointing the reader to the error list written below.
				if (lib == null) {
					editor.append("<lib>Missing entry : see error messages</lib>\n");
				} else {
					editor.append(String.format("<lib name=\"%s\" path=\"%s\" start=\"%d\" size=\"%d\" />\n", lib.getName(), lib.getPath(), lib.getStart(), lib.getSize()));
				}
			}
			
			// Errors
			if (resolver.getFooter().getErrorMessages().length != 0) {
				
				editor.append("<errors>\n");
				
				for (String msg : resolver.getFooter().getErrorMessages()) {
					editor.append("<error>");
					editor.append(msg);
					editor.append("</error>\n");
				}
				
				editor.append("</errors>");
			}
			
		} else {
			editor.append("<nolibs>There are no native libraries collected for this core file</nolibs>\n");
		}
		
		editor.append("</libs>\n");

		return editor.toString();		
	}

	private class ResolverWrapper extends CoreFileResolver {
		
		public ResolverWrapper(File file) {
			
			super(file);
			// The resolver is disposed straight after construction; getFooter and hasLibraries
			// still read its fields after this call.
			this.dispose();
		}

		public Footer getFooter() {
			return footer;
		}
		
		public boolean hasLibraries() {
			return validFile;
		}
		
	}
	
}
