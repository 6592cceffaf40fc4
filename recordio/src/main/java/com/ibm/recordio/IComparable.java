package com.ibm.recordio;

/**
 * Objects with an order: negative, zero or positive as this object comes before, with or after the
 * other.
 */
public interface IComparable
{
   /**
    * Takes Object, so implementations cast and can throw ClassCastException for other types.
    */
   int compareTo(Object other);
}
