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
    /**
     * The pattern comes from the message bundle, so displayed and parsed dates follow the
     * localized format.
     */
    public static final String formatString = Messages.getString("DateUnitConverter.date.format"); //$NON-NLS-1$

    /**
     * One SimpleDateFormat per converter; it is not thread-safe, and the time zone set on it
     * persists across calls.
     */
    private final DateFormat format = new SimpleDateFormat(formatString);


    private static final UnitConverterDefinition definition = 
		new UnitConverterDefinitionImpl(UnitLabels.MILLISECONDS_SINCE_EPOCH, UnitLabels.TIMESTAMP, UnitLabels.DATE);
	private OutputProperties out;

	public DateUnitConverter(OutputProperties props) {
	    out = props;
    }

	/**
	 * Convert the passed in number
	 * 
	 * @param number The number to be converted
	 * @param sequenceNumber The sequence number of the original number to be converted
	 * @return The converted number
	 */
	@Override
	public double convert(double number, int sequenceNumber) {
		return convert(number);
	}

	@Override
	public double convert(double number) {
		// Identity conversion: both stored and displayed values are epoch milliseconds.
		return number;
	}

	/**
	 * ReverseConvert the passed in number
	 * 
	 * @param number The number to be ReverseConverted
	 * @return The ReverseConverted number 
	 */
	@Override
	public double reverseConvert(double number) {
		return number;
	}

	/**
	 * Format the name for the proposed tick label value and converted value
	 * @param number tick label value 
	 * @return tick label value text string
	 */
	@Override
	public String unconvertedFormat(double number) {
        long milliseconds = Math.round(number);
        // A null properties object or null time zone keeps the formatter's current zone.
        if (out!=null) {
            TimeZone tz = out.getTimeZone();
            if (tz!=null) {
                format.setTimeZone(tz);
            }
        }
		return format.format(new Date(milliseconds));
	}
	
	/**
	 * Format the name for the proposed tick label value and converted value
	 * @param number tick label value 
	 * @param digits ignored by this converter
	 * @return tick label value text string
	 */
	@Override
	public String unconvertedFormat(double number, int digits) {
		return unconvertedFormat(number);
	}

    @Override
    public double parseUnconverted(String date) {
        double answer;
        try {
            answer = format.parse(date).getTime();
        } catch (ParseException p) {
            // Unparseable text returns 0, which equals the epoch instant, so failures cannot be
            // told apart from that date.
            answer = 0;
        }
        return answer;
    }

    /**
	 * 
	 * @return basic definition of unit converter
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	/**
	 * Dates are absolute, so any offset is ignored.
	 */
	@Override
	public void setOffset(double offset) {}


	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}

}
