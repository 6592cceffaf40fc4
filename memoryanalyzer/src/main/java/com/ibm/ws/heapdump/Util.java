package com.ibm.ws.heapdump;

import java.math.BigInteger;

class Util {
    /**
     * @return the address represented by the String
     *
     * @throws NumberFormatException if the result overflows a long
     */
    static long parseAddress(String s) {
        // Fewer than 16 hex digits fit in a signed long; at 16 digits the top bit may be set, so
        // BigInteger is used.
        if (s.length() < 16)
            return Long.parseLong(s, 16);
        BigInteger b = new BigInteger(s, 16);
        if (b.bitLength() > 64)
            throw new NumberFormatException("For input string: \"" + s + '"');
        // A 64-bit value with the top bit set becomes a negative long, e.g. ffffffffffffffff gives
        // -1.
        return b.longValue();
    }

    /**
     * Append an address to a StringBuilder
     */
    static void formatAddress(StringBuilder sb, long address) {
        sb.append("0x");
        String s = Long.toHexString(address);
        // Padded to at least 8 hex digits: 0x1a0 is written as 0x000001a0, while longer values are
        // not cut.
        for (int i = s.length(); i < 8; i++)
            sb.append('0');
        sb.append(s);
    }
}
