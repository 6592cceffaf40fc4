package com.ibm.java.diagnostics.healthcenter.rt.util;

import com.ibm.java.diagnostics.healthcenter.rt.views.ViewEvent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Base for versioned trace format parsers; parseFile picks the subclass from the file's first line
 * and each subclass turns one following line into a ViewEvent.
 */
public abstract class J9TraceFormatParser {
	
	/**
	 * Utility method to parse a J9 trace format file 
	 * and convert the contents into 
	 * a list of ViewEvent objects
	 * 
	 * @param fileName The fileName to open
	 * @return A list of ViewEvent objects or null if an I/O problem occurred
	 * @throws IllegalArgumentException if the file header is missing or not a supported version
	 */
	public static LinkedList<ViewEvent> parseFile(String fileName) throws FileNotFoundException,IllegalArgumentException,IOException{
		LinkedList<ViewEvent> outputList = new LinkedList<ViewEvent>();
							
		BufferedReader reader = null;						
		try{
			reader = new BufferedReader(new FileReader(fileName));
			String nextLine = null;
			String header = null;
			
			//Check the first line is a header
			
			header = reader.readLine();
			J9TraceFormatParser parser = null;
			// Only the exact header "5.1" is accepted, so a missing header, an empty file or any
			// other version throws IllegalArgumentException before any line is parsed.
			if (header != null && header.equals("5.1")){
				parser = new J9TraceFormatParser5_1();
			}
			else throw new IllegalArgumentException();
								
			//Parse the trace format
			while((nextLine = reader.readLine()) != null){
				// A line that fails to parse is dropped silently, so the result can hold fewer
				// events than the file has lines.
				try{
					ViewEvent ve = parser.parseLine(nextLine);
					outputList.addLast(ve);
				}catch(Exception e){ /* don't worry about individual parser errors */ }
			}				
		}catch(IOException e){
			// An I/O failure while reading gives null rather than a partial list; callers must
			// check for null as well as for an empty list.
			return null;
		}
		finally{
			if (reader != null) reader.close();
		}
			
		return outputList;
	}
	
	
	/**
	 * Method to parse one line of a trace format file.
	 * If implementors are using this base class they
	 * must know the definition of the file being parsed
	 * @param line One line of a trace format file
	 * @return A ViewEvent representing the input line
	 */
	public abstract ViewEvent parseLine(String line);
}
