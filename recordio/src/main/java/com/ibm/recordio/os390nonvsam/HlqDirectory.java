package com.ibm.recordio.os390nonvsam;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.driver.INameArrayFilterCallback;
import com.ibm.recordio.impl.Debug;

import java.util.Vector;

/***************************************************************************/
/**********************************<NL>
 The HlqDirectory class represents high-level qualifier directories.

 @see NonvsamFile
*/
public class HlqDirectory extends Directory implements IDirectory, INameArrayFilterCallback 
{  private static final String CID = "com.ibm.recordio.os390nonvsam.HlqDirectory<$Revision: 1.35 $>";
   
   /**
    * Each native entry begins with a 2-byte header whose second byte is the file type. The data
    * set name follows at offset 2.
    */
   private static final int SIZE_HEADER=2;
   /**
    * A detailed entry is the header plus SIZE_DSCB_BYTES: 2 + 208 = 210.
    */
   private static final int SIZE_DETAIL_ENTRY=210;
   /**
    * A non-detailed entry is the header plus a 44-byte name: 2 + 44 = 46.
    */
   private static final int SIZE_NONDETAIL_ENTRY=46;
    
   HlqDirectory(String dirName) {
      super(dirName);
   }
   
   /**
    Delete this object (HLQ).
    This method does nothing since an Hlq cannot be deleted.
    @return False.
   */
   public final boolean delete() throws SecurityException
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".delete()";}
      if (Debug.isTracing()) { Debug.entry(m, " (HLQ) _nativeName="+_nativeName);}

      SecurityManager security = System.getSecurityManager();
      // The permission check runs before the fixed false result, so a caller without delete
      // permission gets SecurityException rather than false.
      if ( security != null ) security.checkDelete( _securityName );
      
      if (Debug.isTracing()) { Debug.println(m, " HLQ directory cannot be deleted");}         
      boolean result = false;
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }

   /**
    Whether this object exists or not.
    @return This object always exists.
   */
   public final boolean exists() throws SecurityException
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".exists()";}
      if (Debug.isTracing()) { Debug.entry(m, " _nativeName="+_nativeName);}
    
      SecurityManager security = System.getSecurityManager();
      // The read check still runs even though the answer is always true, so a denied caller gets
      // SecurityException.
      if ( security != null ) security.checkRead( _securityName );
      
      //HLQ directory "//HLQ" always exists.
      boolean result = true;
      if (Debug.isTracing()) { Debug.println(m, " by convention //HLQ exists="+result);}
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }
   
   /**
    Return the (incremental) names of the directories 
    and files within HLQ directory object's native name.
    the names are Strings.
    The (incremental) name is formed by removing the native name prefix
    from the full name.
    @return The incremental names of the files and directories.
    */
   public final String[] list()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".list()";}
      if (Debug.isTracing()) { Debug.entry(m);}
 
      byte[][] subordinates = getSubordinateNames( false );
      
      //The leading characters of each name contain the HLQ name and
      //the dot following it; these are skipped.
      //The prefix length (of //) must be subtracted.
      int skip = _fullName.length()-OS390_PREFIX_LENGTH+".".length();
      
      // For _fullName "//IBMUSER", skip is 9 - 2 + 1 = 8, which drops "IBMUSER.". Then trunc is 44
      // - 8 = 36, the rest of the 44-byte name.
      int trunc = MAX_DS_NAME_BYTES - skip;

      // Non-detailed entries arrive here as bare 44-byte names, since extractEntries already
      // dropped the header, so no SIZE_HEADER is added to skip.
      String[] result = newStringArraySkipTrunc( subordinates, skip, trunc );	
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
    
   /**
    Get the name and attributes of each file and directory in this call.
    This is what {@link #list} returns, with additional attributes. 
    All this information is returned in a two-dimensional byte array.
    It is up to the user to decode the information.
    This method is intended for use within other tools 
    that implement extended functionality *and* that need to
    distinguish between files that otherwise look the same.
    This method is NOT intended for general use.
    @return A two-dimensional byte array containing names and attributes.
    */
   public final byte[][] listDetailed()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".listDetailed()";}
      if (Debug.isTracing()) { Debug.entry(m);}
 
      byte[][] result = getSubordinateNames( true );	

      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
    
   /**
    This method has no effect, since the HLQ directory already exists.
    
    @param modelDirectory A model directory.
    @return False.
    */
   public final boolean mkdirLike(IDirectory modelDirectory)
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".mkdirLike(IDirectory)";}
      if (Debug.isTracing()) { Debug.entry(m);}
      boolean result = false;
      if (Debug.isTracing()) { Debug.println(m, " by convention //HLQ already exists");}
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }

   /**
    This method does nothing because an Hlq cannot be renamed.
    @param dest An IDirectory object.
    @return False.
    */
   public final boolean renameTo( IDirectory dest ) throws SecurityException
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".renameTo(IDirectory)";}
      if (Debug.isTracing()) { Debug.entry(m);}

      SecurityManager security = System.getSecurityManager();
      if ( security != null ) security.checkWrite( _securityName );
		
      boolean result = false;
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
   
   /**
    Select the directories under this HLQ directory.
    This is the same as {@link #list}, but only directories are 
    included in the list.
    @return An array of filtered names.
    */
   public final String[] selectDirectories()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".selectDirectories()";}
      if (Debug.isTracing()) { Debug.entry(m);}

      byte[][] dirs = getSubordinateDirectoryNames();

      //The leading characters of each detailed entry are the entry header,
      //the HLQ name and the dot following it; these are skipped.
      //The prefix length (of //) must be subtracted.

      int skip = _fullName.length()-OS390_PREFIX_LENGTH+SIZE_HEADER+".".length();
      // Detailed entries keep their 2-byte header. For "//IBMUSER", skip is 9 - 2 + 2 + 1 = 10 and
      // trunc is 44 - 10 + 2 = 36.
      int trunc = MAX_DS_NAME_BYTES - skip + SIZE_HEADER;
      String[] result = newStringArraySkipTrunc( dirs, skip, trunc );  
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
   
   /**
    Select the files under this HLQ directory.
    This is the same as {@link #list}, but only files are 
    included in the list.
    @return An array of filtered names.
    */
   public final String[] selectFiles()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".selectFiles()";}
      if (Debug.isTracing()) { Debug.entry(m);}

      byte[][] dirs = getSubordinateFileNames();

      //The leading characters of each detailed entry are the entry header,
      //the HLQ name and the dot following it; these are skipped.
      //The prefix length (of //) must be subtracted.

      int skip = _fullName.length()-OS390_PREFIX_LENGTH+SIZE_HEADER+".".length();
      // These are the same offsets as in selectDirectories, because the detailed entries still
      // begin with their header.
      int trunc = MAX_DS_NAME_BYTES - skip + SIZE_HEADER;
      String[] result = newStringArraySkipTrunc( dirs, skip, trunc );  
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
    
   /**
    Return all subordinate directories under the given HLQ.
    */
   private final byte[][] getSubordinateDirectoryNames()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".getSubordinateDirectoryNames()";}
      if (Debug.isTracing()) { Debug.entry(m);}

      // Detailed batches are required because extractEntries filters by type only when isDetailed
      // is true.
      Vector batches = getBatches( true );
      
      byte[][] result = extractEntries( batches, true, true, false );  
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }

   /**
    Return all subordinate files under the given HLQ.
    */
   private final byte[][] getSubordinateFileNames()
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".getSubordinateFileNames()";}
      if (Debug.isTracing()) { Debug.entry(m);}

      Vector batches = getBatches( true );
      
      // Any non-ignored type other than FILE_TYPE_NONVSAM_PDS counts as a file, including VSAM,
      // migrated and other types.
      byte[][] result = extractEntries( batches, true, false, true );  
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }
   
   /**
    Return all subordinate directories and files under the given HLQ.
    */
   private final byte[][] getSubordinateNames( boolean isDetailed )
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".getSubordinateNames()";}
      if (Debug.isTracing()) { Debug.entry(m, " isDetailed="+isDetailed);}

      Vector batches = getBatches( isDetailed );
      
      byte[][] result = extractEntries( batches, isDetailed, true, true );  
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }
			
   /**
    Return all subordinate entries under the given HLQ, as a vector of batches.
    */
   private Vector getBatches( boolean isDetailed )
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".getBatches()";}
      if (Debug.isTracing()) { Debug.entry(m, " isDetailed="+isDetailed); }

      Vector result = new Vector();   //OK to have indefinite size
        
      boolean done = false;
      // The resume key starts as 44 blanks, so the first request is made with a blank name. It
      // must be at least MAX_DS_NAME_BYTES long for the copy into it below.
      byte[] prev = new byte[BLANK_DSN.length()];
      System.arraycopy(BLANK_DSN_BYTES, 0, prev, 0, prev.length );
      
      // The loop ends on an empty batch or on a batch that does not hold exactly
      // HLQ_NAMES_BATCH_SIZE entries. A full batch always causes one more request, which may come
      // back empty.
      while ( !done )
      {
            byte[] batch = getNextBatch( prev, HLQ_NAMES_BATCH_SIZE, isDetailed);
         int batchLength = batch.length;
         if (Debug.isTracing()) { Debug.println(m, " prev="+prev+" as String="+new String(prev)+" batch="+batch+" HLQ_NAMES_BATCH_SIZE="+HLQ_NAMES_BATCH_SIZE+" batchLength="+batchLength);}
      
         if ( batchLength == 0 )
         {
            if (Debug.isTracing()) { Debug.println(m, " last batch returned was empty, so exiting loop.");}
            done = true;
         }
         else
         {
            // The batch is kept as returned. prev only receives a copy of its last name, so later
            // iterations never change stored batches.
            result.addElement( batch );

            int batchesAccumulated = result.size();
            
            //
            //Interpret the batch differently depending on whether it is a  
            //detailed or non-detailed list.
            //The difference is that the detailed lists also have dsorg info. 
            //
            int entrySize;
            if ( !isDetailed )
            {
               entrySize = SIZE_NONDETAIL_ENTRY;
            }
            else
            {
               entrySize = SIZE_DETAIL_ENTRY;
            }

            int batchCount = batchLength/entrySize;
            
            //
            //Position ending within the last entry and 
            //extract its entry name for use on the next iteration.
            //This is offset by 2 to skip the entry header.
            //
            int offsetToLastName = batchLength-entrySize+2;
            // This is used only for tracing. The bounds check keeps a short batch from throwing
            // here.
            String lastName = "*invalid*";
            if (offsetToLastName + MAX_DS_NAME_BYTES <= batchLength) 
            {  lastName = new String(batch, offsetToLastName, MAX_DS_NAME_BYTES);}

            if (Debug.isTracing()) { Debug.println(m, " batchLength="+batchLength+" batchesAccumulated="+batchesAccumulated+" entrySize="+entrySize+" batchCount="+batchCount+" offsetToLastName="+offsetToLastName+" lastName="+lastName);}

            // A batch must hold whole entries; otherwise offsetToLastName lands inside the wrong
            // entry.
            Debug.jrioAssert( m, batchLength%entrySize == 0);
            
            // For a full non-detailed batch of 200 × 46 = 9200 bytes, the last name starts at 9200
            // - 46 + 2 = 9156. Those 44 bytes become the key for the next request.
            System.arraycopy(batch, offsetToLastName, prev, 0, MAX_DS_NAME_BYTES );
            
            Debug.jrioAssert( m, prev[0] != 0 );
            
            if ( batchCount != HLQ_NAMES_BATCH_SIZE )   
            {
               if (Debug.isTracing()) { Debug.println(m, " last batch processed was short, so exiting loop.");}
               done = true;                  
            }
         }
      }
       
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
    
   /**
    Return all subordinate entries under the given HLQ, as an array of byte arrays,
    restricted as follows:
    <UL>
    <LI>If the isDetailed parameter is false, then *all* names are returned.</LI>
    <LI>If the isDirectory parameter is true, directories are extracted from each Batch and returned. </LI>
    <LI>If the isFile parameter is true, files are extracted from each Batch and returned. </LI>
    </UL>
    */
   private final byte[][] extractEntries 
   ( Vector batches, 
     boolean isDetailed, 
     boolean isDirectory, 
     boolean isFile )
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".extractEntries(Vector,boolean,boolean,boolean)";}
      if (Debug.isTracing()) { Debug.entry(m, 
	     " batches="+batches+
	     " isDetailed="+isDetailed+
		 " isDirectory="+isDirectory+
		 " isFile="+isFile ); }
      
      // Counting runs first and sizes the array exactly, so the selection below has to agree with
      // countEntries.
      int validCount = countEntries( batches, isDetailed, isDirectory, isFile );

      byte[][] result = new byte[validCount][];  

      int entryOffset;
      int entrySize, targetSize;
      if (!isDetailed)
      {
         // In non-detailed mode, only the 44 name bytes after the 2-byte header are copied.
         entryOffset = 2;
         entrySize = SIZE_NONDETAIL_ENTRY;
         targetSize = MAX_DS_NAME_BYTES;
      }
      else
      {
         // In detailed mode, the whole 210-byte entry is copied, header included, so callers must
         // skip SIZE_HEADER themselves.
         entryOffset = 0;
         entrySize = SIZE_DETAIL_ENTRY;
         targetSize = entrySize;
      }

      if (Debug.isTracing()) 
      { Debug.println(m, 
        " validCount="+validCount+
        " entryOffset="+entryOffset+
        " entrySize="+entrySize+
        " targetSize="+targetSize);}

      int resultIndex = 0;      
      
      int numberOfBatches = batches.size();
      Object[] batchArray = new Object[numberOfBatches];
      batches.copyInto(batchArray);
      
      for ( int batchIndex = 0; batchIndex < numberOfBatches; batchIndex++ )
      {
         byte[] batch = (byte[])batchArray[batchIndex];
         int batchLength = batch.length;

         if (Debug.isTracing()) { Debug.println(m, " batchIndex="+batchIndex+" numberOfBatches="+numberOfBatches+" batch="+batch+" batchLength="+batchLength);}

         Debug.jrioAssert( m, batchLength%entrySize == 0);
  
         for ( int entryIndex = 0; entryIndex < batchLength; entryIndex+=entrySize )
         {
            // The type is the second byte of each entry (NONVSAM_FILE_TYPE_INDEX).
            int entryTypeOffset = entryIndex+1;
            byte entryType = batch[entryTypeOffset];
            
            if (Debug.isTracing()) { Debug.println(m, " entryIndex="+entryIndex+" batchLength="+batchLength+" entryTypeOffset="+entryTypeOffset+" entryType="+entryType);}

            // In non-detailed mode every entry is copied whatever its type. In detailed mode,
            // type-0 entries are dropped and the flags choose PDS entries, other entries, or both.
            if ( !isDetailed || 
                 ( entryType != FILE_TYPE_IGNORE_FILE ) && 
			    ( ( isDirectory && entryType == FILE_TYPE_NONVSAM_PDS )   || 
                  ( isFile && entryType != FILE_TYPE_NONVSAM_PDS  ) ) )
            {
               byte[] bytes = new byte[targetSize];
               System.arraycopy( batch, entryIndex+entryOffset, bytes, 0, targetSize );
         
               if (Debug.isTracing()) { Debug.println(m, " bytes="+bytes+" resultIndex="+resultIndex);}
             
               Debug.jrioAssert( m, resultIndex <= validCount );
         
               result[resultIndex] = bytes;
               
               resultIndex++;
            }
         }
      }
      
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }
   
   /**
    Count the subordinate entries under the given HLQ.
    The parameters are used to determine which entries *not* to count.
    This means if a type of entry is not desired, set its Boolean
    parameter false.
    */
   private final int countEntries 
   ( Vector batches, 
     boolean isDetailed, 
     boolean isDirectory, 
     boolean isFile )
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".countEntries(Vector,boolean,boolean,boolean)";}
      if (Debug.isTracing()) { Debug.entry(m, " batches="+batches + " isDetailed="+isDetailed + " isDirectory="+isDirectory + " isFile="+isFile ); }
      
      // In detailed mode, if both flags are false the count is 0. In non-detailed mode every
      // entry is counted, matching extractEntries.
      int result = 0;
       
      int numberOfBatches = batches.size();
      Object[] batchArray = new Object[numberOfBatches];
      batches.copyInto(batchArray);
      
      int entrySize;
      if ( !isDetailed )
      {
         entrySize = SIZE_NONDETAIL_ENTRY;
      }
      else
      {
         entrySize = SIZE_DETAIL_ENTRY;
      }
      
      if (Debug.isTracing()) 
      { Debug.println(m, 
         " numberOfBatches="+numberOfBatches+
         " entrySize="+entrySize); }
      
      for ( int batchIndex = 0; batchIndex < batchArray.length; batchIndex++ )
      {
         byte[] batch = (byte[])batchArray[batchIndex];
         int batchLength = batch.length;

         if (Debug.isTracing()) { Debug.println
            (m, 
              " batchIndex="+batchIndex+
              " numberOfBatches="+numberOfBatches+ 
              " batch="+batch+
              " batchLength="+batchLength); }

         Debug.jrioAssert( m, batchLength%entrySize == 0);
  
         for ( int entryIndex = 0; entryIndex < batchLength; entryIndex+=entrySize )
         {
            int entryTypeOffset = entryIndex+1;
            byte entryType = batch[entryTypeOffset];

            if ( Debug.isTracing() ) 
            { Debug.println
              ( m,
                " entryIndex=" + entryIndex +
                " batchLength=" + batchLength +
                "entryTypeOffset=" + entryTypeOffset + 
                " entryType=" + entryType); }
            
            // This is the same test as the selection in extractEntries.
            if ( !isDetailed || 
                 ( entryType != FILE_TYPE_IGNORE_FILE ) && 
			       ( ( isDirectory && entryType == FILE_TYPE_NONVSAM_PDS )   || 
                   ( isFile && entryType != FILE_TYPE_NONVSAM_PDS  ) ) 
               )
            {
               if ( Debug.isTracing() ) { Debug.println( m, " result=" + result ); } 
               result++;
            }
         }
      }  
       
       
      if (Debug.isTracing()) { Debug.exit(m, " result="+result); }
      return result;
   }
    
   /**
    Return the a single batch of subordinate names under the given HLQ.
    <P>
    @return a batch (Byte array) of subordinate names under the HLQ
    */   
   private final byte[] getNextBatch( byte[] prevName, int batchSize, boolean isDetailed )
   {
      String m = null;
      if (Debug.isTracing()) { m = CID + ".getNextBatch(byte[],int,boolean)";}
      if (Debug.isTracing()) { Debug.entry(m, " prevName="+prevName+" as String="+new String(prevName)+ "  batchSize="+batchSize + " isDetailed="+isDetailed);}

      byte[] result = null;
      try
      {
         // The level name is converted to at most MAX_DS_LEVEL_BYTES (8) bytes.
         byte[] nativeLevelBytes = DataSetName.getByteArrayFromName( _nativeName, _nativeNameLength, MAX_DS_LEVEL_BYTES );
         result = NativeCatalog.getDataSetControlBlockBytesForLevel( nativeLevelBytes, prevName, batchSize, isDetailed, DataSetName._errorObject, Debug.isTracing() );
      }
      catch ( NativeException nativeException ) 
      { nativeException.rethrowError(); }
      finally
      {
         // A null result becomes an empty array, which getBatches treats as the end of the
         // listing.
         if(result == null)
         { result = new byte[0]; }
      }
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
   
   /**
    Return a String[] representing the byte[][].
    Each String is formed from the inner byte[] by skipping its leading
    characters and ending it at the first blank.
    byteArrays -- each element is a byte[] from which the String is formed
    skip -- an index into each inner byte[], signalling the first actual data
    trunc -- the maximum number of characters to keep
    */
   private static final String[] newStringArraySkipTrunc
   ( byte[][] byteArrays, 
     int skip, 
     int trunc )
   {
      String m = null;
      if (Debug.isTracing()) 
      { m = CID + ".newStringArraySkipTrunc(byte[][],int,int)"; }
      
      if (Debug.isTracing()) { Debug.entry(m, 
        " byteArrays="+byteArrays+
        " .lenght="+byteArrays.length+
        " skip="+skip+
        " trunc="+trunc);}

      int byteArraysLength = byteArrays.length;

      // The blank is taken from the platform default encoding, the same one BLANK_DSN_BYTES uses,
      // so the comparison holds under EBCDIC or ASCII.
      byte blankChar = " ".getBytes()[0]; //robust (for EBCDIC)
      
      String[] result = new String[byteArraysLength];
      
      for ( int i = 0; i < byteArraysLength; i++ ) 
      {
         int truncate = trunc;
         // Only bytes skip to skip+trunc-1 are scanned, so each inner array needs at least
         // skip+trunc bytes. A padded "IBMUSER.DATA" with skip 8 hits a blank at 12, giving
         // truncate 4 and "DATA". With no blank, all trunc bytes are kept; a blank at skip yields
         // "".
         for ( int j = skip; j < trunc+skip; j++ )
         {
            if ( byteArrays[i][j] == blankChar )
            {
               truncate = j-skip;
               break;
            }
         }
         if (Debug.isTracing()) { Debug.println(m, " i="+i+", .length="+byteArrays[i].length+", skip="+skip+", trunc="+trunc+" truncate="+truncate); }
         // The bytes are decoded with the platform default charset, matching how blankChar was
         // derived.
         result[i] = new String( byteArrays[i], skip, truncate);
      }
    
      if (Debug.isTracing()) { Debug.exit(m, " result="+result);}
      return result;
   }
}
