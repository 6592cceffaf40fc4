package com.ibm.recordio;

/**
 * Thrown by keyed access when an update changed the key of the record.
 */
public class IllegalKeyChangeException extends RecordIOException
{
   public static final long serialVersionUID = 1L;

   public IllegalKeyChangeException()
   {
      // The message is looked up in the base resource under this class's simple name.
      super(IConstants.BASE_RESOURCE, "IllegalKeyChangeException");
   }
}
