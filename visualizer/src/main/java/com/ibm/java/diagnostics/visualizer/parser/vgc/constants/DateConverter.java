/*
 * Turns GC log timestamp text into epoch milliseconds by trying many SimpleDateFormat instances. A
 * subclass supplies the patterns and may supply one time zone per pattern. getDateFormats builds
 * one formatter per pattern for the UK locale first, then one per pattern for every installed
 * locale. parse rotates through those formatters and keeps its place on the one that last worked,
 * so the next call tries that formatter first.
 */
package com.ibm.java.diagnostics.visualizer.parser.vgc.constants;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Logger;

/**
 * Knows about and manages the timestamp formats used in GC logs.
 */
public abstract class DateConverter {

	private static final Logger TRACE = LogFactory.getTrace(DateConverter.class);

	/**
	 * This value indicates that a piece of data was unparsed.
	 */
	private static final	double UNPARSED = -1;
	/**
	 * @return the date format patterns to try
	 */
	protected abstract String[] getUnlocalisedDateStrings();
	
	protected TimeZone[] getTimezonesForDateStrings() {
		return null;
	}

	protected DateConverter() {
	}

	/**
	 * Declared, and so set to null, before formatters, whose initialiser calls getDateFormats to
	 * fill this cache.
	 */
	private DateFormat[] formats = null;
	private final DateFormat[] formatters = getDateFormats();

	protected static final Locale defaultLogLocale = Locale.UK;

	protected DateFormat[] getDateFormats() {
		if (formats == null) {
			Locale[] locales = Locale.getAvailableLocales();
			String[] strings = getUnlocalisedDateStrings();
			TimeZone [] timezones = getTimezonesForDateStrings();
			// With no zones, a null-filled array is used, so each format keeps the zone
			// SimpleDateFormat gives it by default. A supplied array needs an entry for every
			// pattern, because it is indexed by pattern position.
			if (timezones == null) {
				timezones = new TimeZone[strings.length];
			} 
			// For example, 2 patterns and 100 installed locales give 202 formats, with the UK ones
			// at positions 0 and 1.
			formats = new DateFormat[(locales.length + 1) * strings.length];
			int index = 0;
			Locale locale = defaultLogLocale;
			for (int j = 0; j < strings.length; j++) {
				String string = strings[j];
				SimpleDateFormat format = constructFormat(locale, string, timezones[j]);
				formats[index] = format;
				index++;
			}
			for (int i = 0; i < locales.length; i++) {
				locale = locales[i];
				for (int j = 0; j < strings.length; j++) {
					String string = strings[j];
					SimpleDateFormat format = constructFormat(locale, string, timezones[j]);
					formats[index] = format;
					index++;
				}
			}
		}
		return formats;
	}

	private SimpleDateFormat constructFormat(Locale locale, String string, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat(string, locale);
		if (timeZone != null) {
			format.setTimeZone(timeZone);
		}
		return format;
	}

	private int preferredIndex = 0;

	protected double parse(String stringValue) {
		double date = UNPARSED;
		{
			int count = 0;
			// Makes at most one attempt per formatter, and the index wraps on each failure: with 6
			// formatters, a call starting at 5 tries 5, 0, 1, 2, 3 and 4. After a full failed
			// round the index is back where it began, and -1 is returned.
			while (date == UNPARSED && count < formatters.length) {
				try {
					count++;
					
					date = formatters[preferredIndex].parse(stringValue).getTime();
				} catch (ParseException e) {
					TRACE.finer("Could not parse into a date: " + stringValue);
					preferredIndex++;
					preferredIndex = preferredIndex % formatters.length;
				}
			}
		}
		return date;
	}

}
