package com.ibm.recordio.os390nonvsam;

import java.io.Serializable;

/***************************************************************************/
/**********************************<NL>
 Interface to provide access to JRIO NonVsamFile attributes.
*/
public interface IDsorgPs 
   extends IConstants, Serializable
{  
   /**
    * Implementing this interface implies Serializable and IConstants, so every implementation
    * inherits these constants and can be serialized.
    */
   public static final long serialVersionUID = 1L;

   /**
    * Files are blocked by default; setBlocked(false) selects unblocked.
    */
   public static final boolean JRIO_DEFAULT_IS_BLOCKED = true;
   /**
    * This is the default value offered for the block size, of the same int kind passed to
    * setBlockSize.
    */
   public static final int JRIO_DEFAULT_BLOCKSIZE_HINT = 16000;
     
   /**
    Indicates whether the file is blocked.
    */
   boolean isBlocked();

   /**
    Indicates extent type to use when allocating space for files.
    */
   String getAllocationType();

   /**
     Returns the blocksize.
    */
   int getBlockSize();
   
   
   /**
    Returns the primary allocation.
    */
   int getPrimaryAllocation();

   /**
    Returns the secondary allocation.
    */
   int getSecondaryAllocation();
  
    /**
    Set the blocking attribute (TRUE/FALSE == BLOCKED/UNBLOCKED).
    
    @param isBlocked <code>true</code> indicates a blocked file,
      <code>false</code> indicates an unblocked file.
   */
   void setBlocked(boolean isBlocked);
  
   /**
    Set the extent type to use when allocating space for files.
    */
   void setAllocationType (String AllocationUnitCode);
  
   /**
    Set the blocksize.
    */
   void setBlockSize(int blocksize);

   /**
    Set the amount to allocate as primary.
    */
   void setPrimaryAllocation (int primaryUnits);  // in units described by AllocationType
  
   /**
    Set the amount to allocate as secondary.
    */
   void setSecondaryAllocation (int secondaryUnits);  // in units described by AllocationType

}
