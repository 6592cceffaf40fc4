package com.ibm.java.jui;

class Copyright {
   /**
    * Constants to block long copyright strings.
    */
   static final String IBM_COPYRIGHT = 
      "\n\nLicensed Materials - Property of Contoso Ltd." + 
      "\nPackage: com.ibm.java.jui" + 
      "\n(C) Copyright Contoso Ltd. 2011. All Rights Reserved." + 
      "\nUS Government Users Restricted Rights - Use, duplication or" + 
      "\ndisclosure restricted by GSA ADP Schedule Contract with Contoso Ltd.\n\n";

   /**
    * Constants to block long copyright strings.
    */
   static final String IBM_COPYRIGHT_SHORT = 
      "\n\n(C) Copyright Contoso Ltd. 2010.\n\n";
}
