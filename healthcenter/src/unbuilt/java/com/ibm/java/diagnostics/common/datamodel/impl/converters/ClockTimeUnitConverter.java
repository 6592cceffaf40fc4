/*
 * Treats epoch milliseconds as clock time: conversion returns values unchanged, formatting prints
 * HH:mm:ss in the output time zone, and parsing turns a time of day back into milliseconds on the
 * day last converted or formatted. Converting or formatting records that day in mostRecentDate,
 * and formatting sets the zone that parsing then copies, so parse results depend on the calls made
 * before.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Logger;

public class ClockTimeUnitConverter extends AbstractUnitConverter implements LinearUnitConverter {

    /**
     * Null when built with the no-argument constructor; the default time zone then applies.
     */
    private OutputProperties out = null;

	public ClockTimeUnitConverter(OutputProperties props) {
        out = props;
    }

    /**
     * Day of the last converted or formatted value, with hour, minute and second zeroed; 0 until
     * the first such call.
     */
    private long mostRecentDate = 0L;
    /**
     * These formats belong to this instance and their time zones change on calls, so an instance
     * shouldn't be used from several threads; SimpleDateFormat is not thread-safe.
     */
    private final DateFormat hhmmssFormat = new SimpleDateFormat("HH:mm:ss");
    private final DateFormat yyyyMMddformat = new SimpleDateFormat("yyyy.MM.dd");
    private final DateFormat completeformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.MILLISECONDS_SINCE_EPOCH, UnitLabels.CLOCK_TIME, UnitLabels.TIME);
    private final static Logger TRACE = LogFactory.getTrace(ClockTimeUnitConverter.class);

    public ClockTimeUnitConverter() {
    }

    @Override
    public double convert(double number, int sequenceNumber) {
        return convert(number);
    }

    public double convert(double number) {
        refreshMostRecentDate(number);
        return number;
    }

    public double reverseConvert(double number) {
        return number;
    }

    @Override
    public String unconvertedFormat(double number) {
        refreshMostRecentDate(number);
        long milliseconds = Math.round(number);
        if (out != null) {
     	   	TimeZone tz = out.getTimeZone();
     	   	if (tz != null) {
     	   		hhmmssFormat.setTimeZone(tz);
     	   	}
       }
        // hhmmssFormat receives the output time zone; parseUnconverted applies the same zone
        // to the day and parse formats.
        return hhmmssFormat.format(new Date(milliseconds));
    }

    private void refreshMostRecentDate(double number) {
        Calendar d = Calendar.getInstance();
        // Midnight of the value's day in the output time zone, else the default one.
        if (out != null && out.getTimeZone() != null) {
            d.setTimeZone(out.getTimeZone());
        }
        // The cast truncates any fraction of a millisecond.
        d.setTimeInMillis((long) number);
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        mostRecentDate = d.getTimeInMillis();
    }

    @Override
    public String unconvertedFormat(double number, int digits) {
        return unconvertedFormat(number);
    }


    @Override
    public void setOffset(double offset) {
        // not used for now
    }

    @Override
    public double parseUnconverted(String date) {
        try {
            // Both formats take the zone last set by unconvertedFormat, or the default if it was
            // never set.
            TimeZone tz = hhmmssFormat.getTimeZone();
            yyyyMMddformat.setTimeZone(tz);
            completeformat.setTimeZone(tz);
            Date baseDate = new Date(mostRecentDate);
            // E.g. "14:30:00" is appended to mostRecentDate's day in yyyy.MM.dd form and parsed as
            // a full timestamp.
            String completeDateString = yyyyMMddformat.format(baseDate) + " " + date;
            Date answerDate = completeformat.parse(completeDateString);
            return answerDate.getTime();
        } catch (ParseException e) {
            TRACE.warning(e.toString());
        }
        // A string that fails to parse is logged and yields the stored day value instead.
        return mostRecentDate;
    }

    @Override
    public UnitConverterDefinition getDefinition() {
        return definition;
    }

    @Override
    public boolean shouldFormatWithUnits() {
        return false;
    }

}
