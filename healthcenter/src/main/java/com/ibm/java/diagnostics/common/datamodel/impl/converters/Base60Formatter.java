/*
 * Formats decimal values as base-60 strings, "h:mm:ss" or "m:ss", and parses such strings back to
 * decimals. Formatting keeps the whole part, turns the fraction into sixtieths, rounds the last
 * shown field and carries any 60 upward; parsing divides each field by the matching power of 60.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

/**
 * General utility for formatting numbers in Base 60.
 *
 */
public class Base60Formatter {
    private static final String ZERO = "0";
    private static final String COLON = ":";
    private static final String EMPTY = "";

    /**
     * General base 60 formatter
     * 
     * @param decimalValue
     *            to format
     * @param formatToHours
     *            if true then format as hours, minutes, seconds. If false then format as minutes and seconds.
     * @return formatted string
     */
    public static String format(double decimalValue, boolean formatToHours) {

        double largestUnit = Math.floor(decimalValue);
        double midUnit = (decimalValue - Math.floor(decimalValue)) * 60.0;
        double smallestUnit;
        if (formatToHours) {
            smallestUnit = (midUnit - Math.floor(midUnit)) * 60.0;
            // Rounding can reach 60: 1.99999 gives 59.964 here, which rounds to 60, so it becomes
            // 0 and carries one into the middle field.
            smallestUnit = Math.round(smallestUnit);
            if (smallestUnit > 59) {
                smallestUnit = 0.0;
                midUnit += 1.0;
            }
            midUnit = Math.floor(midUnit);
        } else {
            smallestUnit = 0.0;
            // Without a third field the middle field is rounded instead, so 2.999 gives 59.94,
            // rounded to 60.
            midUnit = Math.round(midUnit);
        }

        // Carries a middle field of 60 into the whole part, so the two examples above print as
        // 2:00:00 and 3:00.
        if (midUnit > 59) {
            midUnit = 0.0;
            largestUnit += 1.0;
        }

        largestUnit = Math.floor(largestUnit);

        String largestUnitString = "" + (int) largestUnit;
        // Pads single digits with a leading zero; the whole part is never padded.
        String midUnitString = (midUnit < 10 ? ZERO : EMPTY) + (int) midUnit;
        String smallestUnitString = (smallestUnit < 10 ? ZERO : EMPTY) + (int) smallestUnit;

        String formattedString = String.valueOf(largestUnitString) + COLON + (midUnitString)
                + (formatToHours ? (COLON + smallestUnitString) : EMPTY);

        return formattedString;
    }

    /**
     * General base 60 parser
     * 
     * @param stringRepresentation
     *            of number. e.g. "54:29:07"
     * @return number
     */
    public static double parse(String stringRepresentation) {
        double value;
        // Strings without a colon, and ones with other than two or three fields, yield 0.
        if (!stringRepresentation.contains(COLON)) {
            return 0;
        }
        String[] timeElements = stringRepresentation.split(COLON);

        if (timeElements.length == 2) {
            value = Double.parseDouble(timeElements[0]) + ((Double.parseDouble(timeElements[1]) / 60.0));
            return value;

        } else if (timeElements.length == 3) {
            // E.g. "54:29:07" gives 54 + 29/60 + 7/3600, about 54.485; a non-numeric field throws
            // NumberFormatException.
            value = Double.parseDouble(timeElements[0]) + ((Double.parseDouble(timeElements[1]) / 60.0))
                    + ((Double.parseDouble(timeElements[2]) / 60.0) / 60.0);
            return value;
        } else {
            return 0;
        }
    }

}
