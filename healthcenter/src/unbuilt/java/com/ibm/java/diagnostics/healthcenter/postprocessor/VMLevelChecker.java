/*
 * Parses an IBM VM version string once in the constructor and answers level questions about it.
 * The run of eight digits in the string becomes an integer date, and the constants here are
 * compared with it numerically. The other checks look for substrings such as "1.6.0", "real-time"
 * or "srt" in the raw string, or use a regex to pull out the Java or VM version.
 */
package com.ibm.java.diagnostics.healthcenter.postprocessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VMLevelChecker {
	private static final String BLANK = "";
	/**
	 * The greedy first group makes find() take the last eight digits of the last run of eight or
	 * more digits, e.g. "abc 20090430 x" gives "20090430".
	 */
	private static final Pattern VM_DATE_PATTERN = Pattern.compile("(.*)(\\d{8})(.*)");
	private static final Pattern VM_VERSION_PATTERN = Pattern.compile("(?<=IBM J9 (?:real-time ){0,1})([\\d.]+)");
	public static final int JAVA5_SR10VM = 20090430; 
	public static final int JAVA6_SR5VM = 20090330; 
	public static final int PROFILING_VM = 20080301;
	public static final int REALTIME_DATE = 20100331;
	public static final int SOFT_REALTIME_DATE = 20090901;
	private static final String REALTIME_IDENTIFIER = "real-time";
	private static final String SOFT_REALTIME_IDENTIFIER = "srt";
	private static final Pattern JAVA_VERSION_PATTERN = Pattern.compile("J... 1\\.([0-9])\\.[0-9] IBM");
	private String fullVersion;
	/**
	 * Stays 0 when no eight-digit run is found, and every date check treats 0 as "older".
	 */
	private final int vmDate;
	private boolean realtimeVM = false;
	private boolean softRealtimeVM = false;
	private boolean realtimeUpdated = false;
	private boolean softRealtimeUpdated = false;
	
	protected static final int JAVA6SR1_DATE = 20080416;
	protected static final int JAVA6SR13_DATE = 20121025; 
	protected static final int JAVA626SR3_DATE = 20120801;
	protected static final int JAVA7SR3_DATE = 20121007;
	
	public VMLevelChecker(String fullVersion)
	{
		this.fullVersion = fullVersion;
		String date = getVMLevel(fullVersion);
		vmDate = convertStringDateToInt(date);
	}
	
	public boolean isVMOlderThan(int date)
	{
		// An unknown VM date or a zero argument counts as older, so isVMThisLevelOrNewer is then
		// false. Example: with vmDate 20090430, the date 20090330 gives false here.
		if (vmDate < date || date == 0 || vmDate == 0)
			return true;
		else
			return false;
	}
	
	public boolean isVMRealtime() {
		if (realtimeUpdated) {
			return realtimeVM;
		} else {
			return fullVersion.contains(REALTIME_IDENTIFIER);
		}
	}
	
	/**
	 * True only when the string has both "real-time" and "srt", unless the updated flag is set.
	 */
	public boolean isVMSoftRealtime() {
		if (softRealtimeUpdated) {
			return softRealtimeVM;
		} else { 
			if (isVMRealtime()) {
				return fullVersion.contains(SOFT_REALTIME_IDENTIFIER);
			}
			else
				return false;
		}
	}
	
	public boolean isJava6AfterSr1() {
		if (fullVersion.contains("1.6.0") && isVMThisLevelOrNewer(JAVA6SR1_DATE)) {
			return true;
		}
		return false;
	}
	
	public boolean isJava7Onwards() {
		// Any string without "1.6.0" or "1.5.0" passes, including one with no version text at all.
		return !fullVersion.contains("1.6.0") && !fullVersion.contains("1.5.0");
	}
	
	public boolean isSystemCPUAvailable() {
		// Checked in this order and the first match wins, so "1.8.0" needs no date and the other
		// versions need at least their own date.
		if(fullVersion.contains("1.8.0")) {
			return true;
		} else if (fullVersion.contains("1.7.0") && isVMThisLevelOrNewer(JAVA7SR3_DATE)) {
			return true;
		} else if (fullVersion.contains("1.6.0") && isVMThisLevelOrNewer(JAVA6SR13_DATE)) {
			return true;
		} else if (fullVersion.contains("Java626") && isVMThisLevelOrNewer(JAVA626SR3_DATE)) {
			return true;
		} else  {
			return false;
		}
	}
	
	public boolean isJava5() {
		return fullVersion.contains("1.5.0");
	}
	
	private String getVMLevel(String fullversion){
		String date = BLANK;
		Matcher m = VM_DATE_PATTERN.matcher(fullversion);
		int requiredGroup = 2;
		// groupCount() is fixed by the pattern at three, so whenever find() succeeds the middle
		// group is used.
		if(m.find()){
			if(m.groupCount()>=requiredGroup+1){
				date = m.group(requiredGroup);
			}
		}
		return date;
	}
	
	private int convertStringDateToInt(String date){
		int ret = 0;
		try{
			// A blank or non-numeric string throws here, and the catch leaves the result at 0.
			ret = Integer.parseInt(date);
		}
		catch(Exception e){}
		return ret;
	}

	public boolean isVMThisLevelOrNewer(int level){
		return !isVMOlderThan(level);
	}
	
	/**
	 * @return the fullVersion
	 */
	public String getFullVersion() {
		return fullVersion;
	}

	/**
	 * @return the java Version e.g. the version of Java , for instance Java 6 - nb. not specification version
	 */
	public int getJavaVersion() {
		int version = 0;
		// Only one minor digit is captured, e.g. "JRE 1.6.0 IBM" gives 6. The result is 0 when the
		// pattern is not found.
		Matcher m = JAVA_VERSION_PATTERN.matcher(fullVersion);
		if(m.find()){
			version = Integer.parseInt(m.group(1));
		}
		return version;
	}
	
	/**
	 * @return the version of the VM, e.g. 2.8
	 */
	public String getVMVersion() {
		/*
		 * Captures the run of digits and periods that directly follows
		 * "IBM J9 " or "IBM J9 real-time ", e.g. "IBM J9 2.8" or
		 * "IBM J9 real-time 1.1".
		 */
		int requiredGroup = 1;
		// Returned unchanged when "IBM J9 " is not followed by digits or periods.
		String version = BLANK;
		Matcher m = VM_VERSION_PATTERN.matcher(fullVersion);
		if(m.find()){
			version = m.group(requiredGroup);
		}
		return version;
	}
}
