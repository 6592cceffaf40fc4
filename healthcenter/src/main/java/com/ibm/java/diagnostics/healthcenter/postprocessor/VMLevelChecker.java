package com.ibm.java.diagnostics.healthcenter.postprocessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VMLevelChecker {
	
	/**
	 * Group 1 is the minor version digit, so "1.6.0 IBM" gives 6.
	 */
	private static final Pattern JAVA_VERSION_PATTERN = Pattern.compile("J... 1\\.([0-9])\\.[0-9] IBM"); //$NON-NLS-1$
	/**
	 * Group 2 takes the last eight-digit run found, because the first group is greedy.
	 */
	private static final Pattern VM_DATE_PATTERN = Pattern.compile("(.*)(\\d{8})(.*)"); //$NON-NLS-1$
	/**
	 * Captures the digits and dots that follow "IBM J9 ", with an optional "real-time ".
	 */
	private static final Pattern VM_VERSION_PATTERN = Pattern.compile("(?<=IBM J9 (?:real-time ){0,1})([\\d.]+)"); //$NON-NLS-1$
	private static final String BLANK = ""; //$NON-NLS-1$
	
	// Important JVM versions
	public final static int JAVA5_SR10VM = 20090430 ;
	public final static int JAVA6_SR5VM = 20090330 ;
	public final static int PROFILING_VM = 20080301 ;
	public static final int REALTIME_DATE = 20100331 ;
	public static final int SOFT_REALTIME_DATE = 20090901 ;
	private static final String REALTIME_IDENTIFIER = "real-time" ; //$NON-NLS-1$
	private static final String SOFT_REALTIME_IDENTIFIER = "srt" ; //$NON-NLS-1$
	
	protected static final int JAVA6SR1_DATE = 20080416 ;
	protected final static int JAVA6SR13_DATE = 20121025;
	protected final static int JAVA626SR3_DATE = 20120801;
	protected final static int JAVA7SR3_DATE = 20121007;
	
	/**
	 * Zero means no build date could be parsed.
	 */
	private final int vmDate ;
	private String fullVersion ;
	private boolean realtimeVM = false ;
	private boolean softRealtimeVM = false ;
	private boolean realtimeUpdated = false ;
	private boolean softRealtimeUpdated = false ;

	/**
	 * @param fullVersion - the full VM string
	 */
	public VMLevelChecker( String fullVersion) {
		super();
		
		this.fullVersion = fullVersion;
		
		// The date is parsed once here and never changes, while fullVersion stays the source for
		// the string checks.
		String date = getVMLevel( fullVersion );
		vmDate = convertStringDateToInt( date );
	}
	
	/**
	 * Checks whether the VM build date is older than the given date. An
	 * unknown date on either side counts as older.
	 */
	public boolean isVMOlderThan( int date )
	{
		if( vmDate >= date && date != 0 && vmDate != 0 )
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The updated flags are never set in this class, so the string check always decides here.
	 */
	public boolean isVMRealtime()
	{
		if( realtimeUpdated )
		{
			return realtimeVM;
		}
		
		return fullVersion.contains( REALTIME_IDENTIFIER );		
	}
	
	public boolean isVMSoftRealtime()
	{
		if( softRealtimeUpdated )
		{
			return softRealtimeVM;
		}
		else
		{
			// If the VM is not realtime then return false to start with
			if( isVMRealtime() )
			{
				// The VM is realtime so if it's 'srt' then it's soft-realtime
				if( fullVersion.contains( SOFT_REALTIME_IDENTIFIER ) )
				{
					return true;
				} 
			}
					
		}

		return false;
	}	
	
	/**
	 * This checks "1.6.0" against the Java 6 SR1 build date.
	 */
	public boolean isJava6AfterSr1() {
		if (fullVersion.contains("1.6.0") && this.isVMThisLevelOrNewer(JAVA6SR1_DATE)) return true; //$NON-NLS-1$
		return false;
	}
	
	/*
	 * Note: anything not identified as Java 5 or 6 counts as Java 7 onwards
	 */
	public boolean isJava7Onwards() {
		return !fullVersion.contains("1.6.0") && !fullVersion.contains("1.5.0"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	
	public boolean isSystemCPUAvailable()
	{
		// System CPU is available from these per-release build dates onward; other versions report
		// false.
		if (fullVersion.contains("1.7.0") && this.isVMThisLevelOrNewer(JAVA7SR3_DATE)) return true; //$NON-NLS-1$
		if (fullVersion.contains("1.6.0") && this.isVMThisLevelOrNewer(JAVA6SR13_DATE)) return true; //$NON-NLS-1$
		if (fullVersion.contains("Java626") && this.isVMThisLevelOrNewer(JAVA626SR3_DATE)) return true; //$NON-NLS-1$
		return false;
	}

	
	public boolean isJava5() {
		return fullVersion.contains("1.5.0"); //$NON-NLS-1$
	}

	private String getVMLevel( String fullversion )
	{
		String date = BLANK;
		Matcher m = VM_DATE_PATTERN.matcher(fullversion);
		if (m.find() && m.groupCount() >= 3)
			date = m.group(2);
		return date;
	}
	
	/**
	 * A blank or unparsable date gives 0, which isVMOlderThan treats as unknown.
	 */
	private int convertStringDateToInt( String date )
	{
		int ret = 0;
		try
		{
			ret = Integer.parseInt( date );
		}
		catch( Exception e )
		{
			
		}		
		return ret;
	}
	
	/**
	 * An unknown date on either side gives false.
	 */
	public boolean isVMThisLevelOrNewer( int level )
	{
		return !isVMOlderThan( level );
	}

	public String getFullVersion() {
		return fullVersion;
	}
	
	/**
	 * Returns 0 when the version string does not match.
	 */
	public int getJavaVersion()
	{
		int version = 0 ;
		Matcher m = JAVA_VERSION_PATTERN.matcher(fullVersion);
		if (m.find())
		{
			version = Integer.parseInt(m.group(1));			
		}
		return version;
	}	
	
	public String getVMVersion()
	{
		String version = BLANK;
		Matcher m = VM_VERSION_PATTERN.matcher(fullVersion);
		if (m.find())
		{
			version = m.group(1);
		}
		return version;
	}	
}
