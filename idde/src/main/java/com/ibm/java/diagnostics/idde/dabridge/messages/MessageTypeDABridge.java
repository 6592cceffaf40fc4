/*
 * Each constant is a key in the dabridge resource bundle; getMessage looks up its text, and the
 * varargs form fills placeholders with MessageFormat.
 */
package com.ibm.java.diagnostics.idde.dabridge.messages;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public enum MessageTypeDABridge
{
  ERROR_NEW_COMMAND, DA_COMMAND, ERROR_COMMAND_INIT, COMMAND_COMPLETE_TIME, ERROR_COMMAND_FAILED;

  private static final String bundleName = "com.ibm.java.diagnostics.idde.dabridge.messages.dabridge";
  private static final ResourceBundle resource = ResourceBundle.getBundle(bundleName);

  public String getMessage()
  {
    try {
      return resource.getString(name());
    }
    catch (MissingResourceException mre) {
      // A missing key yields its name in brackets, e.g. "[DA_COMMAND]".
      return "[" + name() + ']';
    }
  }

  public String getMessage(Object... arguments)
  {
    return MessageFormat.format(getMessage(), arguments);
  }
}
