/*
 * Command hover for the DDR dictionary: the base class does every lookup, and this subclass only
 * names DDRCommandDictionary as the dictionary its region and description lookups use.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hover;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DDRCommandDictionary;

public class DDRCommandHoverControl extends CommandHoverControl {

	public DDRCommandHoverControl(SessionAdapter session) {
		super(session);
	}

	@Override
	protected Class<? extends CommandDictionary> getDictionaryClass() {
		return DDRCommandDictionary.class;
	}
}
