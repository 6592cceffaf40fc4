package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class contains the logic to read and expose the Classloader definitions from the
 * config file.
 *
 */
public class PathfinderClassLoaders {

	/** Name of the default config file */
	private static final String CONFIGFILE = "pf_mat_config.txt";
	/** Buffered reader for the config file */
	BufferedReader buff = null;

	/** Component map, populated from config file */
	HashMap<String, List<String>> components = null;

	/**
	 * Constructor
	 */
	public PathfinderClassLoaders() {
		// The file is read once, during construction; if it is missing or malformed the map is
		// null, not empty.
		components = readClassLoaderDefinitions();
	}

	/**
	 * Function to open the config file
	 * @return Success / Failure
	 */
	private boolean OpenConfig() {
		FileReader file = null;

		try {
			// Open the local configuration file.
			String configFileName = System.getProperty("pfMatConfigFile");
			// The system property "pfMatConfigFile" takes priority over the default name, which
			// resolves against the working directory.
			if( configFileName == null ) {
				configFileName = CONFIGFILE;
			}
			file = new FileReader(configFileName);
			buff = new BufferedReader(file);
			return true;
		} catch (IOException e) {
			// A missing file gives false and leaves buff null; the caller must stop before
			// reading.
			return false;
		}
	}

	/**
	 * Function to close the config file
	 * @return Success / Failure
	 */
	private boolean CloseConfig() {
		try {
			buff.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Function to read a line from the config file, stripping out any comments (lines beginning with '#') or blank lines
	 * @return String, next line from file
	 */
	private String GetConfigLine() {
		String line = null;
		boolean eof = false;

		try {
			while (eof == false) {
				line = buff.readLine();

				// If line is null, we've reached the end of the file.
				if (line == null) {
					eof = true;
					break;
				}

				// Ignore blank and comment lines.
				line = line.trim();
				// Trimming comes first, so an indented "#" line still counts as a comment.
				if ((line.length() == 0) || (line.startsWith("#") == true)) {
					continue;
				}

				// Return the line.
				return line;
			}
		} catch (IOException e) {
			// A read error ends parsing as if the file had ended; only the console shows it.
			System.out.println("ERROR: " + e.toString());
		}

		// End of File or error occurred.
		return null;
	}

	/**
	 * Functions to read a single ClassLoader definition from the config file, returned as a string.
	 * @return String containing single line from file
	 */
	private String getaClassLoaderDefinition() {
		String line = null;
		String completeLine = null;

		// Keep reading lines until we've found the complete definition.
		boolean done = false;
		while (done == false) {
			line = null;

			// Get the next line.
			if ((line = GetConfigLine()) == null) {
				break;
			}

			// The definition is either on one line or continuation lines struct with an
			// item containing NO comma (,) And NO colon (:). The comma is the definition
			// list separator and the colon is the class loader name delimiter.
			//
			if ((line.indexOf(",") < 0) && (line.indexOf(":") < 0)) {
				done = true;
			}

			// Process the line.
			if (completeLine == null) {
				// The first line is only stored; if it has no comma or colon, done is already true
				// and the loop ends after this continue.
				completeLine = new String(line);
				continue;
			} else {
				completeLine += line;
			}
		}

		return completeLine;
	}

	/**
	 * Function to given the Classloader definition section from the config file, creates the components map.
	 * @return HashMap of components from the config file - String = component name, List of Strings = package patterns.
	 */
	private HashMap<String, List<String>> readClassLoaderDefinitions() {

		HashMap<String, List<String>> components = new HashMap<String, List<String>>();
		String definition = null;
		String[] parts = null;

		// Open the config file and parse out the class loader definitions.
		if (OpenConfig() == false) {
			return null;
		}

		while ((definition = getaClassLoaderDefinition()) != null) {

			// Should always be two parts: name and package patterns
			parts = definition.split(":");
			// One bad definition throws away the whole map and returns null without closing the
			// file.
			if (parts.length != 2) {
				return null;
			}

			// Get the package patterns.
			String[] dependencyNames = null;
			List<String> dependencies = new ArrayList<String>();
			dependencyNames = parts[1].split(",");

			// Add in all the dependencies in this entry.
			for (int i = 0; i < dependencyNames.length; ++i) {
				// Patterns are trimmed, but the component name in parts[0] is used without
				// trimming.
				dependencies.add(dependencyNames[i].trim());
			}

			// Store the component and the dependencies.
			components.put(parts[0], dependencies);
		}

		CloseConfig();
		return components;
	}

	/**
	 * Getter for the components map
	 * @return Components map
	 */
	public HashMap<String, List<String>> getClassLoaderDefinitions() {
		return components;
	}

	/**
	 * Function to list the classloader definitions
	 * @return StringBuilder containing formatted list of class loader definitions.
	 */
	public StringBuilder listClassLoaderDefinitions() {
		StringBuilder sb = new StringBuilder();

		HashMap<String, List<String>> myComponents = getClassLoaderDefinitions();

		if (myComponents != null) {
			for (String component : myComponents.keySet()) {
				// Map order is HashMap order, so the listing order is not stable.
				sb.append("<b>" + component + ": </b></br>");
				for (String packagePattern : myComponents.get(component)) {
					sb.append("\t" + packagePattern + "</br>");
				}
			}
		} else {
			sb.append("ERROR - no class loader definitions.</br>");
		}

		return sb;
	}
}
