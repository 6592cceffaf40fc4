package com.ibm.java.jui.juiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Locates the JRE inside an SDK home and inspects it: version of its java executable, presence of
 * marker jars, and the jre-less z/OS layout.
 */
public class JUISDKUtil extends JUIUtil {

	JUIFileUtil juiFileUtil = null;

	public JUISDKUtil(PrintWriter Logger) {
		super(Logger);
		juiFileUtil = new JUIFileUtil(Logger);
	}

	/**
	 * Checks if the given SDK is a normal SDK or a specialized SDK
	 * specially for ZOS. This checks need to performed, because, the normal
	 * SDK's jre directory path is "SDK_HOME/jre" where as in ZOS specialzed 
	 * SDK's jre directory path is "SDK_HOME". 
	 * 
	 * @return - false for normal SDK & true for ZOS special SDK
	 */
	public boolean isZOSSpecialSDK(String sdkPath) {

		// Only z/OS can give true; on every other platform the "jre" subdirectory layout is
		// assumed.
		if (m_osName.startsWith("z/OS")) {
			String jrePath = new String(sdkPath + m_fileSeparator + "jre");
			File jreFile = new File(jrePath);
			// A z/OS SDK without a "jre" subdirectory is taken to keep lib and bin directly under
			// SDK_HOME.
			if (jreFile.exists()) {
				log(jrePath + " exists .. so it is a normal SDK", LOG);
				return false; // normal SDK
			} else {
				log(jrePath + " does not exists .. so it must be pax.Z format SDK", LOG);
				return true;
			}
		} else {
			log("Non-ZOS SDK", LOG);
			return false;
		}

	} // isZOSSpecialSDK ()

	/**
	 * Checks if the version reported by the SDK's java executable
	 * matches the given version.
	 * 
	 * @param sdkPath - the SDK path for which the version need to be checked.
	 * @param sdkVersion - the version of the SDK to be checked against.
	 * @return - true if version of the SDK matches else false
	 */
	public boolean isSDKVersionCompatible(String sdkPath, String sdkVersion) {

		String cmd[] = generateJavaCommand(sdkPath);
		log("Determining java version for SDK " + sdkPath, LOG);
		if (cmd != null && matchJavaversion(cmd, sdkVersion)) {
			log(sdkPath + " is compatible as its version matches with "
					+ sdkVersion, LOG);
			return true;
		}
		return false;
	} // isSDKVersionCompatible ()

	/**
	 * Matches java version to the version passed
	 * @param command - java command used to retrieve the SDK version string
	 * @param sdkVersion - SDK version to be compared agains java command output
	 * @return -  true if version of the SDK matches else false
	 */
	private boolean matchJavaversion(String[] command, String sdkVersion) {

		String cmdOutput = null;
		Process p = null;
		String token = null, cmd = null;
		BufferedReader stdError = null;
		int count = 0;

		try {
			for (count = 0; count < command.length; count++) {
				// cmd starts as null, so the logged text begins with "null"; it is used for
				// logging only, never for exec.
				cmd = cmd + " " + command[count];
			}
			log("Retrieve Java Version command " + cmd, LOG);
			// The command array is passed to exec as separate arguments, so no shell parses the
			// path on non-Windows platforms.
			p = Runtime.getRuntime().exec(command);
			stdError = new BufferedReader(new InputStreamReader(p
					.getErrorStream()));
			while ((cmdOutput = stdError.readLine()) != null) {
				log(cmdOutput, LOG);
				StringTokenizer stok2 = new StringTokenizer(cmdOutput);
				while (stok2.hasMoreTokens()) {
					token = stok2.nextToken();
					//compare the token with SDK version passed
					if (token.equals(sdkVersion) || token.startsWith(sdkVersion)) {
						log(token + " matches with " + sdkVersion,
								LOG);
						return true;
					} else if ((token.length() > 1)
							&& token.substring(1).startsWith(sdkVersion)) {
						String JDK = token.substring(1);
						log(JDK + " matches with " + sdkVersion,
								LOG);
						return true;
					}
				}
				//SDK version does not match on this line
				log("Version of SDK does not match with " + sdkVersion,
						LOG);
			}
		} catch (IOException ioe) {
			log("Error while checking the java version", LOG);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
			return false;
		}
		return false;

	} // matchJavaversion ()

	/**
	 * Generates the command for getting the installed SDK version
	 * 
	 * @return - the command for getting the installed SDK version as
	 * array.
	 */
	private String[] generateJavaCommand(String sdkPath) {

		String javaExecutablePath = null; //path to java
		//check if the SDK is ZOS special SDK, 
		//for this SDK jre is not present
		if (isZOSSpecialSDK(sdkPath)) {
			javaExecutablePath = sdkPath 
					+ m_fileSeparator + "bin" + m_fileSeparator;
		} else {
			javaExecutablePath = sdkPath + m_fileSeparator + "jre"
					+ m_fileSeparator + "bin" + m_fileSeparator;
		}
		File javaExecutable_Windows = new File(javaExecutablePath + "java.exe");
		File javaExecutable_OtherOS = new File(javaExecutablePath + "java");
		String jreDirectory = null;
		//check for java executable
		if (!(javaExecutable_Windows.exists()) && !(javaExecutable_OtherOS.exists())) {
			//sdk does not contain java executable
			jreDirectory = determineJREDirectory(sdkPath);
			if (jreDirectory == null) {
				return null;
			}
			javaExecutablePath = jreDirectory + m_fileSeparator + "bin"
					+ m_fileSeparator;
		}
		//java for windows
		if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) {
			javaExecutablePath = javaExecutablePath + "java.exe";
			// On Windows and OS/2 the executable is run through cmd.exe /C, with the path between
			// quote arguments.
			String[] cmd = { "cmd.exe", "/C", "\"", javaExecutablePath,
					"-version", "\"" };
			return cmd;
		} else { //java for other platforms
			javaExecutablePath = javaExecutablePath + "java";
			String[] cmd = { javaExecutablePath, "-version" };
			return cmd;
		}
	} // generateJavaCommand ()

	/**
	 * Gets the installed sdk version string for the given SDK
	 * 
	 * @param sdkPath - the SDK path to be checked
	 * @return - installed SDK version string
	 */
	public String retrieveSDKVersionString(String sdkPath) {

		String cmdOutput = null;
		StringTokenizer stok = null;
		Process p = null;
		BufferedReader stdError = null;
		String token = null, tempToken = null, cmd = null, sdkVersion = null;
		int i = 0;

		try {
			//generate command for getting the installed SDK version
			String[] javaCommand = generateJavaCommand(sdkPath);
			if (javaCommand == null) {
				return null;
			}
			//log the command for debugging purpose
			for (i = 0; i < javaCommand.length; i++) {
				cmd = cmd + " " + javaCommand[i];
			}
			log("Retrieve Java Version command " + cmd, LOG);
			p = Runtime.getRuntime().exec(javaCommand);
			stdError = new BufferedReader(new InputStreamReader(p
					.getErrorStream()));
			while ((cmdOutput = stdError.readLine()) != null) {
				log(cmdOutput, LOG);
				stok = new StringTokenizer(cmdOutput);
				while (stok.hasMoreTokens()) {
					token = stok.nextToken();
					// Only the first "(build" or "build" token decides the result; later lines are
					// read only while earlier tokens were skipped by the continue branches.
					if (token.equals("(build")) {
						// nextToken throws NoSuchElementException, which is not caught here, when
						// "(build" is the last token on a line.
						tempToken = stok.nextToken();
						// A token ending in "))" keeps one ")" after trimming, e.g.
						// "pxi3260-20071123_01)" with an extra ")" becomes "pxi3260-20071123_01)".
						if (tempToken.endsWith("))")) {
							sdkVersion = tempToken.substring(0, tempToken
									.length() - 1);
							log("sdkVersion = " + sdkVersion,
									LOG);
							return sdkVersion;
						} else if (tempToken.endsWith(")")) {
							// A token with its own "(" is returned whole, since removing the last
							// ")" would leave the parentheses unbalanced.
							if (tempToken.indexOf("(") >= 0) {
								sdkVersion = tempToken;
								log("sdkVersion = " + sdkVersion,
										LOG);
								return sdkVersion;
							} else if (!tempToken.equals("1.4.2)")) {
								sdkVersion = tempToken.substring(0, tempToken
										.length() - 1);
								log("sdkVersion = " + sdkVersion,
										LOG);
								return sdkVersion;
							} else {
								continue;
							}
						} else if (tempToken.endsWith(",")) {
							continue;
						} else {
							sdkVersion = tempToken;
							log("sdkVersion = " + sdkVersion,
									LOG);
							return sdkVersion;
						}
					} else if (token.equals("build")) {
						// Same rule applies: "build" as the last token of a line throws
						// NoSuchElementException out of this method.
						sdkVersion = stok.nextToken();
						log("sdkVersion = " + sdkVersion, LOG);
						return sdkVersion;
					}
				}
			} //end-of-while
		} catch (IOException ioe) {
			log("Error while determining the java version", LOG);
			log(ioe.toString(), LOG);
			ioe.printStackTrace();
			return null;
		}
		log("Could not determine sdkVersion.", LOG);
		return null;
	} // retrieveSDKVersionString ()

	/**
	 * Checks if the given SDK is IBM JAVA 6 and above
	 * 
	 * @param sdkPath - the SDK path to be checked
	 * @return - true if it IBM JAVA 6 and above
	 */
	public boolean isIBMJava6AndAbove(String sdkPath) {

		// SunOS and HP-UX always give false, before any file is checked.
		if (m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX")) {
			return false;
		}

		String rtJARPath = null;
		String cryptoJARPath = null;
		//check is the SDK path is ZOS special SDK
		if (isZOSSpecialSDK(sdkPath)) {
			rtJARPath = sdkPath + m_fileSeparator + "lib"
					+ m_fileSeparator + "rt.jar";
			cryptoJARPath = sdkPath + m_fileSeparator + "lib"
					+ m_fileSeparator + "ibmxmlcrypto.jar";
		} else {
			rtJARPath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator
					+ "lib" + m_fileSeparator + "rt.jar";
			cryptoJARPath = sdkPath + m_fileSeparator + "jre"
					+ m_fileSeparator + "lib" + m_fileSeparator
					+ "ibmxmlcrypto.jar";
		}
		File rt_JAR = new File(rtJARPath);

		// If rt.jar is not at the default place, both jar paths are rebuilt from the JRE directory
		// found by search, so they stay in the same lib.
		if (!rt_JAR.exists()) { // if rt.jar is not found
			String jreDirectory = determineJREDirectory(sdkPath);
			if (jreDirectory == null) {
				log("Could not locate the JRE directory in " + sdkPath, LOG);
				return false;
			}
			rtJARPath = jreDirectory + m_fileSeparator + "lib"
					+ m_fileSeparator + "rt.jar";
			cryptoJARPath = jreDirectory + m_fileSeparator
					+ "lib" + m_fileSeparator
					+ "ibmxmlcrypto.jar";
		}
		log("Checking if " + rtJARPath + " exists ", LOG);
		if (new File(rtJARPath).exists()) {
			log(rtJARPath + " exists.", LOG);
			log("Checking if " + cryptoJARPath + " exists ", LOG);
			// ibmxmlcrypto.jar next to rt.jar is the only marker used to tell IBM Java 6 and above
			// apart.
			if (new File(cryptoJARPath).exists()) {
				log(cryptoJARPath + " exists, so this is IBM Java 6.0 or 7.0.", LOG);
				return true;
			} else {
				log(cryptoJARPath + " does not exist, so it is not IBM "
						+ "Java 6.0 or 7.0.", LOG);
				return false;
			}
		} else {
			log(rtJARPath + " does not exist, so it is not IBM Java 6.0 or 7.0",
					LOG);
			return false;
		}
	} // isIBMJava6AndAbove ()

	/**
	 * Updates the java runtime version string & update/interim 
	 * update string based on whether this updace is getting 
	 * applied/removed.
	 * 
	 * @param sdkPath - the SDK path for which the update will be applied
	 * @param javaVersion - update for the version string
	 * @param updateName - update/interim update string
	 * @param applyOrRemove - "apply" or "remove"
	 * @return - true if update was successful
	 */
	public boolean updateJavaVersionString(String sdkPath, String javaVersion,
			String updateName, String applyOrRemove) {
		String rtJARPath = null;

		if (isZOSSpecialSDK(sdkPath)) {
			rtJARPath = sdkPath + m_fileSeparator + "lib"
					+ m_fileSeparator + "rt.jar";
		} else {
			rtJARPath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator
					+ "lib" + m_fileSeparator + "rt.jar";
		}
		File rt_JAR = new File(rtJARPath);

		if (!rt_JAR.exists()) { // if rt.jar is not found
			String jreDirectory = determineJREDirectory(sdkPath);
			if (jreDirectory == null) {
				log("Could not locate the JRE directory in " + sdkPath, LOG);
				return false;
			}
			rtJARPath = jreDirectory + m_fileSeparator
					+ "lib" + m_fileSeparator + "rt.jar";
		}
		// The version properties file is updated in the rt.jar found above; nothing is changed
		// when no JRE directory is found.
		return juiFileUtil.updateSDKVersionPropertiesFile(rtJARPath,
				javaVersion, updateName, applyOrRemove);
	} // updateJavaVersionString ()

	/**
	 * Validates whether the sdk path is a valid SDK path 
	 * or not.
	 * 
	 * @param sdkPath - the SDK path to be checked
	 * @return - true if validation is successful
	 */
	public boolean isSDKPathValid(String sdkPath) {
		String libPath = null;
		String binPath = null;
		boolean validSdk = false;

		if (isZOSSpecialSDK(sdkPath)) {
			libPath = sdkPath + m_fileSeparator + "lib"
					+ m_fileSeparator;
			binPath = sdkPath + m_fileSeparator + "bin"
					+ m_fileSeparator;
		} else {
			libPath = sdkPath + m_fileSeparator + "jre"
					+ m_fileSeparator + "lib" + m_fileSeparator;
			binPath = sdkPath + m_fileSeparator + "jre"
					+ m_fileSeparator + "bin" + m_fileSeparator;
		}
		log("Checking if " + sdkPath + " is valid.", LOG);

		File javaExecutable_Windows = new File(binPath + "java.exe");
		File javaExecutable_OtherOS = new File(binPath + "java");
		String jreDirectory = null;

		if (!(javaExecutable_Windows.exists()) && !(javaExecutable_OtherOS.exists())) {
			jreDirectory = determineJREDirectory(sdkPath);
			if (jreDirectory == null) {
				return validSdk;
			}
			libPath = jreDirectory + m_fileSeparator + "lib"
					+ m_fileSeparator;
			binPath = jreDirectory + m_fileSeparator + "bin"
					+ m_fileSeparator;
			javaExecutable_Windows = new File(binPath + "java.exe");
			javaExecutable_OtherOS = new File(binPath + "java");
		}

		File coreJARFile = new File(libPath + "core.jar");
		File rtJARFile = new File(libPath + "rt.jar");
		File cryptoJARFile = new File(libPath + "ibmxmlcrypto.jar");
		File ziDirectory = new File(libPath + "zi");
		// libPath already ends with a separator, so these paths hold a doubled separator, which
		// File generally tolerates.
		File orbJarFile1 = new File(libPath + m_fileSeparator + "endorsed"
				+ m_fileSeparator + "ibmorb.jar");
		File orbJarFile2 = new File(libPath + m_fileSeparator + "ext"
				+ m_fileSeparator + "ibmorb.jar");
		
		// The lib directory is accepted with core.jar, with rt.jar plus ibmxmlcrypto.jar, or with
		// a zi directory plus ibmorb.jar in endorsed or ext; a java executable in bin is then also
		// required.
		if (coreJARFile.exists() || (rtJARFile.exists() && cryptoJARFile.exists())
				|| (ziDirectory.exists() && ziDirectory.isDirectory() 
						&& (orbJarFile1.exists() || orbJarFile2.exists()))) {
			log("Checking if " + binPath + " contains java executable", LOG);
			if (javaExecutable_Windows.exists() || javaExecutable_OtherOS.exists()) {
				validSdk = true;
			} else {
				log(binPath + " does not contain java executable", LOG);
				log("The SDK " + sdkPath
						+ " is not a valid SDK home directory", LOG);
			}
		} else {
			log(libPath
					+ "  does not contain core.jar or (ibmxmlcrypto.jar "
					+ "and rt.jar) or (ziDirectory and ibmorb.jar)", LOG);
			log("The SDK " + sdkPath
					+ " is not a valid SDK home directory", LOG);
		}
		return validSdk;
	} // isSDKPathValid ()

	/**
	 * Finds the directory under the SDK path whose bin directory
	 * contains the java executable
	 * 
	 * @param sdkPath - the SDK path to find java executable in it
	 * @return - the directory containing bin/java if found, else null.
	 */
	public String determineJREDirectory(String sdkPath) {
		String javaPath = null;
		String jreDir = null;
		File sdkRoot = new File(sdkPath);
		// A path that is not a directory, or has no matching subdirectory, gives null; listFiles
		// may also return null on an I/O error, which would throw here.
		if (sdkRoot.isDirectory()) {
			File[] sdkFiles = sdkRoot.listFiles();
			for (int i = 0; i < sdkFiles.length; i++) {
				if (sdkFiles[i].isDirectory()) {
					File[] jreFiles = sdkFiles[i].listFiles();
					for (int j = 0; j < jreFiles.length; j++) {
						if (jreFiles[j].getName().equals("bin")) {
							File[] binFiles = jreFiles[j].listFiles();
							// The search does not stop at the first hit: the last matching
							// subdirectory in listFiles order wins, and that order is not fixed.
							for (int l = 0; l < binFiles.length; l++) {
								String binFileName = binFiles[l].getName();
								if (binFileName.equals("java") || binFileName.equals("java.exe")) {
									jreDir = sdkFiles[i].getPath();
									javaPath = binFiles[l].getPath();
								}
							}
						}
					}
				}
			}
		}
		if (jreDir != null) {
			log("javaPath = " + javaPath + "\njreDir = " + jreDir, LOG);
			return jreDir;
		} else {
			log("Could not find java executable under " + sdkPath, LOG);
			return null;
		}
	} // determineJREDirectory ()
	
} // JUISDKUtil end
