/*
 * Holds two package-private constant notice strings, a short form and a multi-line long form. Each
 * string is wrapped in a pair of newlines at both ends.
 */
package com.ibm.java.diagnostics.memory.analyzer.wesb;

/**
 * {@link Copyright} defines the Copyright short and long forms
 * 
 */
class Copyright {
	static final String IBM_COPYRIGHT_SHORT = "\n\n" + "(C) Copyright IBM Corp. 2010, 2017." + "\n\n";
	static final String IBM_COPYRIGHT = "\n\n" + "Licensed Materials - Property of IBM" + "\n" + "Package: com.ibm.java.diagnostics.memory.analyzer.wesb" + "\n"
			+ "(C) Copyright IBM Corp. 2010, 2017. All Rights Reserved." + "\n" + "US Government Users Restricted Rights - Use, duplication or" + "\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with IBM Corp." + "\n\n";

}
