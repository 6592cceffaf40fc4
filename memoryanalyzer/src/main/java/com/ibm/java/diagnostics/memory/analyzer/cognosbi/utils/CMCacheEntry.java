/*
 * Holds the flag and small-number properties of one cached entry in a single int, and reads or
 * writes each of them through Bits masks. The masks are allocated once, as static fields from one
 * shared IntBitField, so every instance decodes its int the same way. Boolean properties use
 * one-bit masks. The output format uses 8 bits, deployment usage uses 2 and the tri-state disabled
 * value uses 2. isSecurityObject and isExternalSecurityObject derive their answers from the
 * hasExID and inCognosNS flags.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.IntBitField.Bits;

public class CMCacheEntry
{
   /**
    * Static initializers run in textual order, so the allocateBits calls below run in the order
    * they are declared; their widths add up to 30 bits of the int.
    */
   private static final IntBitField intBitField = new IntBitField();
   private static final Bits outputBits = intBitField.allocateBits(8);
   private static final Bits deployBits = intBitField.allocateBits(2);
   /**
    * Two bits hold four values, but only 0, 1 and 2 are written by setDisabled.
    */
   private static final Bits disabledBits = intBitField.allocateBits(2); //Uninitialized: 0, true: 1, false: 2
   private static final Bits hasRecipients = intBitField.allocateBits(1);
   private static final Bits hasRecipientsEmail = intBitField.allocateBits(1);
   private static final Bits hasSecurity = intBitField.allocateBits(1);
   private static final Bits inCognosNS = intBitField.allocateBits(1);
   private static final Bits hasExID = intBitField.allocateBits(1);
   private static final Bits hasCredNamespace = intBitField.allocateBits(1);
   private static final Bits hasExclusiveLock = intBitField.allocateBits(1);
   private static final Bits hasMessage = intBitField.allocateBits(1);
   private static final Bits hasChildMutex = intBitField.allocateBits(1);
   private static final Bits hasChildWithPolicy = intBitField.allocateBits(1);
   private static final Bits hasBurstChildren = intBitField.allocateBits(1);
   private static final Bits hasBurstChildrenOnly = intBitField.allocateBits(1);
   private static final Bits firstChildHasMaxName = intBitField.allocateBits(1);
   private static final Bits unusedBit31 = intBitField.allocateBits(5);
   /**
    * Packed value that every getter and setter reads or replaces; the constructor and setBits take
    * it as is.
    */
   private int bits;
   
   public CMCacheEntry(int bits)
   {
      this.bits = bits;
   }
   
   public int getBits()
   {
      return bits;
   }
   
   public void setBits(int bits)
   {
      this.bits = bits;
   }
   
   public boolean getHasBurstChildren()
   {
      return hasBurstChildren.isSet(bits);
   }
   
   public void setHasBurstChildren(boolean value)
   {
      this.bits = hasBurstChildren.setBits(bits, value);
   }
   
   public boolean getHasBurstChildrenOnly()
   {
      return hasBurstChildrenOnly.isSet(bits);
   }
   
   public void setHasBurstChildrenOnly(boolean value)
   {
      this.bits = hasBurstChildrenOnly.setBits(bits, value);
   }
   
   public boolean getHasChildWithPolicy()
   {
      return hasChildWithPolicy.isSet(bits);
   }
   
   public void setHasChildWithPolicy(boolean value)
   {
      this.bits = hasChildWithPolicy.setBits(bits, value);
   }
   
   public boolean getHasChildMutex()
   {
      return hasChildMutex.isSet(bits);
   }
   
   public void setHasChildMutex(boolean value)
   {
      this.bits = hasChildMutex.setBits(bits, value);
   }
   
   public boolean getHasCredNamespace()
   {
      return hasCredNamespace.isSet(bits);
   }
   
   public void setHasCredNamespace(boolean value)
   {
      this.bits = hasCredNamespace.setBits(bits, value);
   }
   
   public boolean getHasExclusiveLock()
   {
      return hasExclusiveLock.isSet(bits);
   }
   
   public void setHasExclusiveLock(boolean value)
   {
      this.bits = hasExclusiveLock.setBits(bits, value);
   }
   
   public boolean getHasExID()
   {
      return hasExID.isSet(bits);
   }
   
   public void setHasExID(boolean value)
   {
      this.bits = hasExID.setBits(bits, value);
   }
   
   public boolean getHasMessage()
   {
      return hasMessage.isSet(bits);
   }
   
   public void setHasMessage(boolean value)
   {
      this.bits = hasMessage.setBits(bits, value);
   }
   
   public boolean getHasRecipients()
   {
      return hasRecipients.isSet(bits);
   }
   
   public void setHasRecipients(boolean value)
   {
      this.bits = hasRecipients.setBits(bits, value);
   }
   
   public boolean getHasRecipientsEmail()
   {
      return hasRecipientsEmail.isSet(bits);
   }
   
   public void setHasRecipientsEmail(boolean value)
   {
      this.bits = hasRecipientsEmail.setBits(bits, value);
   }
   
   public boolean getHasSecurity()
   {
      return hasSecurity.isSet(bits);
   }
   
   public void setHasSecurity(boolean value)
   {
      this.bits = hasSecurity.setBits(bits, value);
   }
   
   public boolean getInCognosNS()
   {
      return inCognosNS.isSet(bits);
   }
   
   public void setInCognosNS(boolean value)
   {
      this.bits = inCognosNS.setBits(bits, value);
   }
   
   public int getOutputFormat()
   {
      return outputBits.getBits(bits);
   }
   
   /**
    * The value is passed to the 8-bit field unchecked, unlike setDeploymentObjectUsage.
    */
   public void setOutputFormat(int value)
   {
      this.bits = outputBits.setBits(bits, value);
   }
   
   public boolean getFirstChildHasMaxName()
   {
      return firstChildHasMaxName.isSet(bits);
   }
   
   public int getDeploymentObjectUsage()
   {
      return deployBits.getBits(bits);
   }
   
   /**
    * The range 0..3 is exactly what the 2-bit deployBits field can hold; for example, 4 is
    * rejected with IllegalArgumentException before any bits change.
    */
   public void setDeploymentObjectUsage(int value)
   {
      if (value < 0 || value > 3)
         throw new IllegalArgumentException("deploymentObjectUsage exceeds the maximum (3): "+value);
      this.bits = deployBits.setBits(bits, value);
   }
   
   /**
    * Encodes the tri-state Boolean as null→0, TRUE→1, FALSE→2, so "never set" stays distinct from
    * false.
    */
   public void setDisabled(Boolean disabled)
   {
      int value;
      if(disabled == null)
    	  value = 0;
      else if (disabled)
    	  value = 1;
      else
    	  value = 2;
      this.bits = disabledBits.setBits(bits, value);
   }
   
   /**
    * Decodes with the inverse mapping; any other stored value, including 0 or a raw 3 written via
    * setBits, yields null.
    */
   public Boolean getDisabled()
   {
	   Boolean retVal = null;
	   if (disabledBits.getBits(bits) == 1)
		   retVal = Boolean.TRUE;
	   else if (disabledBits.getBits(bits) == 2)
		   retVal = Boolean.FALSE;
	  	return retVal;
   }
   
   /**
    * True when the entry has an external id or lies in the Cognos namespace; for example,
    * hasExID=false and inCognosNS=true gives true.
    */
   public boolean isSecurityObject()
   {
	   if(getHasExID() || getInCognosNS())
		   return true;
	   else
		   return false;
   }
   
   /**
    * True only for an external id outside the Cognos namespace; hasExID=true with inCognosNS=true
    * gives false.
    */
   public boolean isExternalSecurityObject()
   {
	   if(getHasExID() && !getInCognosNS())
		   return true;
	   else
		   return false;
   }
   

}
