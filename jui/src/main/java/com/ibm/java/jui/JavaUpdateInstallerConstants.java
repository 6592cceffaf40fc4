/*
 * Holds the command-line option flags of the update installer tool and the help text that
 * describes them; the usage message is assembled from the per-option description strings, so
 * editing a description also changes the printed usage.
 */
package com.ibm.java.jui;

/**
 * Every field is a static final String set from a constant expression, so the compiler inlines
 * these values into any class that reads them, and those classes must be recompiled after a value
 * here changes.
 */
public class JavaUpdateInstallerConstants {
	
	public final static String INSTALL="-install";
	public final static String DISCOVER="-discover";
	public final static String FORCE="-force";
	public final static String HELP="-help";
	public final static String INTERACTIVE="-interactive";
	public final static String QUERY="-query";
	public final static String REMOVE="-remove";
	public final static String REMOVE_ALL="-remove all";
	public final static String VERSION="-version";
	public final static String SDK_LIST_PATH="";

	
	/**
	 * Descriptions used in the usage text end with a newline because each is appended directly
	 * after its tab-indented option line, and the next option line starts right after it.
	 */
	public static final String DISCOVER_TEXT="Searches the hardisk and discovers the Java installations\n";
	public static final String INSTALL_TEXT="Installs the update to the SDK(s), if applicable \n";
	public static final String FORCE_INSTALL_TEXT="Forcibly install the update to the SDK(s), if applicable \n";
	public static final String INTERACTIVE_TEXT="Runs the tool in GUI mode which is planned for later.";
	public static final String REMOVE_TEXT="Removes the update(s)  from the SDK, if feasible\n";
	/**
	 * The embedded newline and two tabs indent the wrapped second line of this description to the
	 * same column as its first line in the usage text.
	 */
	public static final String QUERY_TEXT="Queries the SDK/JRE and lists out the updates that are\n \t\tinstalled to it\n";
	public static final String VERSION_TEXT="Print tool version\n";
	public static final String END_TEXT="\n------------------------------------END---------------------------------------";
	public static final String START_TEXT="------------------------------------START-------------------------------------";
	public static final String DASHED_LINE="------------------------------------------------------------------------------\n";
	/**
	 * Options appear in the order listed here, each as an option line followed by a doubly
	 * indented description, and the message closes with the dashed separator.
	 */
	public static final String PRINT_OPTIONS_TEXT="Usage: java -jar JavaUpdateInstaller.jar [-options]\n\n"
			+ "where options include:\n"
			+ "	-discover [update | all] \n"
			+ "		"+DISCOVER_TEXT
						
			+ "	-install update [SDK-Path | SDKListFile] \n"
			+ "		"+INSTALL_TEXT
			
			+ "	-force update [SDK-Path | SDKListFile] \n"
			+ "		"+FORCE_INSTALL_TEXT
			
			+ "	-remove [updateName | all] SDK-Path \n"
			+ "		"+REMOVE_TEXT
			
			+ "	-query SDK-Path \n"
			+ "		"+QUERY_TEXT
			
			+ "	-help \n"
			+ "		Prints the usage of the tool\n" 
			
			+ "	-version \n"
			+ "		"+VERSION_TEXT
			+ DASHED_LINE;


}
