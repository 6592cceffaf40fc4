package com.ibm.ctg.util;

/** Test heap: the Gateway's version and platform, in static fields. */
public class OSVersion {
	enum OperatingSystem { Linux }

	/**
	 * These are statics, so the class must be loaded and initialised before the dump for the
	 * overview to show "Version | 9.3" and "Operating System | Linux".
	 */
	static String SYSTEM_VERSION = "9.3";
	static String BUILD_LEVEL = "c930-20240101";
	static OperatingSystem OPERATING_SYSTEM = OperatingSystem.Linux;
}
