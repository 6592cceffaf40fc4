/*
 * Wraps a point in time supplied as an Instant, a Date or a LocalDateTime, keeping it in the
 * matching field. A time zone, given at construction or later, derives a ZonedDateTime that then
 * takes priority in getTimeInMillis and toString. Without a zone, both methods check the instant,
 * local and date fields in that order.
 */
package com.ibm.java.diagnostics.memory.analyzer.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.TimeZone;

public class EnhancedInstant implements Comparable<EnhancedInstant> {
	/**
	 * Holds epoch zero, which toString renders as an empty string while no zone is set.
	 */
	public static final EnhancedInstant BLANK = new EnhancedInstant(0);
	
	private ZonedDateTime zdt;
	private Instant i;
	private LocalDateTime ldt;
	private Date d;
	
	public EnhancedInstant(Instant i) {
		this.i = i;
	}
	
	public EnhancedInstant(Instant i, TimeZone tz) {
		this.i = i;
		setTimeZone(tz);
	}
	
	public EnhancedInstant(long millisecondsFromEpoch) {
		this(Instant.ofEpochMilli(millisecondsFromEpoch));
	}
	
	public EnhancedInstant(long millisecondsFromEpoch, TimeZone tz) {
		this(Instant.ofEpochMilli(millisecondsFromEpoch), tz);
	}
	
	public EnhancedInstant(Date d) {
		this.d = d;
	}
	
	public EnhancedInstant(Date d, TimeZone tz) {
		this.d = d;
		setTimeZone(tz);
	}
	
	public EnhancedInstant(LocalDateTime ldt) {
		this.ldt = ldt;
	}
	
	public EnhancedInstant(LocalDateTime ldt, TimeZone tz) {
		this.ldt = ldt;
		setTimeZone(tz);
	}
	
	public void setTimeZone(TimeZone tz) {
		// A null zone leaves any earlier zoned value in place; with no source field set, the
		// method throws.
		if (tz != null) {
			if (i != null) {
				this.zdt = i.atZone(tz.toZoneId());
			} else if (ldt != null) {
				this.zdt = ldt.atZone(tz.toZoneId());
			} else if (d != null) {
				this.zdt = ZonedDateTime.ofInstant(d.toInstant(), tz.toZoneId());
			} else {
				throw new RuntimeException("Not implemented");
			}
		}
	}
	
	public long getTimeInMillis() {
		if (zdt != null) {
			return zdt.toInstant().toEpochMilli();
		} else if (i != null) {
			return i.toEpochMilli();
		} else if (ldt != null) {
			// A LocalDateTime carries no offset, so the offset the system default zone has at this
			// moment is applied.
			return ldt.toInstant(OffsetDateTime.now().getOffset()).toEpochMilli();
		} else if (d != null) {
			return d.getTime();
		} else {
			throw new RuntimeException("Not implemented");
		}
	}
	
	@Override
	public String toString() {
		if (zdt != null) {
			return DateTimeFormatter.ISO_DATE_TIME.format(zdt);
		} else if (i != null) {
			// Any instant from 0 to 999 ms after the epoch (for example 500 ms) has epoch second
			// 0, so it prints as empty, like BLANK.
			if (i.getEpochSecond() == 0) {
				return "";
			} else {
				return Date.from(i).toString();
			}
		} else if (ldt != null) {
			return ldt.toString();
		} else if (d != null) {
			return d.toString();
		} else {
			throw new RuntimeException("Not implemented");
		}
	}

	@Override
	public int compareTo(EnhancedInstant o) {
		return i.compareTo(o.i);
	}
}
