package com.ibm.java.diagnostics.memory.analyzer.wps;

/**
 * Class containing IBM copyright text.
 *
 */
class Copyright {

	final static String IBM_COPYRIGHT=
		(
				 "\n\nLicensed Materials - Property of IBM"
				+"\nPackage: com.ibm.java.diagnostics.memory.analyzer.wps"
				+"\n(C) Copyright IBM Corp. 2011. All Rights Reserved."
				+"\nUS Government Users Restricted Rights - Use, duplication or"
				+"\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"
		);

	final static String IBM_COPYRIGHT_SHORT=("\n\n(C) Copyright IBM Corp. 2011.\n\n");
}
