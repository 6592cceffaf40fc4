/*
 * Command hover for the DTFJ dictionary: all lookups happen in the base class, and this subclass
 * only supplies DTFJCommandDictionary as the dictionary they use.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hover;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;

public class DTFJCommandHoverControl extends CommandHoverControl {

	public DTFJCommandHoverControl(SessionAdapter session) {
		super(session);
	}

	@Override
	protected Class<? extends CommandDictionary> getDictionaryClass() {
		return DTFJCommandDictionary.class;
	}

}
