/*
 * Hyperlinks commands of the DTFJ dictionary, which is fetched from the session's Library on each
 * call, so setSession must run before any detection.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

public class DTFJCommandHyperlinkDetector extends CommandHyperlinkDetector {

	@Override
	public CommandDictionary getDictionary() {
		Library lib = Library.getInstance(session);
		return lib.getDictionary(DTFJCommandDictionary.class);
	}

}
