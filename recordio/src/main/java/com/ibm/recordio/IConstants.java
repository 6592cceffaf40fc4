package com.ibm.recordio;

// 
// Source File Name: IConstants.java
//
// Classes: 
// <A href="com/ibm/recordio/IConstants.html">IConstants</A>
//  Constants specific to RecordIO.
//
//  <code>IConstants</code> contains/defines constants specific to RecordIO. 
//  Includes both default values and defined constants.
//  The <bold>recordio</bold> package provides a portable toolkit
//  for record base file and directory manipulation on various platforms
//  including Personal Computers (PCs), mainframes (zOS), etc.  
//
public interface IConstants 
{
   //RecordIO constants
   /**
   JRIO release 1.
   <pre><code>public static final int</code> <br>
   <code>JRIO_REL_1 = 1;</code>
   </pre>   
   */   
   public static final int JRIO_REL_1        = 1;
   /**
   Read EOF value.
   <pre><code>public static final int</code> <br>
   <code>JRIO_READ_EOF = -1;</code>
   </pre>   
   */   
   public static final int JRIO_READ_EOF     = -1;

   /**
   Read mode.
   <pre><code>public static final String</code> <br>
   <code>JRIO_READ_MODE = "r";</code>
   </pre>   
   */   
   public static final String JRIO_READ_MODE = "r";
   
   /**
   Read write mode.
   <pre><code>public static final String</code> <br>
   <code>JRIO_READ_WRITE_MODE = "rw";</code>
   </pre>   
   */   
   public static final String JRIO_READ_WRITE_MODE = "rw";   
 
   /**
   Record format fixed block.
   <pre><code>public static final String</code> <br>
   <code>JRIO_FIXED_MODE = "FB";</code>
   </pre>   
   */   
   public static final String JRIO_FIXED_MODE = "FB";
   /**
   Record format variable block.
   <pre><code>public static final String</code> <br>
   <code>JRIO_VARIABLE_MODE = "VB";</code>
   </pre>   
   */   
   public static final String JRIO_VARIABLE_MODE = "VB";
   /**
   Record format variable block spanned.
   <pre><code>public static final String</code> <br>
   <code>JRIO_VARIABLE_SPAN_MODE = "VBS";</code>
   </pre>   
   */   
   public static final String JRIO_VARIABLE_SPAN_MODE = "VBS";

   /**
   Default record format is fixed.
   <pre><code>public static final String</code> <br>
   <code>JRIO_DEFAULT_RECORD_FORMAT = "FB";</code>
   </pre>   
   */   
   public static final String JRIO_DEFAULT_RECORD_FORMAT = JRIO_FIXED_MODE;
   /**
   Default record length is 80.
   <pre><code>public static final int</code> <br>
   <code>JRIO_DEFAULT_RECORD_LENGTH = 80;</code>
   </pre>   
   */   
   public static final int JRIO_DEFAULT_RECORD_LENGTH = 80;
   /**
   Minimum record length is 1.
   <pre><code>public static final int</code> <br>
   <code>JRIO_MIN_RECORD_LENGTH = 1;</code>
   </pre>   
   */   
   public static final int JRIO_MIN_RECORD_LENGTH = 1;
   /**
   Minimum FB record length is 1.
   <pre><code>public static final int</code> <br>
   <code>JRIO_MIN_FB_RECORD_LENGTH = 1;</code>
   </pre>   
   */   
   public static final int JRIO_MIN_FB_RECORD_LENGTH = 1;
   /**
   Minimum VB record length is 5. Note that 4 bytes are used by the
   VBS, VB header.
   <pre><code>public static final int</code> <br>
   <code>JRIO_MIN_VB_RECORD_LENGTH = 5;</code>
   </pre>   
   */   
   public static final int JRIO_MIN_VB_RECORD_LENGTH = 5;
   /**
   Maximum record length is 32760.
   <pre><code>public static final int</code> <br>
   <code>JRIO_MAX_RECORD_LENGTH = 32760;</code>
   </pre>   
   */   
   public static final int JRIO_MAX_RECORD_LENGTH = 32760;
   /**
   Maximum FB record length is 32760.
   <pre><code>public static final int</code> <br>
   <code>JRIO_MAX_FB_RECORD_LENGTH = 32760;</code>
   </pre>   
   */   
   public static final int JRIO_MAX_FB_RECORD_LENGTH = 32760;
   /**
   Maximum VB record length is 32756 (using 4 bytes for the length header). 
   <pre><code>public static final int</code> <br>
   <code>JRIO_MAX_VB_RECORD_LENGTH = 32756;</code>
   </pre>   
   */   
   public static final int JRIO_MAX_VB_RECORD_LENGTH = 32756;

   /**
   A directory entry is POSIX.
   <pre><code>public static final byte</code> <br>
   <code>JRIO_DIR_ENTRY_POSIX = (byte)0;</code>
   </pre>   
   */   
   public static final byte JRIO_DIR_ENTRY_POSIX = (byte)0;
   /**
   A directory entry is a catalog entry (e.g. a z/OS cataloged data set).
   <pre><code>public static final byte</code> <br>
   <code>JRIO_DIR_ENTRY_CATALOG = (byte)1;</code>
   </pre>   
   */   
   public static final byte JRIO_DIR_ENTRY_CATALOG = (byte)1;
   /**
   A directory entry is a z/OS HLQ.
   <pre><code>public static final byte</code> <br>
   <code>JRIO_DIR_ENTRY_HLQ = (byte)2;</code>
   </pre>   
   */   
   public static final byte JRIO_DIR_ENTRY_HLQ = (byte)2;
   /**
   A directory entry is a z/OS PDS.
   <pre><code>public static final byte</code> <br>
   <code>JRIO_DIR_ENTRY_PDS = (byte)3;</code>
   </pre>   
   */   
   public static final byte JRIO_DIR_ENTRY_PDS = (byte)3;
   /**
   A directory entry begins with a byte signifying its type.
   <pre><code>public static final int</code> <br>
   <code>JRIO_DIR_ENTRY_TYPE_BYTE_SIZE = 1;</code>
   </pre>   
   */   
   public static final int JRIO_DIR_ENTRY_TYPE_BYTE_SIZE = 1;   
   /**
   Four reserved instances of int.
   <pre><code>public static final int</code> <br>
   <code>JRIO_DIR_ENTRY_RESERVED_SIZE = 16;</code>
   </pre>   
   */   
   public static final int JRIO_DIR_ENTRY_RESERVED_SIZE = 16;
   
   
   //RIO constants
   /** 
   The base pid of base RecordIO class files. 
   <pre><code>public static final String</code> <br>
   <code>BASE_PID = "com.ibm.recordio"; </code>
   </pre> 
   */
   public static final String BASE_PID = "com.ibm.recordio";
   /** 
   The base resource id of the file the contains the local messages of
   base RecordIO class files. 
   <pre><code>public static final String</code> <br>
   <code>BASE_RESOURCE = "com.ibm.recordio.MessageBundleForBase"; </code>
   </pre> 
   */
   public static final String BASE_RESOURCE = 
      BASE_PID + ".MessageBundleForBase";
   /**
   Block allocation type.
   <pre><code> public static final String </code> <br>
   <code>JRIO_BLOCK_ALLOC_TYPE = "BLOCKS"; </code>
   </pre> 
   */
   public static final String JRIO_BLOCK_ALLOC_TYPE = "BLOCKS";
   /**
   Cylinder allocation type.
   <pre><code> public static final String </code> <br>
   <code>JRIO_CYL_ALLOC_TYPE = "CYLINDERS"; </code>
   </pre> 
   */
   public static final String JRIO_CYL_ALLOC_TYPE = "CYLINDERS";
   /**
   Track allocation type.
   <pre><code> public static final String </code> <br>
   <code>JRIO_TRACK_ALLOC_TYPE = "TRACKS"; </code>
   </pre> 
   */
   public static final String JRIO_TRACK_ALLOC_TYPE = "TRACKS";
   /** 
   Default average block size.
   <pre><code> public static final int </code> <br>
   <code>JRIO_DEFAULT_AVERAGE_BLOCK_SIZE = 6080; </code>
   </pre> 
   */
   public static final int JRIO_DEFAULT_AVERAGE_BLOCK_SIZE = 6080;
   /** 
   Default primary allocation size.
   <pre><code> public static final int </code> <br>
   <code>JRIO_DEFAULT_PRIM_ALLOC_SIZE = 5000; </code>
   </pre> 
   */
   public static final int JRIO_DEFAULT_PRIM_ALLOC_SIZE = 5000;
   /** 
   Default secondary allocation size.
   <pre><code> public static final int </code> <br>
   <code>JRIO_DEFAULT_SEC_ALLOC_SIZE = 100; </code>
   </pre> 
   */
   public static final int JRIO_DEFAULT_SEC_ALLOC_SIZE = 100;
   /** 
   String for default allocation type
   <pre><code> public static final String </code> <br>
   <code>JRIO_DEFAULT_ALLOC_TYPE = "DEFAULT"; </code>
   </pre> 
   */
   public static final String JRIO_DEFAULT_ALLOC_TYPE = "DEFAULT";
   /**
   Default number of directory blocks.
   <pre><code>public static final int</code> <br>
   <code> JRIO_DEFAULT_DIRECTORY_BLOCKS = 1;</code>
   </pre> 
   */
   public static final int JRIO_DEFAULT_DIRECTORY_BLOCKS = 1;
   /**
    Default disposition type.
    <pre><code>public static final String</code> <br>
    <code> JRIO_DEFAULT_DSP_TYPE = "OLD";</code>
    </pre> 
    */
    public static final String JRIO_DEFAULT_DSP_TYPE = "OLD";
    /**
     * Disposition type SHR.
     * <pre><code>public static final String</code> <br>
     * <code> JRIO_DSP_TYPE_SHR = "SHR";</code>
     * </pre>
     */
     public static final String JRIO_DSP_TYPE_SHR = "SHR";
     /**
      * Disposition type OLD.
      * <pre><code>public static final String</code> <br>
      * <code> JRIO_DSP_TYPE_OLD = "OLD";</code>
      * </pre>
      */
      public static final String JRIO_DSP_TYPE_OLD = "OLD";
} // public interface IConstants
