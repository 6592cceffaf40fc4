/*
 * Looks up localized thread-view text by key in a resource bundle that is loaded once, when the
 * class is initialized.
 */
package com.ibm.java.diagnostics.healthcenter.threads;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

   private static final String BUNDLE_NAME = "com.ibm.java.diagnostics.healthcenter.threads.messages"; //$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private Messages() {
   }

   public static String getString(String key) {
      try {
         return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
         // A missing key does not throw; it comes back wrapped in exclamation marks, e.g. "title"
         // becomes "!title!", so the missing entry stays visible to callers.
         return '!' + key + '!';
      }
   }
}
