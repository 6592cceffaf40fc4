package com.ibm.recordio;

import com.ibm.recordio.driver.Configuration;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;

/**
 <code>FileInputRecordStream</code> hands out the configured driver's
 input record stream for a record file.
 */
public class FileInputRecordStream implements IConstants
{
   /**
   Class ID.
   */
   final private static String CID =
      "com.ibm.recordio.FileInputRecordStream";

   /**
   Get an input record stream positioned at the first record of a record file.
   The caller closes it.
   @param recordFile the record file to read.
   @return the input record stream.
   @exception FileNotFoundException if the file cannot be opened.
   */
   public static final IFileInputRecordStream getInstanceOf(IRecordFile recordFile)
      throws FileNotFoundException
   {
      final String id =
         Debug.isTracing() ?
            CID + ".getInstanceOf(IRecordFile)" : null;
      if (Debug.isTracing()) Debug.entry(id, " recordFile=" + recordFile);
      IFileInputRecordStream firs =
         Configuration.getFileInputRecordStream(recordFile);
      if (Debug.isTracing()) Debug.exit(id, " firs=" + firs);
      return firs;
   }

   protected FileInputRecordStream()
   {
   }
}
