/*
 * Parses a size threshold (digits with an optional k or m suffix, trimmed and lower-cased) into a
 * byte count, checks it against a 32-bit or 64-bit ceiling, and can print it back in its shortest
 * k or m form. The constructor sets all state once and the getters only read it. Null or empty
 * input means the platform maximum and counts as valid.
 */
package com.ibm.java.diagnostics.healthcenter.gc;

public class Threshold {
	private  final static long MAX_32_BIT_THRESHOLD = 0xFFFFFFFFL;
	private  final static long MAX_64_BIT_THRESHOLD = Long.MAX_VALUE;
	private  final static  String EMPTY_STRING = "";
	/** Threshold, in bytes, below which a warning should be issued */
	public final static long LOW_THRESHOLD_WARN_LIMIT = 8192L;
	private String value = "";
	private long bytes = -1;
	private boolean isValid = false;
	private final static String VALID_THRESHOLD_PATTERN = "[1-9][0-9]*[km]?";
	private final static String KILOBYTES = "k";
	private final static String MEGABYTES = "m";
	public Threshold(long value, boolean is64bit){
		// A negative or zero value fails the pattern and is not empty, so it ends invalid with
		// bytes left at -1.
		this(new String(Long.toString(value)), is64bit);
	}
	
	public Threshold(String stringValue, boolean is64bit){
		if(stringValue != null){
			Threshold.this.value = stringValue.trim().toLowerCase();
		}

		// The pattern allows no leading zero, so "0" and "08k" are invalid.
		this.isValid =  Threshold.this.value.matches(VALID_THRESHOLD_PATTERN);
		if(this.isValid){
			long multiplier = 1;
			if(Threshold.this.value.endsWith(Threshold.KILOBYTES)){
				multiplier = 1024;
			} else if(Threshold.this.value.endsWith(Threshold.MEGABYTES)){
				multiplier = 1024*1024;
			}
			try{
				if(multiplier != 1){
					// Strip the unit suffix before parsing
					Threshold.this.bytes = Long.parseLong(Threshold.this.value.substring(0, Threshold.this.value.length()-1));
				} else {
					Threshold.this.bytes = Long.parseLong(Threshold.this.value);
				}
			} catch (NumberFormatException e){
				this.isValid = false;
			}
			// For example, "4k" parses to 4 and becomes 4096 bytes.
			Threshold.this.bytes *= multiplier;
			
			// On 32-bit the ceiling is 4294967295, so "4096m" (4294967296) is invalid.
			if(Threshold.this.bytes < 0 ||
					(!is64bit && Threshold.this.bytes > MAX_32_BIT_THRESHOLD) ||
					(is64bit && Threshold.this.bytes > MAX_64_BIT_THRESHOLD)){
				this.isValid = false;
			}
		} else if (Threshold.this.value.equals(Threshold.EMPTY_STRING)){
			if(is64bit){
				Threshold.this.bytes = MAX_64_BIT_THRESHOLD;
			} else {
				Threshold.this.bytes = MAX_32_BIT_THRESHOLD;
			}
			this.isValid = true;
		}
	}

	public String asMinimalString(){
		// For example, 2097152 gives 2048k and then 2m, 3072 gives 3k, and 1536 keeps its stored
		// text.
		if(this.isValid && Threshold.this.bytes > 0){
			long onek = 1024;
			if(Threshold.this.bytes % onek == 0){
				long kilobytes = Threshold.this.bytes / onek;
				if(kilobytes % onek == 0){
					// Value is expressible as megabytes
					long megabytes = kilobytes / onek;
					return  Long.toString(megabytes) + MEGABYTES; 
				} else {
					// Value is expressible as kilobytes
					return  Long.toString(kilobytes) + KILOBYTES;
				}
			}
		}
		// Can't shorten the string, so leave it alone
		return value;
	}
	
	public String getValue() {
		return value;
	}

	public boolean isValid() {
		return isValid;
	}

	public long getBytes() {
		return bytes;
	}

}
