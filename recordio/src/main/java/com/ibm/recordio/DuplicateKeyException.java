package com.ibm.recordio;

/**
 * Thrown by keyed access when a record with the same key exists.
 */
public class DuplicateKeyException extends RecordIOException
{
   public static final long serialVersionUID = 1L;

   public DuplicateKeyException()
   {
      // The message is looked up in the base resource under this class's simple name.
      super(IConstants.BASE_RESOURCE, "DuplicateKeyException");
   }
}
