package com.ibm.java.jui.juiImpl;

import com.ibm.java.jui.juiUtil.JUIFileUtil;
import com.ibm.java.jui.juiUtil.JUISDKUtil;
import com.ibm.java.jui.juiUtil.JUIXMLUtil;

import java.io.PrintWriter;

/**
 * Helper class for JUI Commands that sets up logger and helper utility class.
 * 
 */
public class Option {

	/**
	 * JUI Logging object
	 */
	protected PrintWriter Logger = null;

	/**
	 * Path of the update jar file, or the selection of all updates.
	 */
	protected String pathOfUpdateJar_OrALL = null;

	/**
	 * Operating system that JUI is running on.
	 */
	protected final String m_osName = System.getProperty("os.name");

	/**
	 * Operating system directory delimiter.
	 */
	protected final String m_fileSeparator = System.getProperty("file.separator");

	/**
	 * JUI file utility object for performing file operations.
	 */
	protected JUIFileUtil juiFileUtil = null;

	/**
	 * JUI sdk utility object for SDK/JRE specific information.
	 */
	protected JUISDKUtil juiSDKUtil = null;

	/**
	 * JUI xml utility object to access xml files .
	 */
	protected JUIXMLUtil juiXMLUtil = null;

	/**
	 * Temporary directory the update jar file is extracted to.
	 */
	protected String m_updateDirectoryPath;

	/**
	 * @return The directory the update jar file is extracted to.
	 */
	protected String getUpdateDirectoryPath() {
		return m_updateDirectoryPath;
	}

	/**
	 * The constructor accepts one argument.
	 * 
	 * @param Logger Print writer initialization.
	 */
	public Option(PrintWriter Logger) {
		// Each helper gets the same writer, so tool output and helper output go to one log.
		this.Logger = Logger;
		juiFileUtil = new JUIFileUtil(Logger);
		juiSDKUtil = new JUISDKUtil(Logger);
		juiXMLUtil = new JUIXMLUtil(Logger);
	}
	
	/**
	 * The constructor accepts two arguments.
	 * 
	 * @param Logger Print writer initialization.
	 * @param pathOfUpdateJar_OrALL Path of the update jar file, or the selection of all updates.
	 */
	public Option(PrintWriter Logger, String pathOfUpdateJar_OrALL) {
		// Stored as given. This constructor never reads or checks the value.
		this.pathOfUpdateJar_OrALL = pathOfUpdateJar_OrALL;
		this.Logger = Logger;
		juiFileUtil = new JUIFileUtil(Logger);
		juiSDKUtil = new JUISDKUtil(Logger);
		juiXMLUtil = new JUIXMLUtil(Logger);
	}

	/**
	 * This method extracts all the contents of the jar file specified in the update.
	 * 
	 * @param updatePath Absolute path to jar file that will be extracted.
	 * @return True if successful, false if failure.
	 */
	protected boolean unZipUpdate(String updatePath) {

		// The update name lies between the last separator and the last ".jar". For example,
		// "/tmp/upd/fix1.jar" with separator "/" yields "fix1".
		int startIndex = updatePath.lastIndexOf(m_fileSeparator);
		// If the path has no ".jar", this is -1 and substring throws
		// StringIndexOutOfBoundsException. Callers must pass a jar path.
		int endIndex = updatePath.lastIndexOf(".jar");
		// This is set before the directory is created, so getUpdateDirectoryPath returns the name
		// even when extraction later fails.
		m_updateDirectoryPath = updatePath.substring(startIndex + 1, endIndex);
		if (!juiFileUtil.createTempDirectory(m_updateDirectoryPath)) {
			return false;
		}

		// The trailing separator makes the target a directory prefix for unJar. For example,
		// "fix1" becomes "fix1/".
		if (!juiFileUtil.unJar(updatePath, new StringBuffer(String.valueOf(m_updateDirectoryPath)).append(m_fileSeparator).toString())) {
			return false;
		}

		return true;
	}
	
	/**
	 * This method logs to JUI log file.
	 * @param whereToPrint destination of the message.
	 */
	public void log(String text, int whereToPrint) {
		// The level is passed through unchanged. Elsewhere in this code, 3 is used for user-facing
		// messages and 2 for detail.
		juiSDKUtil.log(text, whereToPrint);
	}
}
