package com.ibm.recordio;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * An I/O failure of a record file or directory. The message is either text set as it is
 * (untranslated) or a key of a message bundle with its inserts.
 */
public class RecordIOException extends IOException
{
   public static final long serialVersionUID = 1L;

   private final String _bundleName;
   private final String _key;
   private final Object[] _args;
   private String _untranslatedMessage;

   public RecordIOException()
   {
      // Without a key, getMessage returns null until setUntranslatedMessage gives a text.
      this(null, null, null);
   }

   public RecordIOException(String bundleName, String key)
   {
      this(bundleName, key, null);
   }

   public RecordIOException(String bundleName, String key, Object[] args)
   {
      _bundleName = bundleName;
      _key = key;
      _args = args;
   }

   /** Sets fully formed message text, used instead of the bundle's. */
   public void setUntranslatedMessage(String message)
   {
      _untranslatedMessage = message;
   }

   public String getMessage()
   {
      // Text set here wins over the bundle's, even when a key was given.
      if (_untranslatedMessage != null) return _untranslatedMessage;
      return format(_bundleName, _key, _args);
   }

   /** The bundle's text for key with args inserted; null without a key. */
   static String format(String bundleName, String key, Object[] args)
   {
      if (bundleName == null || key == null) return null;
      // A missing bundle or key throws MissingResourceException out of getMessage.
      final String pattern = ResourceBundle.getBundle(bundleName).getString(key);
      // Without args the pattern is returned raw, so MessageFormat quoting such as doubled
      // apostrophes stays as written.
      return args == null ? pattern : MessageFormat.format(pattern, args);
   }
}
