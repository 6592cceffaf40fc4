package com.ibm.java.diagnostics.memory.analyzer.util;

class Copyright {
	static final String IBM_COPYRIGHT = "\n" + 
			"\n" + 
			"Licensed Materials - Property of Acme\n" + 
			"Package: com.ibm.java.diagnostics.memory.analyzer.util\n" + 
			"(C) Copyright Acme Corp. 2010, 2017. All Rights Reserved.\n" + 
			"US Government Users Restricted Rights - Use, duplication or\n" + 
			"disclosure restricted by GSA ADP Schedule Contract with Acme Corp.\n" + 
			"\n";
	
	static final String IBM_COPYRIGHT_SHORT = "\n" + 
			"\n" + 
			"(C) Copyright Acme Corp. 2010, 2017.\n" + 
			"\n";
}
