package com.ibm.java.diagnostics.core;

import java.math.BigInteger;

/**
 * Class containing static methods to convert a strings into numbers formated as specified hex strings
 *
 *
 */
public class NumberUtils {
	/**
	 * The float and double entries share one format; only the hex widths differ, 16, 8, 4 and 2
	 * digits for long, int, short and byte.
	 */
	private enum FormatEnum {
		HEX_LONG("0x%016x"),
		HEX_SHORT("0x%04x"),
		HEX_BYTE("0x%02x"),
		HEX_INT("0x%08x"),
		DEC_FLOAT("%e"),
		DEC_DOUBLE("%e");

		private final String format;
		FormatEnum(String format) {
			this.format = format;
		}

		public String getFormat() {
			return format;
		}
	}

	/**
	 * Same pattern as HEX_LONG, so addresses are always 16 hex digits, even for 32 bit pointers.
	 */
	private static String hexfmt = "0x%016x";

	/**
	 * Converts a hex (beginning with 0x) or decimal string into a {@link Long}.
	 * @param num
	 * @return {@link Long} of num or null if num is null.
	 * @throws NumberUtilsException when the conversion fails.
	 */
	public static Long toLong(String num) throws NumberUtilsException {
		Long l = null;
		int radix = 10;
		if (num != null) {
			// Only lower case "0x" is seen as a prefix; "0X" stays in the text and parsing then
			// fails.
			if (num.startsWith("0x")) {
				num = num.substring(2);
				radix = 16;
			}

			try {
				// Hex values above Long.MAX_VALUE overflow here, for example 0xffffffffffffffff.
				l = new Long(Long.parseLong(num, radix));
			} catch (NumberFormatException nfe) {
				try {
					// The retry always uses radix 16, even when the input was decimal.
					// "0xffffffffffffffff" gives -1 because longValue keeps the low 64 bits, and
					// an overflowing decimal string is read as hex instead.
					BigInteger bi = new BigInteger(num, 16);
					l = bi.longValue();
				} catch (NumberFormatException nfe2) {
					throw new NumberUtilsException(nfe2.getMessage(), nfe2);
				}
			}
		}

		return l;
	}

	/**
	 * Converts a {@link String} into a {@link String} formatted in specified hex format (currently is 0x...)
	 * @param num
	 * @return The {@link String} in hex format of the string
	 */
	public static String toHexString(String num) {
		Long l = null;

		if (num != null) {
			// A string that already starts with "0x" is returned as it is, with no check that the
			// rest is hex.
			if (num.startsWith("0x"))
				return num;

			try {
				l = new Long(Long.parseLong(num, 10));
				// Negative values come out in two's complement, so "-1" gives
				// "0xffffffffffffffff".
				return "0x" + Long.toHexString(l.longValue());
			} catch (NumberFormatException nfe) {
				try {
					BigInteger bi = new BigInteger(num, 10);
					// Reached only for decimals too large for a long; BigInteger keeps the sign,
					// so a large negative number comes out as "0x-..." rather than in two's
					// complement.
					return "0x" + bi.toString(16);
				} catch (NumberFormatException nfe2) {
					//ignore we'll null this out in the next return
				}
			}
		}

		// Returns null for null input and for input that is not a decimal number.
		return null;
	}


	/**
	 * Converts a long value into a {@link String} with a hex format. This is used for addresses.
	 * @param ptr - 32b or 64b pointer value.
	 * @return String with formated as a hex value
	 */
	public static String toHexStringAddr(long ptr) {
		return String.format(hexfmt, Long.valueOf(ptr));
	}

	/**
	 * Converts a long value into a {@link String} with a hex format. <br>
	 * <br>
	 * The output has a fixed width with leading zeros.
	 * 
	 * @param value
	 * @return String with formated as a hex value
	 */
	public static String toHexString(long value) {
		return String.format(FormatEnum.HEX_LONG.getFormat(), Long.valueOf(value));
	}

	/**
	 * Converts a short value into a String with a hex format
	 * @see #toHexString(long)
	 * @param i
	 * @return String with formated as a hex value
	 */
	public static String toHexString(short i) {
		// For negative values %x prints the two's complement of the boxed type, so (short)-1 gives
		// 0xffff and not 16 digits.
		return String.format(FormatEnum.HEX_SHORT.getFormat(), Short.valueOf(i));
	}

	/**
	 * Converts a int (4 byte) into a String with a hex format
	 * @see #toHexString(long)
	 * @param i
	 * @return String with formated as a hex value
	 */
	public static String toHexString(int i) {
		return String.format(FormatEnum.HEX_INT.getFormat(), Integer.valueOf(i));
	}

	/**
	 * Converts a byte into a String with a hex format
	 * @param b
	 * @return String with formated as a hex value
	 */
	public static String toHexString(byte b) {
		return String.format(FormatEnum.HEX_BYTE.getFormat(), Byte.valueOf(b));
	}

	/**
	 * Converts a float into scientific notation
	 * @param f
	 * @return String
	 */
	public static String toString(float f) {
		return String.format(FormatEnum.DEC_FLOAT.getFormat(), Float.valueOf(f));
	}
	/**
	 * Converts a double into scientific notation
	 * @param d
	 * @return String
	 */
	public static String toString(double d) {
		return String.format(FormatEnum.DEC_DOUBLE.getFormat(), Double.valueOf(d));
	}

	/**
	 * Converts a long value (usually bytes) into human readable format,
	 * <pre>
	 * Power (1024^x)  Name       Human readable format
	 *     0           Bytes      B
	 *     1            K         KB
	 *     2            M         MB
	 *     3            G         GB
	 * </pre>
	 *
	 * Minimum unit is bytes and maximum unit is GB; larger values are shown in GB.
	 *
	 * @param numBytes
	 * @return String
	 */
	public static String humanize(long numBytes){
		// Zero is handled first because log10(0) is negative infinity. Negative input gives NaN
		// from log10, which casts to 0, so it is shown in bytes.
		if(numBytes == 0) return "0";

		String suffix[] = new String[]{" B", "KB", "MB", "GB"};
		// This is the power of 1024, capped at 3 (GB). For example 1536 gives
		// log10(1536)/log10(1024) of about 1.06, which truncates to 1, KB.
		int base10Exponent = Math.min((int)(Math.log10(numBytes)/Math.log10(1024)), suffix.length - 1);
		double returnValue = numBytes/Math.pow(1024.0, base10Exponent);
		// 1536 bytes gives 1536/1024 = 1.5, so the result is "1.5 KB". Bytes keep the leading
		// space in " B", so a space shows twice.
		return ""+String.format("%.1f", returnValue)+" "+suffix[base10Exponent];
	}
}
