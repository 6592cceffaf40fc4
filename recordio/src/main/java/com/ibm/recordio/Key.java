package com.ibm.recordio;

import com.ibm.record.IRecord;
import com.ibm.recordio.impl.Debug;

import java.io.Serializable;
import java.util.Arrays;

// 
// Source File Name: Key.java
//
// Classes: 
// <A href="com/ibm/recordio/Key.html">Key</A>
// - Key implements IKey.
//
//
/**
 <code>Key</code> implements IKey.
 Use <code>getBytes()</code> to retrieve the bytes.
 <p>The <bold>recordio</bold> package 
 provides a portable toolkit
 for record base file and directory manipulation on various platforms
 including Personal Computers (PCs), mainframes (zOS), etc.
 */
public class Key implements IComparable, IConstants, IKey, Serializable
{
   //constants
   private static final String CID =
      "com.ibm.recordio.Key<$Revision: 1.19 $>";
   /**
    * Fixed id keeps serialized keys readable across builds that do not change the field layout.
    */
   public static final long serialVersionUID = 1L;

   //fields
   /**
    * Bytes that represent the key.
    */
   protected byte [] _bytes;
   //methods
   
   /**
    * Construct a key.
    * Use the static methods instead of this protected method.
    */
   protected Key()
   {
   }
   
   /**
    * Construct a key.
    * Use the static methods instead of this method.
    * @param bytes the bytes associated with the key.
    */
   public Key(byte[] bytes)
   {
      // The array is kept by reference, not copied, so later writes to it by the caller change
      // this key.
      _bytes = bytes;
   }
   
   /**
    * Construct a key.
    * @param record the record with the key.
    * @param offset the offset of the key. 
    * @param length the byte length of the key.
    * @return the key.
    */
   public static IKey getKey(IRecord record, int offset, int length)
   {
      final String id = Debug.isTracing() ? CID + 
         ".getKey(IRecord, int, int)" : null;
      if (Debug.isTracing()) Debug.entry(id);
      // The slice must lie inside the record bytes; an offset or length past the end makes
      // arraycopy throw IndexOutOfBoundsException.
      final byte [] allBytes = record.getBytes();
      // A fresh array holds the key, so the key does not alias the record's buffer. For offset 2
      // and length 3 it holds record bytes 2, 3 and 4.
      final byte [] keyBytes = new byte [length];
      System.arraycopy(allBytes, offset, keyBytes, 0, length);
      if (Debug.isTracing()) Debug.exit(id);
      return getKey(keyBytes);
   }
         
   /**
    * Construct a key.
    * @param bytes the bytes associated with the key.
    * @return the key.
    */
   public static IKey getKey(byte[] bytes)
   {
      final String id = Debug.isTracing() ? CID + 
         ".getKey(byte[])" : null;
      // The bytes are decoded with the platform default charset only for the trace text; the key
      // still stores the raw bytes.
      if (Debug.isTracing()) Debug.entry(id, " bytes=" + new String (bytes));
      return new Key(bytes);
   }
   
   /**
    * Get the bytes representing the key.
    * @return The bytes.
    */
   public byte[] getBytes()
   {
      return _bytes;
   }
   
   /**
    * Compare this key with another.
    * Returns 1 if this key sorts before the other, -1 if after, 0 if equal.
    */
   public int compareTo(Object other)
   {
      final String id = Debug.isTracing() ? CID + 
         ".compareTo(Object)" : null;
      if (Debug.isTracing()) Debug.entry(id, " other=" + other);
      int result = 0;
      // The other object must be a Key; anything else throws ClassCastException, and so does
      // equals.
      final byte [] otherBytes = ((Key)other).getBytes();
      int otherSize = 0;
      // A null _bytes on this key throws NullPointerException here, while a null on the other side
      // counts as length 0.
      final int thisSize = _bytes.length;
      if (otherBytes != null)
         otherSize = otherBytes.length;
      if (Debug.isTracing())
         Debug.println(id, " thisSize=" + thisSize + 
            " otherSize=" + otherSize);
      // Signs are inverted from the usual compareTo contract: a shorter or smaller key yields 1.
      // The length result stands only when the shared prefix is equal, so [1,2] against [1,2,0]
      // gives 1.
      if (thisSize < otherSize) result = 1;
      if (thisSize > otherSize) result = -1;
      for (int i=0; i < thisSize && i < otherSize; ++i)
      {
         // Bytes compare as signed Java values, so 0x80 (-128) sorts below 0x7F.
         if (_bytes[i] < otherBytes[i])
         {
            if (Debug.isTracing())
            {
               Debug.println(id, " i=" + i + 
                  " _bytes[i]=" + _bytes[i] +
                  "< otherBytes[i]=" + otherBytes[i]);
            }
            result = 1;
            break;
         }
         else if (_bytes[i] > otherBytes[i])
         {
            result = -1;
            if (Debug.isTracing())
            {
               Debug.println(id, " i=" + i + 
                  " _bytes[i]=" + _bytes[i] +
                  "> otherBytes[i]=" + otherBytes[i]);
            }
            break;
         }
      }
      if (Debug.isTracing()) Debug.exit(id, " result=" + result);
      return result;
   }
   
   /** 
    * The object equals this key if it compares as equal.
    * @param obj the object to compare with
    *  
    * @return true if the keys are equal; false otherwise.
    */
   public boolean equals(Object obj)
   {
      // Equality follows compareTo, so keys with equal length and equal bytes are equal.
      return compareTo(obj) == 0;
   }

   /**
    * Hash code consistent with equals; null bytes hash like an empty key.
    * @return the hash code of the key bytes.
    */
   public int hashCode()
   {
      return Arrays.hashCode(_bytes == null ? new byte [0] : _bytes);
   }
   
   /**
    * Return the printable version of the key.
    * @return The printable form of the key bytes.
    */
   public String toString()
   {
      final StringBuffer sb = new StringBuffer();
      sb.append("Key._bytes=")
      .append(Debug.dumpBytes(_bytes));
      return sb.toString();
   }
   

}
