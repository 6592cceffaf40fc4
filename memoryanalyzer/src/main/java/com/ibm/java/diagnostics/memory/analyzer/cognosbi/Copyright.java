package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

class Copyright {
	/**
	 * Licence text kept as a constant; the leading and trailing blank lines are part of the value.
	 */
	static final String IBM_COPYRIGHT = 
		"\n\n" +
		"Licensed Materials - Property of IBM\n" +
		"Package: com.ibm.java.diagnostics.memory.analyzer.cognosbi\n" +
		"(C) Copyright IBM Corp. 2022. All Rights Reserved.\n" +
	    "US Government Users Restricted Rights - Use, duplication or\n"+
		"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n";

	static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright IBM Corp. 2022.\n\n";

}
