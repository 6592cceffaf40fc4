/*
 * Hyperlink detection for DDR commands. It plugs the DDR command dictionary from the session's
 * Library into the generic command hyperlink detector.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.editors.invlog.hyperlink.CommandHyperlinkDetector;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DDRCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

/**
 * Detection for hyperlinks from a DDR command.
 */
public class DDRCommandHyperlinkDetector extends CommandHyperlinkDetector {

	/**
	 * Fetches the dictionary from the current session's Library on each call rather than caching
	 * it.
	 */
	@Override
	public CommandDictionary getDictionary() {
		Library lib = Library.getInstance(session);
		return (CommandDictionary) lib.getDictionary(DDRCommandDictionary.class);
	}

}
