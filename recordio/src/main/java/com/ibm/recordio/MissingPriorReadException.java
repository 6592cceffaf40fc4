package com.ibm.recordio;

/**
 * Thrown by keyed access when the record to change was not read first.
 */
public class MissingPriorReadException extends RecordIOException
{
   public static final long serialVersionUID = 1L;

   public MissingPriorReadException()
   {
      // The message is looked up in the base resource under this class's simple name.
      super(IConstants.BASE_RESOURCE, "MissingPriorReadException");
   }
}
