/*
 * Runs a command-line tool that checks its arguments and hands the work to Discover, Update,
 * Remove or Query, each given the shared static Logger. main appends to JUIError.log, preloads a
 * fixed set of JDK and XML serializer classes, builds one instance and calls parseArguments, which
 * picks the branch from the first argument. Every check that fails reports through printOptions,
 * sometimes with the usage text, and then ends the command. The static Logger must be opened
 * before the instance is built, because the instance's JUISDKUtil field receives it when the
 * object is created.
 */
package com.ibm.java.jui;

import com.ibm.java.jui.juiImpl.Discover;
import com.ibm.java.jui.juiImpl.Query;
import com.ibm.java.jui.juiImpl.Remove;
import com.ibm.java.jui.juiImpl.Update;
import com.ibm.java.jui.juiUtil.JUISDKUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.TransformerFactory;

/**
 * Static state is limited to the Logger and the preload list; everything else lives in the one
 * instance that main builds.
 */
public class JavaUpdateInstaller {
	
	// Logger Object for printing into log around what the updateinstaller does
	static PrintWriter Logger = null;
		
	String m_fileSeparator = System.getProperty("file.separator");
	
	/**
	 * The classes that preloadClasses() loads through the system class loader
	 * before the command is processed.
	 */
	private static String [] preloadClasses = {
			"java.util.AbstractList$Itr", "java.util.Hashtable$ValueCollection",
			"java.util.Collections", "java.util.Collections$SynchronizedCollection",
			"java.util.Collections$SynchronizedSet", "java.util.ResourceBundleEnumeration",
			"java.io.UnsupportedEncodingException", "java.util.IdentityHashMap$KeySet",
			"java.lang.reflect.InvocationTargetException", "java.util.Collections", "java.lang.Shutdown",
			"java.util.Random", "java.util.Collections$EmptySet", "java.util.Collections$EmptyList",
			"java.util.Collections$EmptyMap", "java.util.Collections$ReverseComparator", "java.lang.Shutdown$Lock",
			"java.util.IdentityHashMap$KeyIterator", "sun.io.MalformedInputException", "sun.io.UnknownCharacterException",
			"org.apache.xml.serializer.EmptySerializer", "org.apache.xml.serializer.ToXMLStream", "org.apache.xml.serializer.ToHTMLStream",
			"org.apache.xml.serializer.ToTextStream", "org.apache.xml.serializer.SerializationHandler",
			"java.lang.Enum", "java.lang.NumberFormatException", "java.io.DeleteOnExitHook", "java.util.LinkedHashMap$KeyIterator",
			"java.util.LinkedHashMap$ValueIterator", "java.util.LinkedHashMap$EntryIterator", "java.util.PropertyResourceBundle",
			"java.util.Hashtable$EntrySet", "java.util.Hashtable$KeySet", "java.util.HashMap$KeySet",
			"java.util.HashMap$KeyIterator", "sun.misc.Cleaner"
	};
	
	/**
	 * This is the main entry point to the Java Update Installer (JUI).
	 * @param argv the arguments passed to the JUI
	 */
	@SuppressWarnings({ "unused", "resource" })
	public static void main(String[] argv) {
		// Any exception from opening the log, preloading or running the command ends up in the
		// catch below, so then the END banner and the flush are skipped.
		try{
			// Passing true to FileWriter appends, so the log in the working directory builds up
			// across runs, separated by the START banners.
			Logger = new PrintWriter(new FileWriter(new File("JUIError.log"), true));
			Logger.println("\n");
			Logger.println("------------------------------------START-------------------------------------");	    
			Logger.println("Start Time: " + new java.util.Date().toString());
			
			// Runs before the instance exists, so class loading finishes before any command work
			// starts.
			JavaUpdateInstaller.preloadClasses();

			// The transformer is created and thrown away; its only effect here is that the JAXP
			// factory lookup and transformer creation happen once before the command runs.
			TransformerFactory tFactory = TransformerFactory.newInstance();
			tFactory.newTransformer();
			// Must come after Logger is assigned: the juiSDKUtil field initializer reads Logger at
			// this point.
			JavaUpdateInstaller juiTool = new JavaUpdateInstaller();

			juiTool.parseArguments(argv);
			
			// With a null usage, printOptions only logs this text at RESULT level and prints no
			// usage.
			juiTool.printOptions("\n------------------------------------END---------------------------------------", null);
			Logger.flush();
		}
		catch (Exception e) {	     
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to preload the classes used by the JUI.
	 * */
	private static void preloadClasses() {

		// A ClassNotFoundException is swallowed per name, so a class missing on the running JVM,
		// such as one of the sun.io classes, only skips that entry and the loop goes on.
		for (int i = 0;  i < preloadClasses.length; i++) {
			try {
				ClassLoader.getSystemClassLoader().loadClass(preloadClasses [i]);

			} catch (ClassNotFoundException e) {
				// Silently ignore
			}
		}
	}
	
	/**
	 * Parse the command line arguments and perform the appropriate helper
	 * method to handle all the portions of the command.
	 */
	private void parseArguments(String[] argv) {
		
		// Branches that report a problem set contStr and then pass it to printOptions.
		String contStr = null;
		if (argv.length > 0) {
			// Joins every argument with a trailing space, for example {"-query", "/opt/sdk"} logs
			// as "-query /opt/sdk ".
			String args = "";
			for (int i = 0; i < argv.length; i++) {
				args += argv [i] + " ";
			}
			
			juiSDKUtil.log("Arguments passed are: " +args, juiSDKUtil.LOG);
			
			if ("-discover".equals(argv [0])) {
				
				if (argv.length > 1){
					// Accepts any path ending in .jar, or the literal all; "all" skips the
					// existence check on the next line.
					if (argv[1].endsWith(".jar") | argv[1].equals("all")){
						
						if((argv[1].endsWith(".jar"))&&(!(new File(argv[1])).exists())){
							contStr = "Specified update doesn't exist. Provide the valid name of the JAR file containing the update with complete path or all when using the discover option.\n";
							printOptions(contStr, null);
							return;
						}
						
						Discover disc = new Discover(Logger,argv[1]);		
						disc.discover();	
					}else {
						contStr = "Invalid update provided. Provide the name of the JAR file containing the update with complete path or all when using the discover option.\n";
						printOptions(contStr, "usage");
					}
				} else {
					
					contStr = "Provide the name of the JAR file containing the update with complete path or all when using the discover option.\n";
					printOptions(contStr, "usage");
					return;
				}
			} else if (("-install".equals(argv [0])) || ("-force".equals(argv [0]) )) {
				
				// Needs at least the update and a path; any arguments after the third are ignored.
				if (argv.length > 2) {
					
					// The update must exist and end in .jar; a missing file or another extension
					// both get the same message.
					if((new File(argv[1])).exists() && argv[1].endsWith(".jar") ){						
						
						File fSDKList = new File(argv[2]);
						// Always replaced by a call to getSDKListFromArgs below, in the file
						// branch or the directory branch.
						List sdkList = new ArrayList();
						
						if (fSDKList.exists()){
							if(fSDKList.isFile()){
								// A list file is accepted only with a .txt, .log or .out suffix;
								// for example sdks.lst is rejected before it is read.
								if (!((argv[2].endsWith(".txt"))||(argv[2].endsWith(".log"))||(argv[2].endsWith(".out")))){
									contStr = "Invalid SDKListFile is passed. Provide the valid file containing the list of SDKs";
									printOptions(contStr, "usage");
									return;
								}
								if ("-install".equals(argv [0])) {
									printOptions("Applies the specified update to all the SDKs listed in the SDKListFile if applicable.", null);
								}
								else if ("-force".equals(argv [0])){
									printOptions("Forcibly install the specified update to all the SDKs listed in SDKListFile even if the update is incompatible with already installed update", null);
								}
								printOptions("------------------------------------------------------------------------------\n", null);
								// Here the description is printed before the list is read, while
								// the directory branch prints it only after validation succeeds.
								sdkList = getSDKListFromArgs(argv [2]);
								// An empty list stops the command; getSDKListFromArgs has already
								// reported why, apart from a file whose first line is empty.
								if (sdkList.size() == 0){
									return;
								}
								
							}
							else if(fSDKList.isDirectory()){
								
								sdkList = getSDKListFromArgs(argv [2]);
								if (sdkList.size() == 0){
									return;
								}
								if ("-install".equals(argv [0])) {
									printOptions("Installs the specified update to the SDK if applicable.", null);
								}
								else if ("-force".equals(argv [0])){
									printOptions("Forcibly install the specified update to the SDK even if the update is incompatible with already installed update", null);
								}
								printOptions("------------------------------------------------------------------------------\n", null);
							}
							
						} else {
							contStr = "Invalid SDK-Path or SDKListFile is passed. Provide the valid SDK home directory or  file containing the the list of SDKs.\n";
							printOptions(contStr, "usage");
							return;
						}
						
						// Reached only with a non-empty list; the third argument of install is
						// null for -install and "force" for -force.
						Update updt = new Update(Logger);
						if ("-install".equals(argv [0])) {
							updt.install(argv [1], sdkList,null);
						}
						else if ("-force".equals(argv [0])){
							updt.install(argv [1], sdkList,"force");
						}
						
					} else{
						contStr = "Invalid update passed. Provide the name of JAR file containing the update with complete path followed by the file containing the list of SDKs or the SDK home directory when using the install option.\n";
						printOptions(contStr,"usage");
						return;
					}
				} else if (argv.length == 2) {
					if ("-install".equals(argv [0])){
						contStr = "Provide the the SDK home directory or file containing the list of SDKs  along with the update when using the install option\n";
					}
					else {
						contStr = "Provide the the SDK home directory or file containing the list of SDKs  along with the update when using the force option\n";
					}
					printOptions(contStr, "usage");
					return;
						
				} else {
					if ("-install".equals(argv [0])){
						contStr = "Provide the name of JAR file containing the update with complete path followed by the the SDK home directory or file containing the list of SDKs when using the install option.\n";
					}
					else {
						contStr = "Provide the name of JAR file containing the update with complete path followed by the the SDK home directory or file containing the list of SDKs when using the force option.\n";
					}
					printOptions(contStr, "usage");
					return;
				}
							
			} else if ("-remove".equals(argv [0])) {
				// Exactly three arguments are required; for example four arguments fall to the
				// last else and print the usage.
				if (argv.length == 3) {
					if ( (new File(argv[2])).exists()){
						// The path must both exist and pass isSDKPathValid before Remove is
						// constructed.
						boolean isSDK = juiSDKUtil.isSDKPathValid(argv[2]);
						
						if (isSDK){
							// The literal all selects removeAll; any other second argument is
							// passed on as an update name.
							if ("all".equals(argv[1])){
								Remove rem = new Remove(Logger);
								rem.removeAll(argv[2]);
							}else{
								Remove rem = new Remove(Logger);
								rem.remove(argv[1],argv[2]);
							}
						}
						else {
							contStr = argv[2] + " is not a SDK home directory. " + "Provide the valid SDK home " + "directory.\n";
							printOptions(contStr, null);
							return;
						}
					}
					else{
						contStr = "SDK-Path specified is invalid. Please specify the valid SDK home directory as the SDK-Path.\n";
						printOptions(contStr, null);
						return;
					}
				}else if (argv.length == 2) {
					if ("all".equals(argv[1])){
						contStr = "Provide the SDK home directory along with all when using the remove option.\n";
						printOptions(contStr,"usage");
						return;
					} else{
						contStr = "Provide the SDK home directory along with updateName when using the remove option.\n";
						printOptions(contStr,"usage");
						return;
					}
				}else {
					contStr = "Provide the updateName or all followed by SDK home directory when using the remove option.\n";
					printOptions(contStr, "usage");
					return;
				} 	
				
			} else if ("-query".equals(argv [0])) {
				// Only argv[1] is used; extra arguments are ignored.
				if (argv.length > 1) {
					if( (new File(argv[1])).exists()){
						boolean isQuerySDK = juiSDKUtil.isSDKPathValid(argv[1]);
						
						if (isQuerySDK){
							Query qry = new Query(Logger);
							qry.query(argv[1]);
						} else {
							contStr = argv[1] + " is not a valid SDK home directory. " + "Please specify the SDK home " + "directory as the SDK-Path.\n";
							printOptions(contStr, "usage");
							return;
						}
					}else {
						contStr = "Specified SDK-Path is invalid. Please specify the SDK home directory as the SDK-Path.\n";
						printOptions(contStr, "usage");
						return;
					}
				}
				else {
					contStr = "Specify the SDK-Path that should be queried to determine the updates installed.\n";
					printOptions(contStr, "usage");
					return;
				}
			} else if ("-help".equals(argv [0])) {
				// A null text makes printOptions print only the usage, with a leading blank line.
				printOptions(null, "usage");
				return;
				
			} else if ("-interactive".equals(argv [0])) {
				printOptions("Runs the tool in GUI mode which is planned for later.", null);
				return;
						
			} else if ("-version".equals(argv [0])) {
				
				// Loaded as a classpath resource; the leading slash added below makes the path
				// start at the classpath root instead of this class's package.
				String m_propsfile = "com/ibm/jui/juiversion.properties";
				String m_verString = "updateinstaller.version";
				Properties m_props = new Properties();
				String m_version = null;
				InputStream localISS = null;
				try {
					if ((localISS = this.getClass().getResourceAsStream("/" + m_propsfile)) != null) {
						// We've found the file on the classpath.
						
						juiSDKUtil.log("Loading properties from " + m_propsfile, juiSDKUtil.LOG);
						
						m_props.load(localISS);

						// An empty properties set and a missing version key are reported the same
						// way at RESULT level, with the details at LOG level.
						if (m_props.isEmpty()) {
							// Issue warning, the version can't be determined
							juiSDKUtil.log("Warning: no " + m_propsfile + " file found",
									juiSDKUtil.LOG);
							juiSDKUtil.log("Could not determine the version of Java Update Tool.",
									juiSDKUtil.RESULT);
							juiSDKUtil.log("------------------------------------------------------------------------------\n",
									juiSDKUtil.RESULT);
							return;
						}
						m_version = m_props.getProperty(m_verString);
						if (m_version == null) {
							// Issue warning, the version property is missing
							juiSDKUtil.log("Warning: no " + m_verString + " found in "
									+ m_propsfile, juiSDKUtil.LOG);
							juiSDKUtil.log("Could not determine the version of Java Update Tool.",
									juiSDKUtil.RESULT);
							juiSDKUtil.log("------------------------------------------------------------------------------\n",
									juiSDKUtil.RESULT);
							return;
						}
						
						juiSDKUtil.log("------------------------------------------------------------------------------\n",
								juiSDKUtil.RESULT);
						juiSDKUtil.log("Java Update Tool version \"" + m_version + "\" ",
								juiSDKUtil.RESULT);
						return;
						
					} else {
						juiSDKUtil.log("Could not locate the properties file " + m_propsfile, juiSDKUtil.LOG);
						juiSDKUtil.log("Could not determine the version of Java Update Tool.",
								juiSDKUtil.RESULT);
						juiSDKUtil.log("------------------------------------------------------------------------------\n",
								juiSDKUtil.RESULT);
						return;
					}
					
				} catch (IOException io) {
					io.printStackTrace();
				}
				// Reached only after an IOException, since every other path in the try returns.
				return;
				
				
				} else {
				// Option matching is exact and case-sensitive, so "-Query" lands here.
				contStr = "Invalid option: " + argv [0] + "\n";
				printOptions(contStr, "usage");
				return;
			}

		} else {
			contStr = "No options passed.\n";
			printOptions(contStr, "usage");
			return;
		}
	}
	
	/**
	 * Gets all the valid SDKs passed in SDKListFile and stores in a List.
	 * Performs a validation on each SDK passed to ensure that it points to a 
	 * SDK home directory.
	 * @return The List of valid SDK Path
	 */
	
	private List getSDKListFromArgs ( String SDKListFile){
		
		// A directory is treated as a single SDK home, and anything else is read as a list file
		// with one path per line.
		juiSDKUtil.log("Getting List of SDKs from the SDKList file",juiSDKUtil.LOG);
		
		List sdkList = new ArrayList();
		String contStr = null;
		File fSDKList = new File(SDKListFile);
		boolean isDir = fSDKList.isDirectory();

		// A path that does not exist is not a directory either, so it would be opened as a list
		// file and fail with FileNotFoundException; parseArguments only calls this after checking
		// existence.
		if (!isDir){
			
			// Check if SDK List file contains SDKs and if it contains a SDK then
			// check if it is an SDK HOME
			juiSDKUtil.log("Finding the valid SDKs in the file " + SDKListFile, juiSDKUtil.LOG);
			
			BufferedReader bReader = null;
			try {
				bReader = new BufferedReader(new FileReader(fSDKList));
				String line = null;
				line = bReader.readLine();
				
				// A null first line means the file has no lines at all; that is reported and an
				// empty list is returned.
				if (line != null){
				
					// Reading stops at the first empty line, so for the lines "/opt/sdk1", "",
					// "/opt/sdk2" only /opt/sdk1 is considered; an empty first line returns an
					// empty list with no message.
					while ( line != null &&  line.length() > 0){
						// Trimming happens after the length check, so spaces around a path are
						// dropped before the existence and SDK checks.
						line = line.trim();
						// Bad entries are reported one by one and skipped, so the list holds only
						// paths that exist and pass isSDKPathValid.
						if (((new File(line)).exists())){
							boolean isSDK = juiSDKUtil.isSDKPathValid(line);
							if (isSDK){
								sdkList.add(line);
							} else {
								contStr = line + " is not a SDK home directory.";
								printOptions(contStr, null);
								printOptions("------------------------------------------------------------------------------\n", null);
							}
						
						}
						else {
							contStr = "SDK-Path " +line + " passed in SDKList.txt is invalid.";
							printOptions(contStr, null);
							printOptions("------------------------------------------------------------------------------\n", null);
						}
						line = bReader.readLine();
					}
					return sdkList;
				}
				
				else{
					contStr = SDKListFile + " does not contain any SDKs.\n";
					printOptions(contStr, null);
					return sdkList;
				}
				
			}
			catch(FileNotFoundException fnfe){
				juiSDKUtil.log("Error occurred while retrieving the SDK(s) from the arguments", juiSDKUtil.RESULT);
				juiSDKUtil.log(fnfe.toString(), juiSDKUtil.RESULT);
				fnfe.printStackTrace();
				return sdkList;
			} catch (IOException ioe) {
				juiSDKUtil.log("Error occurred while retrieving the SDK(s) from the arguments", juiSDKUtil.RESULT);
				juiSDKUtil.log(ioe.toString(), juiSDKUtil.RESULT);
				ioe.printStackTrace();
				return sdkList;
			}
		}
		
		else if (fSDKList.exists()){
			// For a directory the result holds at most one entry, the directory itself, and only
			// if it is an SDK home.
			boolean isSDK = juiSDKUtil.isSDKPathValid(SDKListFile);
			if (isSDK){
				sdkList.add(SDKListFile);
			} else {
				contStr = SDKListFile + " is not a SDK home directory. Provide" + " the valid SDK home directory.\n";
				printOptions(contStr, null);
			}
		}
		else {
			contStr = "SDK-Path " +SDKListFile + " specified is invalid. Provide the valid" + " SDK home directory.\n";
			printOptions(contStr, null);
		}	
		
		return sdkList;
	}
	
	/**
	 * Prints a informative message to user is plain text
	 * 
	 * @param text
	 *            The string to be printed
	 * @param usage
	 *            Signifies the usage of JUI to be printed
	 */
	private void printOptions(String text, String usage) {
		// The same usage block is shown for every error that asks for usage and for -help.
		String optionsText = "Usage: java -jar JavaUpdateInstaller.jar [-options]\n" +
								"\nwhere options include:\n" +
								"\t-discover [update | all] \n" +
								"\t\tSearches the hardisk and discovers the Java installations\n" + 
								"\t-install update [SDK-Path | SDKListFile] \n" +
								"\t\tInstalls the update to the SDK(s), if applicable \n" +
								"\t-force update [SDK-Path | SDKListFile] \n" +
								"\t\tForcibly install the update to the SDK(s), if applicable \n" +
								"\t-remove [updateName | all] SDK-Path \n" +
								"\t\tRemoves the update(s)  from the SDK, if feasible\n" +
								"\t-query SDK-Path \n" +
								"\t\tQueries the SDK/JRE and lists out the updates that are\n" +
								" \t\tinstalled to it\n" +
								"\t-help \n" +
								"\t\tPrints the usage of the tool\n" +
								"\t-version \n" +
								"\t\tPrint tool version\n" +
								"------------------------------------------------------------------------------\n";
		
		// Only whether usage is null matters, never its value. With text and usage: text goes to
		// the RESULT log and usage to the LOG log and stdout. With text only: just the RESULT log.
		// With no text: usage goes to the LOG log and stdout.
		if (text != null){
			if(usage != null){
				juiSDKUtil.log(text, juiSDKUtil.RESULT);
				juiSDKUtil.log(optionsText, juiSDKUtil.LOG);
				System.out.println(optionsText);
			}else{
				juiSDKUtil.log(text, juiSDKUtil.RESULT);
			}
		}
		else{
			juiSDKUtil.log(optionsText, juiSDKUtil.LOG);
			System.out.println("\n" + optionsText);
		}
	}
	
	/**
	 * Instance field initializers run when the object is constructed, so this captures whatever
	 * Logger holds at that moment; main assigns it first.
	 */
	JUISDKUtil juiSDKUtil = new JUISDKUtil(Logger);
	
	/**
	 * The host operating system
	 */
	String m_osName = System.getProperty("os.name");
}
