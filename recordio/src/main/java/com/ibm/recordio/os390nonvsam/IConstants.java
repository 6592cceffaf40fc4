package com.ibm.recordio.os390nonvsam;

/***************************************************************************/
/**********************************<NL>
 The static constants used by the OS/390 non-VSAM package.
 */
public interface IConstants 
   extends com.ibm.recordio.IConstants
{  
   public static final String NONVSAM_PID = "com.ibm.recordio.os390nonvsam";
   public static final String NONVSAM_LIB = "JrioOS390";
   public static final String NONVSAM_TEST_LIB = "JrioOS390Test";

   public static final String NONVSAM_RESOURCE = "com.ibm.recordio.os390nonvsam.MessageBundleForNonvsam";

   /**
    Maximum length of an HLQ.
    */
   public static final int MAX_DS_LEVEL_BYTES = 8;

   /**
    Maximum length of a data set name.
    */
   public static final int MAX_DS_NAME_BYTES = 44;

   public static final int MAX_PDS_MEMBER_NAME_BYTES = 8;
	

   /**
    Start of fields in the byte arrays as received from the
    native layer to extract file attributes.
    */
   public static final int REC_START = 0;

   public static final int SIZE_FILE_ATTR_BYTES    = 8;
   public static final int SIZE_FILE_NAME_BYTES    = 44;
   public static final int SIZE_FILE_STATS_BYTES   = 6;
   public static final int SIZE_FILE_VOLSER_BYTES  = 6;

   //Index of the file type byte within an entry received from the native layer
   public static final int NONVSAM_FILE_TYPE_INDEX = 1; 
	
   /**
     Index of the file name within an entry received from the native layer.
    */
	public static final int NONVSAM_FILE_NAME_INDEX  = NONVSAM_FILE_TYPE_INDEX  + 1;
	
   // Size of a data set control block received from the native layer
   public static final int SIZE_DSCB_BYTES = 208;

   /**
    * This must equal MAX_DS_LEVEL_BYTES (8).
    */
   public static final int SIZE_HLQ = MAX_DS_LEVEL_BYTES;

   // Prefix of OS/390 data set names
   public static final String  OS390_PREFIX= "//";
   /**
    * This equals 2, the length of the "//" that HlqDirectory subtracts from full names.
    */
   public static final int OS390_PREFIX_LENGTH = OS390_PREFIX.length();
   
   /**
    * These are exactly 44 blanks, equal to MAX_DS_NAME_BYTES. HlqDirectory sizes its resume key
    * from this length and copies 44 bytes into it.
    */
   public static final String BLANK_DSN = "                                            ";
   public static final byte[]  BLANK_DSN_BYTES = BLANK_DSN.getBytes();

   /**
    * These are 8 blanks, one HLQ width (MAX_DS_LEVEL_BYTES).
    */
   public static final String BLANK_HLQ = "        ";
   public static final byte[]  BLANK_HLQ_BYTES = BLANK_HLQ.getBytes();
      
   public static final int FILE_TYPE_BYTE_SIZE = 1;
   
   // Number of entries requested per batch when listing an HLQ.
   public static final int HLQ_NAMES_BATCH_SIZE = 200;
   
   //Test strings
   public static final String IBMUSER_STRING = "IBMUSER ";
   /**
    * This is padded with blanks to the 8-byte HLQ width, like IBMUSER_STRING.
    */
   public static final String SYS1_STRING = "SYS1    ";

   public static final int HLQS_TO_FIND_SYS1 = 2000;
   public static final int SMALL_HLQ_REQUEST = 700;
   public static final int SMALL_DSN_REQUEST = 50;
   public static final int LARGE_DSN_REQUEST = 4500;
   public static final int DSNS_TO_FIND_LINKLIB= 2000;
	
   /**
    * This is read once, when the interface is initialized.
    */
   public static final String FILE_ENCODING = System.getProperty("file.encoding");
	
	
   /**
     File type bytes returned from native code.
    */
   public static final byte FILE_TYPE_NONVSAM_SEQ   = -94;
   /**
    * These are signed Java bytes, compared directly with the raw type byte. HlqDirectory treats
    * only this type as a directory.
    */
   public static final byte FILE_TYPE_NONVSAM_PDS   = -105;
   public static final byte FILE_TYPE_VSAM          = -91;
   public static final byte FILE_TYPE_MIGRATED      = -108;

   public static final byte FILE_TYPE_OTHER         = -106;

   /**
    * Entries with a zero type byte are left out of HlqDirectory's detailed counts and selections.
    */
   public static final byte FILE_TYPE_IGNORE_FILE   = (byte) 0x00;
    

   /**
     Access codes used to perform file access operations.
    */
   public static final int ACCESS_REQUEST_FOR_READ      = 0x02;
   public static final int ACCESS_REQUEST_FOR_UPDATE    = 0x04;
   public static final int ACCESS_REQUEST_FOR_CONTROL   = 0x08;  
   public static final int ACCESS_REQUEST_FOR_ALTER     = 0x80;     

   /**
     Types used when checking whether a file exists.
    */
   public static final int EXISTS_TYPE_RECORD_FILE  = -1;
   public static final int EXISTS_TYPE_PDS          = -2;
   public static final int EXISTS_TYPE_ANY          = -3;
   public static final int EXISTS_TYPE_VSAM         = -4;


   /**
    Access modes
    */
   public static final int FILE_ACCESS_READ = 1;
   /**
    * This is a separate bit from FILE_ACCESS_READ, so both fit in one int: 1 | 2 = 3.
    */
   public static final int FILE_ACCESS_WRITE = 1<<1;

   /**
     Default DD name.
    */
   public static final String DEFAULT_DDN = "DD:SYSxxxxx";
	

   //--------------------------------------VSAM-specific--------------------------------------//

   public static final int VSAM_DATA_OFFSET = 4;
   public static final int VSAM_RDW_HALFWORD_OFFSET = 0;
   /**
    * The data starts right after the 4-byte RDW; changing VSAM_DATA_OFFSET changes this size too.
    */
   public static final int VSAM_RDW_SIZE = VSAM_DATA_OFFSET;

   public static final int VSAM_BDW_SIZE = 4;
}
