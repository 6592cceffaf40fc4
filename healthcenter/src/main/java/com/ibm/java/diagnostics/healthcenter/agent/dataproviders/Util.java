package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A set of utility methods for mining Java set up related information
 * 
 */
public class Util {

	// Java Version information is stored here
	private static String runtimeVersion = System
			.getProperty("java.runtime.version"); //$NON-NLS-1$
	private static String specVersion = System
			.getProperty("java.specification.version"); //$NON-NLS-1$
	private static String vmVersion = System.getProperty("java.vm.version"); //$NON-NLS-1$
	private static String fullVersion = System.getProperty("java.fullversion"); //$NON-NLS-1$
	private static String osName = System.getProperty("os.name"); //$NON-NLS-1$


	private static final String REALTIME_IDENTIFIER = "real-time";
	private static final String SOFT_REALTIME_IDENTIFER = "srt";
	private static final String ZOS = "z/OS";
	private static final int JAVA6_SR4 = 20090330;
	private static final int JAVA5_SR10 = 20090601;
	private static final int JAVA626_SR1 = 20110921;

	/**
	 * The greedy leading group means the last eight-digit run in the string is taken as the date.
	 */
	private static final Pattern VM_DATE_PATTERN = Pattern.compile("(.*)(\\d{8})(.*)"); //$NON-NLS-1$
	private static final String BLANK = ""; //$NON-NLS-1$

	/**
	 * Overrides the specification and runtime version strings.
	 */
	public static void overrideJavaVersion(String spec, String vm) {
		specVersion = spec;
		runtimeVersion = vm;
	}

	/**
	 * Is the VM IBM?
	 * 
	 * @return <code>true</code> if the VM is IBM, <code>false</code> otherwise
	 */
	public static boolean isIBM() {
		return System.getProperty("java.vm.vendor").contains("IBM");
	}

	/**
	 * Is the VM Real Time?
	 * 
	 * @return <code>true</code> if the VM is an IBM VM whose realtime property
	 *         contains "hard", <code>false</code> otherwise
	 */
	public static boolean isRealTimeVM() {
		if (!isIBM()) {
			return false;
		}

		if (System.getProperty("com.ibm.jvm.realtime") != null) {
			return System.getProperty("com.ibm.jvm.realtime").contains("hard");
		}
		return false;
	}

	public static boolean isHardRealTimeVM() {
		if (!isIBM()) {
			return false;
		}
		// A full version naming real-time counts as hard unless it also says "srt"; otherwise the
		// realtime property decides. A null java.fullversion throws here.
		if (fullVersion.contains(REALTIME_IDENTIFIER) && !fullVersion.contains(SOFT_REALTIME_IDENTIFER)) {
			return true;
		} else if (System.getProperty("com.ibm.jvm.realtime") != null) {
			return System.getProperty("com.ibm.jvm.realtime").contains("hard");
		} else {
			return false;
		}

	}

	/**
	 * Is this VM version latest enough to have the LOA trace points?
	 * @return <code>true</code> if so, <code>false</code> otherwise
	 */
	public static boolean vmHasLOATracePoints() {
		// Dates are compared as YYYYMMDD integers; an unparsable date becomes 0 and so fails every
		// date threshold.
		if (isIBM()) {
			String date = getVMLevel(fullVersion);
			int vmDate = convertStringDateToInt(date);

			// Working out if the VM version is suitable
			if (getJavaLevel() > 6) {
				return true;
			}
			// Java 6 needs a build strictly after the cutoff, Java 5 one on or after it.
			if (getJavaLevel() == 6 && vmDate > JAVA6_SR4) {
				// greater than 60SR4
				return true;
			}
			if (getJavaLevel() == 5 && vmDate >= JAVA5_SR10) {
				// greater than or equal to 50 SR10
				return true;
			}
		}
		return false;
	}

	public static boolean vmHasJ9MethodLookup() {
		if (isIBM()) {
			String date = getVMLevel(fullVersion);
			int vmDate = convertStringDateToInt(date);
			if (is26VMOrLater() && (vmDate >= JAVA626_SR1)) {
				return true;
			}
			else{
				return false;
			}

		} else {
			return false;
		}
	}

	public static boolean j9DmpTrcAvailable(){
		if (isIBM()) {
			String date = getVMLevel(fullVersion);
			int vmDate = convertStringDateToInt(date);
			// On a 2.6+ VM before the cutoff date only Java level 7 is accepted; VMs below 2.6
			// never qualify.
			if (is26VMOrLater()) {
				if(vmDate < JAVA626_SR1) {
					if(getJavaLevel()!=7) {
						return false;
					}
				}
				return true;
			}
			else{
				return false;
			}

		} else {
			return false;
		}
	}

	/**
	 * Non-IBM VMs with a full version return true, since is26VMOrLater is false for them.
	 */
	public static boolean canGetThreads(){
		if(fullVersion != null) {
			String date = getVMLevel(fullVersion);
			int vmDate = convertStringDateToInt(date);
			if (is26VMOrLater()) {
				if(vmDate >= JAVA626_SR1) {
					return true;
				}
				else{
					return false;
				}
			}
			return true;
		}
		return false;
	}


	/**
	 * Check if this is an IBM VM at version 2.6 or later
	 * 
	 * @return <code>true</code> if the VM is IBM and its version is greater
	 *         than or equal to 2.6
	 */
	public static boolean is26VMOrLater() {
		if (isIBM() && getVMVersion() >= 2.6F) {
			return true;
		}
		return false;
	}

	public static boolean is27VMOrLater() {
		if (isIBM() && getVMVersion() >= 2.7F) {
			return true;
		}
		return false;
	}

	/**
	 * Any parse failure, including an empty date, yields 0.
	 */
	private static int convertStringDateToInt(String date) {
		int ret = 0;
		try {
			ret = Integer.parseInt(date);
		} catch (Exception e) {

		}
		return ret;
	}

	private static String getVMLevel(String fullversion) {
		/*
		 * VM Level should be (*)YYYYMMDD(*)
		 */
		final int requiredGroup = 2;
		String date = BLANK;
		Matcher m = VM_DATE_PATTERN.matcher(fullversion);
		if (m.find()) {
			// The pattern always has three groups, so this check only guards the group index.
			if (m.groupCount() >= 3) {
				date = m.group(requiredGroup); // Only interested in the YYYYMMDD
			}
		}
		return date;
	}

	/**
	 * This method checks whether the tracepoint id is safe to enable on the
	 * current VM, depending on whether the VM is real time and on its version.
	 * 
	 * @param tp
	 *            the tracepoint id we want to check
	 * @return true if this test is ok and the tracepoint id available,
	 *         otherwise false
	 */
	public static boolean isOkConsideringRealtime(int tp) {

		boolean answer;
		// Real-time VMs allow only listed tracepoints, and the list differs by VM version; other
		// VMs allow everything except a listed set.
		if (isRealTimeVM()) {
			if (is26VMOrLater()) {
				answer = tp == 0x11D || tp == 0x11E || tp == 0x1D3
						|| tp == 0x1D4 || tp == 0x1DA || tp == 0x1DB
						|| (tp >= 0x36 && tp <= 0x39);
			} else {
				answer = tp >= 0x117 && tp <= 0x11A;
			}
		} else {
			answer = !(tp == 0x11D || tp == 0x11E || tp == 0x1D3
					|| tp == 0x1D4 || (tp >= 0x117 && tp <= 0x11A));
		}

		return answer;
	}

	/**
	 * This method will return a number representing the level of Java in use.
	 * 
	 * In Java 6, the method will return 6, in Java 5, it will return 5, and so
	 * on. If the version cannot be determined it will return -1.
	 * 
	 * @return an int representing the Java level
	 */
	public static int getJavaLevel() {
		int level = -1;
		// Takes the second dotted component, so "1.6" gives 6. A plain "11" has one component and
		// gives -1.
		String[] versions = specVersion.split("\\."); //$NON-NLS-1$
		if (versions.length >= 2) {
			try {
				level = Integer.parseInt(versions[1]);
			} catch (NumberFormatException e) {

			}
		}
		return level;
	}

	/**
	 * Get the service refresh number for the current version of the IBM JDK
	 * 
	 * @return the service refresh number, if it cannot be determined, -1 will
	 *         be returned
	 */
	public static int getServiceRefreshNumber() {
		int sr = -1;
		// Matches "(SR" or "(SA" etc. followed by digits; for example "...(SR12 FP3)" gives 12.
		Pattern pat = Pattern.compile("(.*\\([SE][RA])(\\d+)(.*)");//$NON-NLS-1$
		Matcher mat = pat.matcher(runtimeVersion);
		if (mat.matches()) {
			if (mat.groupCount() > 2) {
				try {
					sr = Integer.parseInt(mat.group(2));
				} catch (Exception e) {
					// not able to get an SR
					e.printStackTrace();
				}
			}
		}
		return sr;
	}

	/**
	 * Get the Fixpack number for the current version of the IBM JDK
	 * 
	 * @return the number of the fixpack, if it cannot be determined, -1 will be
	 *         returned
	 */
	public static int getFixpackNumber() {
		int fp = -1;
		// Needs a space then FP and digits after the SR number; "(SR12 FP3)" gives 3.
		Pattern pat = Pattern.compile("(.*\\([SE][RA])(\\d+) [Ff][Pp](\\d+)(.*)");//$NON-NLS-1$
		Matcher mat = pat.matcher(runtimeVersion);
		if (mat.matches()) {
			if (mat.groupCount() > 3) {
				try {
					fp = Integer.parseInt(mat.group(3));
				} catch (Exception e) {
					// not able to get a fixpack
					e.printStackTrace();
				}
			}
		}
		return fp;
	}

	/**
	 * Returns a string representing the VM version.
	 * 
	 * @return e.g. "2.2" or "2.3", if it cannot be found, null will be returned
	 */
	public static String getVMVersionString() {
		return vmVersion;
	}

	/**
	 * Returns a float representing the VM version. e.g. 2.2f or 2.3f
	 * 
	 * @return float representing the VM version, if it cannot be found, -1 will
	 *         be returned
	 */
	public static float getVMVersion() {
		float vmVersionFloat = -1;
		if (vmVersion != null) {
			try {
				// Only versions that parse as floats, such as "2.6", compare; "2.10" would read as
				// 2.1.
				vmVersionFloat = Float.parseFloat(vmVersion);
			} catch (NumberFormatException e) {
				// Not able to convert the string to a float
				e.printStackTrace();
			}
		}
		return vmVersionFloat;
	}

	public static boolean isZOS() {
		return osName.contains(ZOS);
	}

	/**
	 * This method will attempt to identify a writeable directory. We will check
	 * the given directory, then the user.dir property, then an empty path, then
	 * the java.io.tmpdir property. If none is writeable, null will be returned.
	 * 
	 * @param directory
	 *            the directory to try first
	 * @return a writeable directory, or null if none was found
	 */
	public static String findWriteableDirectory(String directory) {
		/*
		 * First just try the default location
		 */
		if (canWrite(directory)) {
			return directory;
		}
		/*
		 * Then the user.dir location
		 */
		String dir = System.getProperty("user.dir");
		if (canWrite(dir)) {
			return dir;
		}
		/*
		 * Then an empty path
		 */
		dir = "";
		if (canWrite(dir)) {
			return dir;
		}
		/*
		 * Finally, Java's tmp directory
		 */
		dir = System.getProperty("java.io.tmpdir");
		if (canWrite(dir)) {
			return dir;
		}
		/*
		 * We're fresh out of options, so we're not using a directory at all
		 */
		return null;
	}

	/**
	 * This method will check the validity of a file path and establish if the
	 * directory can be written to.
	 * 
	 * @param dir
	 *            the directory to be checked
	 * @return true if the directory exists and is writeable, false otherwise
	 */
	public static boolean canWrite(String dir) {
		if (dir != null) {
			File directory = new File(dir);
			/*
			 * Check it is a directory
			 */
			if (!directory.isDirectory()) {
				return false;
			}
			/*
			 * Find a filename in the directory that isn't taken.
			 */
			int suffix = 0;
			// Probes hctest_0, hctest_1 and so on until a free name is found, so existing files
			// are never overwritten.
			File testFile = new File(directory, "hctest_" + suffix);
			while (testFile.exists()) {
				testFile = new File(directory, "hctest_" + ++suffix);
			}
			/*
			 * Try to write to that filename. If we catch a FileNotFoundException
			 * then it can't have been writeable
			 */
			FileOutputStream fos = null;
			try {
				// Opening creates the file. Failure to open means the directory is not writable,
				// and the close and delete in finally run only when the open succeeded.
				fos = new FileOutputStream(testFile);
			} catch (FileNotFoundException e) {
				return false;
			} finally {
				/*
				 * If we opened the fos, then close it and delete the file again
				 */
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
					/*
					 * Remove the file we created to test on
					 */
					if (testFile.exists()) {
						try {
							testFile.delete();
						} catch (SecurityException e) {
						}
					}
				}
			}
			return true;
		}
		return false;
	}
}
