package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

/**
 * The DDR extension commands of the session's current context.
 */
public class DDRCommandDictionary extends CommandDictionary {

	@Override
	public String getID() {
		return "ddr"; //$NON-NLS-1$
	}

	@Override
	protected OpResult loadCommands() {
		// This is the DDR extension list, whose ext elements CommandDictionary reads.
		return session.getCommands();
	}
}
