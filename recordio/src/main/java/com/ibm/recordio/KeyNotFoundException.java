package com.ibm.recordio;

/**
 * Thrown by keyed access when no record has the key.
 */
public class KeyNotFoundException extends RecordIOException
{
   public static final long serialVersionUID = 1L;

   public KeyNotFoundException()
   {
      // The message is looked up in the base resource under this class's simple name.
      super(IConstants.BASE_RESOURCE, "KeyNotFoundException");
   }
}
