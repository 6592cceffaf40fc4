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

/**
 * Values stay in milliseconds since the epoch; only labels and parsing turn them into clock times
 * of day.
 */
public class ClockTimeUnitConverter extends AbstractUnitConverter implements LinearUnitConverter {
    
    /**
     * Stays null when the no-argument constructor is used; labels then use the formatter's default
     * time zone.
     */
    private OutputProperties out = null;

	public ClockTimeUnitConverter(OutputProperties props) {
	    out = props;
    }
	

	private long mostRecentDate=0;
	/**
	 * SimpleDateFormat instances are not thread-safe, so one converter should not be shared across
	 * threads.
	 */
	private final DateFormat hhmmssFormat = new SimpleDateFormat("HH:mm:ss");
	private final DateFormat yyyyMMddformat = new SimpleDateFormat("yyyy.MM.dd");
	private final DateFormat completeformat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	private static final UnitConverterDefinition definition = 
		new UnitConverterDefinitionImpl(UnitLabels.MILLISECONDS_SINCE_EPOCH, UnitLabels.CLOCK_TIME, UnitLabels.TIME);

	private static final Logger TRACE = LogFactory.getTrace(ClockTimeUnitConverter.class);

	public ClockTimeUnitConverter() {}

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
		// Records the day of each converted value so parseUnconverted() can attach a date to a
		// bare time.
		refreshMostRecentDate(number);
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
	    
	    refreshMostRecentDate(number);
	    
        // Rounds to the nearest millisecond rather than truncating before formatting.
        long milliseconds = Math.round(number);
	    
        if (out!=null) {
            TimeZone tz = out.getTimeZone();
            if (tz!=null) {
                hhmmssFormat.setTimeZone(tz);
            }
        }
        
		return hhmmssFormat.format(new Date(milliseconds));
	}
	
	/**
	 * Stores midnight of the value's day in the output time zone, else the default one;
	 * milliseconds are not cleared.
	 */
	private void refreshMostRecentDate(double number) {
		
		Calendar d = Calendar.getInstance();
		if (out!=null && out.getTimeZone()!=null) {
			d.setTimeZone(out.getTimeZone());
		}
		d.setTimeInMillis((long) number);
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		mostRecentDate=d.getTimeInMillis();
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
        double ans = 0;
        
        try {
        	Date baseDate = new Date(mostRecentDate);
        	if (out!=null) {
        	    TimeZone tz = out.getTimeZone();
        	    if (tz!=null) {
        	        yyyyMMddformat.setTimeZone(tz);
        	        completeformat.setTimeZone(tz);
        	    }
        	}
        	// A time-only string such as "12:30:00" is prefixed with the most recent day, e.g.
        	// "2020.01.02 12:30:00".
        	String completeDateString = yyyyMMddformat.format(baseDate) + " " + date;
        	
            Date answerDate = completeformat.parse(completeDateString);
            ans = answerDate.getTime();
        } catch (ParseException p) {
        	TRACE.warning(p.toString());
        	// On unparseable input, falls back to the start of the most recent day.
        	ans = mostRecentDate;
        }
        return ans;
    }


    /**
	 * 
	 * @return basic definition of unit converter
	 */
	@Override
	public UnitConverterDefinition getDefinition() {
		return definition;
	}

	@Override
	public void setOffset(double offset) {
	}


	@Override
	public boolean shouldFormatWithUnits() {
		return false;
	}

}
