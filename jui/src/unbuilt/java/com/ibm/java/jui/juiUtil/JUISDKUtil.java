package com.ibm.java.jui.juiUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Title: Java Program for SDKUtil class
 * Description: Contain utilities methods to deal with SDK.
 */
public class JUISDKUtil extends JUIUtil {
	
	JUIFileUtil juiFileUtil = null;
	/************************************************************************
	 * Constructor 														   										*
	 *  															     		*
	 ************************************************************************/
	public JUISDKUtil(PrintWriter Logger) {
		super(Logger);
		juiFileUtil = new JUIFileUtil(Logger);
	}
	/***********************************************************************
	 * isZOSSpecialSDK: 														*
	 * checks if the SDK is normal one or pax format								*
	 * returns a boolean													*
	 ***********************************************************************/
	public boolean isZOSSpecialSDK(String sdkPath){
		
		// The jre check applies only on z/OS; on every other system the SDK is reported as normal
		// even when its jre directory is missing.
		if(m_osName.startsWith("z/OS")){
			String jrePath = new String(sdkPath + m_fileSeparator +"jre");
			File jreFile = new File(jrePath);
			if(jreFile.exists()){
				log(jrePath+" exists .. so it is a normal SDK",LOG_FILE);
				return false;
			}else{
				log(jrePath+" does not exists .. so it must be pax.Z format SDK",LOG_FILE);
				return true;
			}
		}
		log("Non-ZOS SDK",LOG_FILE);
		return false;
	} 
	/***********************************************************************
	 * isSDKVersionCompatible: 														*
	 * checks for SDK Version Compatibility 								*
	 * returns a boolean													*
	 ***********************************************************************/
	public boolean isSDKVersionCompatible(String sdkPath, String sdkVersion){
		String [] javaCommand= generateJavaCommand(sdkPath);
		
		log("Determining java version for SDK "+sdkPath,LOG_FILE);
		if(matchJavaversion(javaCommand,sdkVersion)){
			log(sdkPath+" is compatible as its version matches with "+sdkVersion,LOG_FILE);
			return true;
		} 
		return false;
	}
	
	
	private boolean matchJavaversion(String[] command, String sdkVersion) {
		String cmdOutput = null;
		StringTokenizer stok = null;
		String token = null;
		String JDK = null;
		
		try {
			
			String cmd = null;
			/******************************************************
			 *  key command in formatting cmd string
			 *  so it can be printed in a LOG_FILE file
			 *******************************************************/
			for(int count = 0; count< command.length;count++){
				// cmd starts as null, so the joined text always begins with "null", e.g.
				// {"java","-version"} gives "null java -version"; it is used only for the log
				// line.
				cmd = cmd+" "+command[count];
			}
			
			log("Retrieve Java Version command "+cmd,LOG_FILE);
			
			Process p = Runtime.getRuntime().exec(command);
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			// Only the error stream is read, since "java -version" writes its banner there;
			// standard output is never drained.
			while ((cmdOutput = stdError.readLine()) != null){
				// The version output is read line by line from the error stream,
				// e.g. cmdOutput = java version "1.3.0"
			
				log(cmdOutput,LOG_FILE);
				
				// Each token of the line is compared against the requested version.
				stok = new StringTokenizer(cmdOutput);
				while (stok.hasMoreTokens()){
					token = stok.nextToken();
					
					// The startsWith test already covers equals, so a requested "1.3" matches a
					// token "1.3.1".
					if ((token.equals(sdkVersion))||(token.startsWith(sdkVersion))){
						log(token+" matches with "+sdkVersion,LOG_FILE);
						return true;
					}
					
					/**********************************************
					 * It will take care of case like 
					 * Java Version = "1.3.1" 
					 * **********************************************/
					
					if(token.length() > 1){
						JDK = token.substring(1);
						if(JDK.startsWith(sdkVersion)){
							log(JDK+" matches with "+sdkVersion,LOG_FILE);
							return true;
						}
					}
				}							
				// This is logged once per output line that has no match, so a multi-line banner
				// gives several such lines before the final false.
				log("Version of SDK does not match with " + sdkVersion, LOG_FILE);
			}
			// Reached when the process output ends without any token matching, including when the
			// process prints nothing.
			return false;
		}
		catch(IOException ioe){
			log("Error while checking the java version",LOG_FILE);
			log(ioe.toString(),LOG_FILE);
			ioe.printStackTrace();
			return false;
		}
	}
	
	
	
	/***********************************************************************
	 * 
	 * private method: generateJavaCommand()
	 * 
	 * input: String variable named sdkPath. (Full path of SDK).  
	 * 
	 * there are following directory layouts of SDK: 
	 * 	
	 * a) Normal SDK.
	 * 		the directory structure looks like
	 * 		sdkPath + m_fileSeparator +"jre"+
	 * 		m_fileSeparator + "bin" + m_fileSeparator
	 * 
	 *  
	 * b) z/OS pax format SDK   
	 * 		the executable is directly in the bin folder
	 * 		the directory structure looks like
	 * 
	 * 		sdkPath + m_fileSeparator + "bin" + m_fileSeparator
	 * 
	 * return String[] cmd which have all the command to retrieve SDK Version
	 * 
	 ***********************************************************************/
	private String[] generateJavaCommand(String sdkPath){
		
		/**
		 * Add jre in the path for non pax format SDK
		 */		
		String javaExecutablePath;
		// Each call repeats the file check and its log line through isZOSSpecialSDK.
		if(isZOSSpecialSDK(sdkPath)) {
			javaExecutablePath = sdkPath + m_fileSeparator + "bin" + m_fileSeparator; 
		}
		else{
			javaExecutablePath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator + "bin" + m_fileSeparator;
		}
		
		String[] cmd;
		// Every system except Windows and OS/2 runs the java binary directly with "-version".
		if(!(m_osName.startsWith("Windows")||m_osName.startsWith("OS/2"))) {
			javaExecutablePath = javaExecutablePath + "java";
			cmd = new String[2]; 
			cmd[0]=javaExecutablePath;
			cmd[1]="-version";
		} else {
			javaExecutablePath +="java.exe";
			// On Windows and OS/2 the command goes through cmd.exe /C, with separate quote
			// arguments around the executable path.
			cmd = new String[6]; 
			cmd[0]="cmd.exe"; 
			cmd[1]="/C"; 
			cmd[2]="\""; 
			cmd[3]=javaExecutablePath;
			cmd[4]="-version";
			cmd[5]="\"";
		}
		return cmd;
	}
	
	/***********************************************************************
	 * Method retrieveSDKVersionString                                   								*
	 * Description:  Method to retrieve java version string from SDKPath
	 *  
	 ***********************************************************************/
	public String retrieveSDKVersionString (String sdkPath) {
	
		String cmdOutput = null;
		StringTokenizer stok = null;
		String token = null;
		String tempToken = null;
		String sdkVersion = null;
		
		try {
			
			String cmd = null;
			String [] javaCommand= generateJavaCommand(sdkPath);
			for(int count = 0; count< javaCommand.length;count++){
				cmd = cmd+" "+javaCommand[count];
			}
			
			log("Retrieve Java Version command "+cmd,LOG_FILE);
			
			Process p = Runtime.getRuntime().exec(javaCommand);
			
			BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
			
			while ((cmdOutput = stdError.readLine()) != null){
				// The version output is read line by line from the error stream,
				// e.g. cmdOutput = java version "1.3.0"
			
				log(cmdOutput,LOG_FILE);
				
				// The version is taken from the token following "(build" or "build".
				stok = new StringTokenizer(cmdOutput);
				while (stok.hasMoreTokens()){
					token = stok.nextToken();
					// A following token is assumed to exist; a line ending in "(build" makes
					// nextToken throw NoSuchElementException, which the IOException handler does
					// not catch.
					if (token.equals("(build")){
						tempToken = stok.nextToken();
						// A token such as "pxi3260-20071123_01))" loses only its last parenthesis,
						// keeping the inner one.
						if (tempToken.endsWith("))")) {
							sdkVersion = tempToken.substring(0, tempToken.length()-1);
							log("sdkVersion = "+sdkVersion, LOG_FILE);
							return sdkVersion;
						}
						else if(tempToken.endsWith(")")){	
							// A token that closes its own parenthesis, such as "(x)", is returned
							// as is.
							if(tempToken.indexOf("(") >= 0) {
								sdkVersion = tempToken;
								log("sdkVersion = "+sdkVersion, LOG_FILE);
								return sdkVersion;
							}
							// The exact token "1.4.2)" is skipped and scanning goes on to later
							// tokens and lines; any other token ending in ")" is returned without
							// that character.
							if(!tempToken.equals("1.4.2)") ) {
								sdkVersion = tempToken.substring(0, tempToken.length()-1);
								log("sdkVersion = "+sdkVersion, LOG_FILE);
								return sdkVersion;
							}
						}
						else if(!tempToken.endsWith(",")){
							sdkVersion = tempToken;
							log("sdkVersion = "+sdkVersion, LOG_FILE);
							return sdkVersion;
						}
					}	
					// Checked even right after a skipped "(build" token, with the token that
					// preceded the skipped one.
					if (token.equals("build")){
						// Like the "(build" case, this throws if "build" is the last token on the
						// line.
						sdkVersion = stok.nextToken();
						log("sdkVersion = "+sdkVersion, LOG_FILE);
						return sdkVersion;
					}	
				}
			}
		}
		catch(IOException ioe){
			log("Error while determining the java version",LOG_FILE);
			log(ioe.toString(),LOG_FILE);
			ioe.printStackTrace();
			return null;
		}	
		
		// Reached when no line holds a usable build token; the caller then gets null, the same as
		// on an IOException.
		log("Could not determine sdkVersion.", LOG_FILE);	
		return null;
		
	}
	/***********************************************************************
	 * isIBMJava6AndAbove:                                                    
	 * Description:  Method to determine if given SDK is IBM Java 6 or above
	 * input: String sdkPath
	 *        SDK directory path
	 *     
	 *  return : true if match, else false 
	 *  
	 ***********************************************************************/	
	public boolean isIBMJava6AndAbove(String sdkPath) {
		// these two platforms are never treated as IBM Java 6 or above
		if(m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX")){
			return false;
		}
		String rtJARPath;
		String cryptoJARPath;
		
		if (isZOSSpecialSDK(sdkPath)) {
			rtJARPath = sdkPath + m_fileSeparator + "lib" + m_fileSeparator + "rt.jar";
			cryptoJARPath = sdkPath + m_fileSeparator + "lib" + m_fileSeparator + "ibmxmlcrypto.jar";
		} else {
			rtJARPath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator 
			+ "lib" + m_fileSeparator +"rt.jar";
			cryptoJARPath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator 
			+ "lib" + m_fileSeparator +"ibmxmlcrypto.jar";
		}

		// if rt.jar does not exist, definitely not IBM Java
		log("Checking if " + rtJARPath + " exists ", LOG_FILE);
		if (new File(rtJARPath).exists()) {
			log(rtJARPath + " exists.", LOG_FILE);
			//IBM Java 6 will need rt.jar and crypto jar
			log("Checking if " + cryptoJARPath + " exists ", LOG_FILE);
			// Both rt.jar and ibmxmlcrypto.jar must be present; rt.jar alone returns false.
			if (new File(cryptoJARPath).exists()) {
				log(cryptoJARPath + " exists, so this is IBM Java 6.0 or 7.0.", LOG_FILE);
				return true;
			}else{
				log(cryptoJARPath +
						" does not exist, so it is not IBM " +
						"Java 6.0 or 7.0.", 	LOG_FILE);
				return false;
			}
		} else {
			log(rtJARPath
					+ " does not exist, so it is not IBM Java 6.0 or 7.0", LOG_FILE);
			return false;
		}
		
	}
	/***********************************************************************
	 * updateJavaVersionString	                                   								*
	 * Description:  Method to update java version string (rt.jar path, updateTitle, applyOrRemove)
	 *  
	 ***********************************************************************/
	public boolean updateJavaVersionString(String sdkPath, String javaVersion, String updateName, String applyOrRemove) {
		String rtJARPath;
		
		if (isZOSSpecialSDK(sdkPath)) {
			rtJARPath = sdkPath + m_fileSeparator + "lib" + m_fileSeparator + "rt.jar";
		} else {
			rtJARPath = sdkPath + m_fileSeparator + "jre" + m_fileSeparator 
	 		+ "lib" + m_fileSeparator +"rt.jar";
		}			
		
		// The pax layout has no jre directory, so rt.jar sits directly under sdkPath/lib; this
		// path is passed on unchanged to JUIFileUtil.
		return juiFileUtil.updateSDKVersionPropertiesFile(rtJARPath, javaVersion, updateName, applyOrRemove);
	 			
	}
	/***********************************************************************
	 * isSDKPathValid: 														*
	 * checks if the SDK Path is a valid Java SDK path                      *
	 * returns a boolean													*
	 ***********************************************************************/
		
	public boolean isSDKPathValid(String sdkPath){
	
	   String libPath;
	   String binPath;
	   boolean validSdk = false;
	   
	   if (isZOSSpecialSDK(sdkPath)) {
	   		libPath = sdkPath + m_fileSeparator + "lib" + m_fileSeparator;
	   		binPath = sdkPath + m_fileSeparator + "bin" + m_fileSeparator;
	   }
	   else{
	   		libPath = sdkPath + m_fileSeparator + "jre" 
	   		+ m_fileSeparator + "lib" + m_fileSeparator;
	   		
	   		binPath = sdkPath + m_fileSeparator + "jre" 
	   		+ m_fileSeparator + "bin" + m_fileSeparator;
	   }
	
		log("Checking if "+sdkPath+" is valid.", LOG_FILE);
		
		File coreJARFile = new File(libPath + "core.jar");
		File rtJARFile = new File(libPath + "rt.jar");
		File cryptoJARFile = new File(libPath + "ibmxmlcrypto.jar");
		File ziDirectory = new File(libPath + "zi");
		// libPath already ends in a separator, so these paths hold a doubled separator, e.g.
		// lib//endorsed/ibmorb.jar.
		File orbJarFile1 = new File(libPath + m_fileSeparator + "endorsed" + m_fileSeparator + "ibmorb.jar");
		File orbJarFile2 = new File(libPath + m_fileSeparator + "ext" + m_fileSeparator + "ibmorb.jar");
		// Any one library layout is enough: core.jar, or rt.jar together with ibmxmlcrypto.jar, or
		// a zi directory together with ibmorb.jar in endorsed or ext.
		if (coreJARFile.exists()||(rtJARFile.exists() && cryptoJARFile.exists())||(ziDirectory.exists()&& ziDirectory.isDirectory() &&(orbJarFile1.exists()||orbJarFile2.exists()))) {
		
			/* check for java/java.exe in bin directory,
			 * as the library files alone do not make a usable SDK.
			 */
			
			log("Checking if "+binPath+" contains java executable", LOG_FILE);
			// Either executable name is accepted on any system, so a java.exe found under Unix
			// also counts.
			if(!((new File(binPath + "java").exists()) || (new File(binPath + "java.exe").exists()))) {
				log(binPath+" does not contain java executable", LOG_FILE);
				log("The SDK "+sdkPath+" is not a valid SDK home directory", LOG_FILE);
			}
			else{
				validSdk=true;
			}
					
		} else {
			log(libPath + "  does not contain core.jar or (ibmxmlcrypto.jar and rt.jar) or (ziDirectory and ibmorb.jar)", LOG_FILE);
			log("The SDK "+sdkPath+" is not a valid SDK home directory", LOG_FILE);
		}
		// Stays false unless both the library check and the executable check pass.
		return validSdk;
			
	}
}
