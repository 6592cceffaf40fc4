/*
 * Looks up localized strings for the Solaris support module, falling back to the default
 * extensions' message lookup for any key its own bundle lacks.
 */
package com.ibm.java.diagnostics.visualizer.gc.solarissupport.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

   private static final String  BUNDLE_NAME      = "com.ibm.java.diagnostics.visualizer.gc.solarissupport.util.messages"; //$NON-NLS-1$
   /**
    * Loaded once at class initialization, so a missing bundle fails then rather than on each
    * lookup.
    */
   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
                                                 .getBundle( BUNDLE_NAME );

   public static String getString( String key ) {
      try {
         return RESOURCE_BUNDLE.getString( key );
      }
      catch ( MissingResourceException e ) {
          // Fall back to the default extensions bundle
          return com.ibm.java.diagnostics.visualizer.gc.defaultextensions.util.Messages
                  .getString( key );
      
      }
   }
}
