package com.ibm.java.jui.juiUtil;

import java.io.PrintWriter;

/**
 * Title:        Java Update Installer Logger
 * Description:  Contains log methods.
 *               Will print log to console or file based on output type specified.
 *               Three types of logging are supported:
 *               log to console with limitation printing to console length <=80,
 *               log to file, and
 *               log to both console and file.
 */
public class JUIUtil {
	 public final int LOG_CONSOLE = 1;
     public final int LOG_FILE = 2;
     public final int LOG_CONSOLE_AND_FILE = 3;
     // Detail goes to the log file; results the user must see go to the console and the file.
     public final int LOG = LOG_FILE;
     public final int RESULT = LOG_CONSOLE_AND_FILE;
	 
	 /**
	  * These are read from system properties when the object is built and reflect the JVM running
	  * this code, not the SDK being inspected.
	  */
	 String m_fileSeparator = System.getProperty("file.separator");
	 String m_osName = System.getProperty("os.name");	
	 PrintWriter Logger=null; 
	 
	 
	 
	/***********************************************************************
	  *Constructor
	  *Set PrintWriter as parameter
	 ***********************************************************************/
	 
	public JUIUtil (PrintWriter Logger){
		this.Logger = Logger;
	  }
	

	/***********************************************************************
	 * The method logs  information to the console that can not exceed
	 * 80 character per line.
	 *  
	 *  In order to achieve that it will find first convenient breaking
	 *  point which are white space and then tries to create break after that.
	 *  If no new white space is found before the break position
	 *  it will break regardless.
	 * 
	 *  this is made easy in order to get a good looking log for user
	 *  to see on the console.
	 * 
	 *@param   text : text that will be printed on console
	 ***********************************************************************/
    public void printLimitLength80(String text){
		
		StringBuffer line = new StringBuffer (text);
		int lineBreakIndex =0;
		int spacecurindex =-1;
		int spaceprevindex =-1;
		if(line.length() > 80){
		
		
			// The first break is tried at index 78, so the first line gets at most 78 characters
			// before the break.
			lineBreakIndex = 78;
			// Stops two short of the end, so no break is inserted just before the last one or two
			// characters.
			while(lineBreakIndex < (line.length()-2)){

				if(line.charAt(lineBreakIndex) != ' '){

					// Moves the break back to just after the last space at or before the candidate
					// position; if that is the same space used for the previous break, the break
					// is made at the candidate position.
					spacecurindex = line.lastIndexOf(" ", lineBreakIndex);

					if(spacecurindex != -1){

						if (spacecurindex != spaceprevindex){

							lineBreakIndex = spacecurindex+1; // add 1 will give index of first character of main string.
							spaceprevindex = spacecurindex;
						}
					}
				}
				line.insert(lineBreakIndex,"\r\n"); // this will insert line
				// The next candidate lies 80 further on, measured from the start of the inserted
				// "\r\n", so later lines hold about 78 characters.
				lineBreakIndex += (80);
			} // end while
		}//end if
		
		System.out.println(line);
	}
		

	/***********************************************************************
	 * This subroutine will log information to console, file 
	 * based on type specified.
	 * 
	 * It takes the text to log and 
	 * then prints it based on the value in whereToPrint argument.
	 * 
	 * whereToPrint =>  1 -->     Log to console
	 * 		            2 -->     Log to file
	 *                  3 -->     Log to both console and file   
	 ***********************************************************************/ 
	
	public void log(String text, int whereToPrint) {
		
		// Null text is ignored for every destination.
		if (text !=null){    
			switch (whereToPrint){
				case LOG_CONSOLE : 
					    printLimitLength80(text);
						break;
				case LOG_FILE : 
						// The file writer must not be null for file logging; each write is flushed
						// so the log stays current if the process stops.
						Logger.println(text);
						Logger.flush();
						break;
				case LOG_CONSOLE_AND_FILE:
						printLimitLength80(text);
						Logger.println(text);
						Logger.flush();
						break; 
				// Any unknown value is treated like LOG_FILE.
				default :
						//by default all logs are sent to file
						Logger.println(text);
						Logger.flush();
						break;			
			}
		}	
	}
	
}
