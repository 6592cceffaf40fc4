/*
 * Treats epoch milliseconds as dates: conversion returns values unchanged, and formatting and
 * parsing use one localized date pattern, with the output time zone applied when formatting.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.converters;

import com.ibm.java.diagnostics.common.datamodel.data.axes.LinearUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.data.axes.UnitConverterDefinition;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AbstractUnitConverter;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.UnitConverterDefinitionImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.util.Messages;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUnitConverter extends AbstractUnitConverter implements LinearUnitConverter {

    public static final String formatString = Messages.getString("DateUnitConverter.date.format");
    /**
     * Owned per instance; its time zone is changed by unconvertedFormat, so an instance shouldn't
     * be shared between threads.
     */
    private final DateFormat format = new SimpleDateFormat(formatString);

    private static final UnitConverterDefinition definition = new UnitConverterDefinitionImpl(
            UnitLabels.MILLISECONDS_SINCE_EPOCH, UnitLabels.TIMESTAMP, UnitLabels.DATE);
    private OutputProperties out;

    public DateUnitConverter(OutputProperties props) {
        out = props;
    }


	@Override
	public double convert(double number, int sequenceNumber) {
        return convert(number);
	}

	/**
	 * Identity conversion: axis values stay in epoch milliseconds.
	 */
	public double convert(double number) {
        return number;
	}


	public double reverseConvert(double number) {
        return number;
	}

	@Override
	public String unconvertedFormat(double number) {
        long milliseconds = Math.round(number);
    	   // The zone is updated only when properties and a zone exist; otherwise the zone from an
    	   // earlier call, or the default, stays.
    	   if (out != null) {
    		   TimeZone tz = out.getTimeZone();
    		   if (tz != null) {
    			   format.setTimeZone(tz);
    		   }
    	   }
        return format.format(new Date(milliseconds));
	}


	/**
	 * The digit count is ignored.
	 */
	@Override
	public String unconvertedFormat(double number, int digits) {
        return unconvertedFormat(number);
	}

	@Override
	public void setOffset(double offset) {
	}

	/**
	 * Parses in whatever zone the last format call left; a string that doesn't match yields 0, the
	 * epoch itself.
	 */
	@Override
	public double parseUnconverted(String date) {
		try {
			double answer = format.parse(date).getTime();
			return answer;
		} catch (ParseException e) {
			return 0;
		}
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
