/*
 * Getters for the monitored JVM's environment: its Java version, vendor, home and VM name, the
 * agent's version and library date, and the process id, host, operating system, processor count
 * and architecture. It also gives the system properties, environment variables, class paths, dump
 * options and command line, and extends HealthCenterData, so recommendations come with it.
 */
package com.ibm.java.diagnostics.healthcenter.api.environment;
import java.util.Properties;
import java.util.Calendar;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

public interface EnvironmentData extends HealthCenterData {

	public String getJavaFullVersion();

	public Calendar getHealthCenterAgentLibraryDate();

	public String getHealthCenterAgentVersion();

	public String getJavaHome();

	public String getJavaVendor();

	public String getJavaVersion();

	public String getJavaVirtualMachineName();

	public int getProcessId();

	public String getHostName();

	public String getOperatingSystemVersion();

	public String getOperatingSystemName();

	public int getProcessorCount();

	public String getSystemArchitecture();

	public Properties getSystemProperties();

	public Properties getEnvironmentVariables();

	public String[] getBootClasspath();

	public String[] getClasspath();

	public String[] getDumpOptions();

	public String[] getJavaCommandLine();

	public String[] getJavaParameters();
}
