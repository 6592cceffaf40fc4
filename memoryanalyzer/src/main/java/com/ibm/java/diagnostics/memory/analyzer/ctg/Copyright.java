/*
 * Holds two constant notice strings, a full licence text and a short form, each opening and
 * closing with blank lines.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg;

class Copyright {
  static final String IBM_COPYRIGHT = "\n\n"+
  "Licensed Materials - Property of IBM\n"+
  "Package: com.ibm.java.diagnostics.memory.analyzer.ctg\n" +
  "(C) Copyright IBM Corp. 2010, 2017. All Rights Reserved.\n" +
  "US Government Users Restricted Rights - Use, duplication or\n" +
  "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n" +
  "\n";
  
  static final String IBM_COPYRIGHT_SHORT = "\n\n(C) Copyright IBM Corp. 2010, 2017.\n\n";
}
