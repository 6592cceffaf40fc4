package com.ibm.recordio;

/**
 * An unchecked failure of the record I/O layer (configuration, unsupported names, internal
 * errors). The message is plain text or a key of a message bundle with its inserts.
 */
public class RecordIORuntimeException extends RuntimeException
{
   public static final long serialVersionUID = 1L;

   private final String _bundleName;
   private final String _key;
   private final Object[] _args;

   public RecordIORuntimeException()
   {
      this(null, null, null);
   }

   public RecordIORuntimeException(String message)
   {
      // The key fields stay null, so getMessage falls back to this plain text.
      super(message);
      _bundleName = null;
      _key = null;
      _args = null;
   }

   public RecordIORuntimeException(String bundleName, String key)
   {
      this(bundleName, key, null);
   }

   public RecordIORuntimeException(String bundleName, String key, Object[] args)
   {
      _bundleName = bundleName;
      _key = key;
      _args = args;
   }

   public String getMessage()
   {
      final String message = RecordIOException.format(_bundleName, _key, _args);
      // Bundle text wins; with no key this is the plain text, or null for the no-argument
      // constructor.
      return message != null ? message : super.getMessage();
   }
}
