/*
 * Holds a map of capability names to settings loaded from properties files named after a tag, and
 * answers whether each capability is on. The constructor, setLevel and addOverrides all feed
 * loadConfiguration, which finds a file and parses it through loadStream into the shared
 * insertion-ordered map. Enable and disable edit that map directly, and getEnablementString turns
 * it into key=value lines.
 */
package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class EnablementManager {

	private static final String NEWLINE = "\n"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$

	private static final String LOW_SUFFIX = ".low"; //$NON-NLS-1$

	/**
	 * Places loadConfiguration tries in turn; the first that yields a stream ends the search, and
	 * ABORT stops it when none did.
	 */
	enum SearchOrder{
		LOCAL_DIR,
		SYS_PROP,
		CLASSPATH,
		ABORT
	};
	private static final Logger TRACE = AgentLogFactory.setUpLogging(EnablementManager.class);
	/**
	 * Insertion-ordered so getEnablementString lists keys in the order first loaded; a later put
	 * for an existing key replaces the value but keeps its position.
	 */
	private Map<String, String> properties;
	private DataCollectionLevel level;
	private String tag = null;

	/**
	 *
	 * @param tag
	 * 		must be non-null
	 * @param level
	 * 		must be non-null
	 */
	public EnablementManager(String tag, DataCollectionLevel level){
		properties = new LinkedHashMap<String,String>();
		this.level = level;
		this.tag = tag;

		loadConfigurations(level, tag);
	}

	/**
	 * Base file first, then at LOW the tag plus .low, so keys in the .low file replace base
	 * values; e.g. tag ClassHistogramSource at LOW reads
	 * ClassHistogramSourceConfiguration.properties, then
	 * ClassHistogramSource.lowConfiguration.properties.
	 */
	private void	loadConfigurations(DataCollectionLevel level,String tag)
	{
		loadConfiguration(tag);

		if(DataCollectionLevel.LOW == level){
			loadConfiguration(tag+=LOW_SUFFIX);
		}
	}

	/**
	 * Set the level and load the settings
	 *
	 * @param level
	 * 		must be non-null
	 */
	public void setLevel(DataCollectionLevel level){
		this.level  = level;
		// Clearing first drops settings made through enable, disable or addOverrides, and removes
		// keys that are absent from the reloaded files.
		properties.clear();

		loadConfiguration(tag);
		if(DataCollectionLevel.LOW == level){
			loadConfiguration(tag + LOW_SUFFIX);
		}
	}

	/**
	 * When no source is found, nothing is loaded and the map is left unchanged; an IOException is
	 * logged as a warning rather than thrown.
	 */
	private void loadConfiguration(String tag){
		InputStream inStream = null;
		String name = tag + "Configuration.properties"; //$NON-NLS-1$
		try {

				SearchOrder	nextDir = SearchOrder.LOCAL_DIR;//start here

				while(nextDir != SearchOrder.ABORT && inStream == null)
				{
					switch(nextDir)
					{


						case LOCAL_DIR:
							// A relative path, so it is resolved against the process working
							// directory.
							File jswLocalDir = new File(name);
							if (jswLocalDir.exists() && jswLocalDir.canRead()) {
								inStream = new FileInputStream(jswLocalDir);
							}
							nextDir=SearchOrder.SYS_PROP;
							break;
						case SYS_PROP:
							String nominatedDir  = System.getProperty("com.ibm.java.diagnostics.healthcenter.config"); //$NON-NLS-1$
							if(nominatedDir !=null)
							{
								File nominatedDirFile = new File(nominatedDir);
								File jswFile2 = new File(nominatedDirFile, name);
								if (jswFile2.exists() && jswFile2.canRead())	{
									inStream = new FileInputStream(jswFile2);
									String message = Messages.getString("EnablementManager.config.file.override"); //$NON-NLS-1$
									message = MessageFormat.format(message, jswFile2.getAbsolutePath());
									TRACE.info(message);
								}
								nextDir=SearchOrder.CLASSPATH;
							}
							else

							nextDir=SearchOrder.CLASSPATH;
							break;
						case CLASSPATH:
							// Checks the java.home directory first and only falls back to a
							// resource beside this class, which may give null.
							File jvmDir = new File(System.getProperty("java.home")); //$NON-NLS-1$
							File jswFile = new File(jvmDir, name);
							if (jswFile.exists() && jswFile.canRead()) {

								inStream = new FileInputStream(jswFile);
							} else {

								inStream = EnablementManager.class.getResourceAsStream(name);
							}
							nextDir=SearchOrder.ABORT;
							break;
						case ABORT:
							inStream = null;
							break;
					}
				}

			if (inStream != null && inStream.available() > 0) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
				// loadStream returns true when any non-comment line fails to parse.
				boolean errors = loadStream(reader);

				if (!errors) {

					reader = new BufferedReader(new InputStreamReader(inStream, "UTF8")); //$NON-NLS-1$
					loadStream(reader);
				}
			}
		} catch (IOException ioe) {
			String message = Messages.getString("EnablementManager.could.not.find.config.file"); //$NON-NLS-1$
			message = MessageFormat.format(message, name);
			TRACE.warning(message);
		} finally {
			// Closed in every case, including after an IOException; a failure to close is only
			// logged.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ioe) {
					TRACE.warning(ioe.toString());
				}
			}
		}
	}

	private boolean loadStream(BufferedReader reader) throws IOException{
		String line = reader.readLine();
		boolean errorInLine = false;

		while (line != null) {
			if (line.length() > 0) {
				if (!line.startsWith("#")) { //$NON-NLS-1$
					// Exactly one '=' with a non-empty value is needed: 'cpu = on' stores cpu->on,
					// while 'a=b=c' splits into three parts and 'a=' into one, and both are logged
					// and flagged as errors.
					String[] bits = line.split(EQUALS);
					if (bits.length == 2) {
						// At level OFF every parsed key is stored as OFF, which isEnabled never
						// treats as on.
						if(this.level == DataCollectionLevel.OFF)
						{
							properties.put(bits[0].trim(), DataCollectionLevel.OFF.name());
						}
						else
						{
							properties.put(bits[0].trim(), bits[1].trim());
						}
					}
					else
					{
						errorInLine = true;
						TRACE.fine(MessageFormat.format(Messages.getString("EnablementManager.could.not.parse.line"), line));
					}
				}
			}
			line = reader.readLine();
		}
		return errorInLine;
	}

	/**
	 *
	 * @param name
	 * @return
	 * 		true if enabled
	 */
	public boolean isEnabled(String name){
		// Case-sensitive match on lowercase on; a missing key, OFF or On all give false.
		return "on".equals(properties.get(name)); //$NON-NLS-1$
	}

	public void enable(String name){
		properties.put(name, "on"); //$NON-NLS-1$
	}

	public void disable(String name){
		properties.put(name,"off");	 //$NON-NLS-1$
	}

	public Set<Map.Entry<String, String>> getAllEntries(){
		// A HashSet copy, so callers can't change the map through it, but the load order is lost.
		return new HashSet<Map.Entry<String,String>>(properties.entrySet());
	}

	/**
	 * For overriding properties in the main map. This does not remove any properties originally allocated unless those properties
	 * are present in the supplied config file: and simply replaces them.
	 * @param sourceName Not a filename as such, but needed, as filename is constructed by loadConfiguration from the tag given
	 */
	public void addOverrides(String sourceName)
	{
		// Uses the current level, so at LOW the sourceName.low file is applied after sourceName.
		loadConfigurations(level, sourceName);
	}

	/**
	 *
	 * @return
	 * 		the enablement string that can be sent across the wire
	 */
	public String getEnablementString(){
		StringBuffer string = new StringBuffer();

		// Holds the instance lock while walking the map and emits key=value lines joined by \n,
		// e.g. cpu=on\nmemory=off\n; an empty map yields an empty string.
		synchronized (this) {
			Set<Map.Entry<String,String>> keys = properties.entrySet();
			for(Map.Entry<String, String> entry : keys){
				string.append(entry.getKey());
				string.append(EQUALS);
				string.append(entry.getValue());
				string.append(NEWLINE);
			}
		}

		return string.toString();
	}

}
