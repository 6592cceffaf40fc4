package com.ibm.recordio;

/**
 * The key of a keyed record: its bytes.
 */
public interface IKey
{
   /**
    * Key returns its stored array, not a copy, so writing into the result changes the key.
    */
   byte[] getBytes();
}
