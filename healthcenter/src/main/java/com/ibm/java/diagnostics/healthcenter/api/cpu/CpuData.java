package com.ibm.java.diagnostics.healthcenter.api.cpu;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * This interface extends the {@link HealthCenterData} interface in order to provide
 * access to data that is relevant for the CPU.
 * Developers wishing to obtain data for the CPU should make a call to the 
 * {@link HealthCenter} interface to get the correct implementation.
 * <p>
 * Using this method will allow you to query the CPU for:
 * <ul>
 *   <li> Both the {@link #getProcessUse process} and {@link #getSystemUse system} usages</li>
 *   <li> Request the {@link #getMaxProcessUse maximum}, {@link #getMeanProcessUse mean}
 *        and {@link #getMinProcessUse minimum} for the process use </li>
 *   <li> Request the {@link #getMaxSystemUse maximum}, {@link #getMeanSystemUse mean}
 *        and {@link #getMinSystemUse minimum} for the system use </li>
 *   <li> Attach an {@link NotificationListener NotificationListener} to this CpuData
 *        object in order to be notified about process and system CPU usage data</li>
 * </ul>
 *
 * @see HealthCenter
 */

public interface CpuData extends HealthCenterData {

	/**
	 * @see HealthCenter#getData(String) 
	 */
	public static final String PROCESSUSEDATA = "com.ibm.java.diagnostics.healthcenter.api.threads.ProcessUseData";
	/**
	 * @see HealthCenter#getData(String)
	 */
	public static final String SYSTEMUSEDATA = "com.ibm.java.diagnostics.healthcenter.api.threads.SystemUseData";

	/**
	 * Returns an array of the CPU percentage the JVM process is using on the target.
	 * @return An array of {@link CpuInfo CpuInfo} objects representing process CPU usage.
	 */
	public CpuInfo[] getProcessUse();

	/**
	 * Returns an array of the CPU percentage the system is using on the target.
	 * @return An array of {@link CpuInfo CpuInfo} objects representing system CPU usage.
	 */
	public CpuInfo[] getSystemUse();

	/**
	 * Returns the minimum system CPU usage seen within this profiling session.
	 * Note that this value is for the system and not for the JVM specifically.
	 * @return the minimum system CPU usage.
	 */
	public double getMinSystemUse();
	
	/**
	 * Returns the maximum system CPU usage seen within this profiling session.
	 * Note that this value is for the system and not for the JVM specifically.
	 * @return the maximum system CPU usage.
	 */
	public double getMaxSystemUse();
	
	/**
	 * Returns the mean system CPU usage within this profiling session.
	 * Note that this value is for the system and not for the JVM specifically.
	 * @return the mean system CPU usage.
	 */
	public double getMeanSystemUse();
	
	/**
	 * Returns the minimum JVM CPU usage seen within this profiling session.
	 * @return the minimum JVM CPU usage.
	 */	
	public double getMinProcessUse();

	/**
	 * Returns the maximum JVM CPU usage seen within this profiling session.
	 * @return the maximum JVM CPU usage.
	 */	
	public double getMaxProcessUse();

	/**
	 * Returns the mean JVM CPU usage within this profiling session.
	 * @return the mean JVM CPU usage.
	 */	
	public double getMeanProcessUse();
	

}
