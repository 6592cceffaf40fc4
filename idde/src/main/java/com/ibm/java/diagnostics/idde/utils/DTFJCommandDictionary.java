package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * The DTFJ plug-in commands of the session's current context.
 */
public class DTFJCommandDictionary extends CommandDictionary {

	@Override
	public String getID() {
		return "dtfj"; //$NON-NLS-1$
	}

	@Override
	protected OpResult loadCommands() {
		// This is the DTFJ plug-in command list, which CommandDictionary parses like the DDR one.
		return session.getDTFJCommands();
	}
}
