/*
 * Turns bytes into hexadecimal text, two characters each, high digit first; null gives an empty
 * array.
 */
package com.ibm.recordio.impl;

/**
 * Converts bytes to hexadecimal characters, two per byte, high digit first.
 */
public final class HexConversion
{
   private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

   private HexConversion()
   {
   }

   public static char[] ByteArrayToCharArray(byte[] bytes)
   {
      if (bytes == null) return new char[0];
      final char[] chars = new char[bytes.length * 2];
      for (int i = 0; i < bytes.length; i++) {
         // The mask undoes sign extension: byte -91 shifts to -6 and masks to 10, giving 'A'.
         chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
         chars[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
      }
      return chars;
   }
}
