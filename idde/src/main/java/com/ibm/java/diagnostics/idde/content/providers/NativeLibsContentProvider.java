/*
 * Builds an XML summary of the native libraries recorded in a core file's footer. getLibsAsXML
 * wraps the core file in a resolver subclass that exposes its footer and validity flag. It then
 * writes a footer version element, one lib element per entry and any error messages, or a nolibs
 * element when the file has no valid footer.
 */
package com.ibm.java.diagnostics.idde.content.providers;

import com.ibm.j9ddr.libraries.CoreFileResolver;
import com.ibm.j9ddr.libraries.Footer;
import com.ibm.j9ddr.libraries.FooterLibraryEntry;
import com.ibm.java.diagnostics.core.LoggerFactory;

import java.io.File;
import java.util.logging.Logger;

public class NativeLibsContentProvider
{
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.GLOBAL);

	private ResolverWrapper resolver = null;
	
	public String getLibsAsXML(File coreFile)
	{
		// The field is replaced on every call, so it always refers to the most recent core file.
		resolver = new ResolverWrapper(coreFile);

		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<libs>\n");
		
		if(resolver.hasLibraries())
		{
			xmlBuilder.append(String.format("<footer version=\"%d\" />\n", resolver.getFooter().getVersion()));
			for(FooterLibraryEntry entry : resolver.getFooter().getEntries())
			{
				// A null entry becomes a placeholder lib element that points readers to the errors
				// section.
				if(entry == null)
				{
					xmlBuilder.append("<lib>Missing entry : see error messages</lib>\n");
				}
				else
				{
					xmlBuilder.append(String.format("<lib name=\"%s\" path=\"%s\" start=\"%d\" size=\"%d\" />\n", entry.getName(), entry.getPath(), entry.getStart(), entry.getSize()));
				}
			}
			
			// The errors element is written only when at least one message exists.
			if(resolver.getFooter().getErrorMessages().length != 0)
			{
				xmlBuilder.append("<errors>\n");
				for(String entry : resolver.getFooter().getErrorMessages())
				{
					xmlBuilder.append("<error>");
					xmlBuilder.append(entry);
					xmlBuilder.append("</error>\n");
				}
				xmlBuilder.append("</errors>");
			}
		}
		else
		{
			xmlBuilder.append("<nolibs>There are no native libraries collected for this core file</nolibs>\n");
		}
		
		xmlBuilder.append("</libs>\n");
		
		return xmlBuilder.toString();
	}
	
	private class ResolverWrapper extends CoreFileResolver
	{
		public ResolverWrapper(File coreFile)
		{
			super(coreFile);
			// The resolver is disposed right after construction, and afterwards only its inherited
			// footer and validFile fields are read.
			dispose();
		}
		
		public Footer getFooter()
		{
			return footer;
		}
		
		public boolean hasLibraries()
		{
			return validFile;
		}
	}
}
