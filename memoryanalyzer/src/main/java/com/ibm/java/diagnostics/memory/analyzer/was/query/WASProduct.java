package com.ibm.java.diagnostics.memory.analyzer.was.query;

/**
 * Product entry read from the dump; fields are public and also exposed through getters and
 * setters.
 */
public class WASProduct extends ListResultBase {
	
	public String name;
	public String installDirectory;
	public String version;
	public String buildDate;
	public String buildLevel;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getInstallDirectory() {
		return installDirectory;
	}
	public void setInstallDirectory(String installDirectory) {
		this.installDirectory = installDirectory;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public float getMajorVersion() {
		return parseMajorAndMinorVersion(getVersion());
	}
	public String getBuildDate() {
		return buildDate;
	}
	public void setBuildDate(String buildDate) {
		this.buildDate = buildDate;
	}
	public String getBuildLevel() {
		return buildLevel;
	}
	public void setBuildLevel(String buildLevel) {
		this.buildLevel = buildLevel;
	}
	
	/**
	 * Substring match, so any product name containing the phrase counts.
	 */
	public boolean isMainWebSphereApplicationServer() {
		if (name != null && name.contains("WebSphere Application Server")) {
			return true;
		}
		return false;
	}
	
	public boolean isExtremeScale() {
		if (name != null && name.equals("IBM WebSphere eXtreme Scale")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Basic parsing of the WAS/eXS version string, returning only the major and minor versions as a float.
	 * @param version
	 * @return Java like Float representation of the major and minor versions of WAS/eXS, like 7.0 or 8.5; 0 if version is null.
	 */
	public static float parseMajorAndMinorVersion(String version) {
		float result = 0;
		if (version != null) {
			int i = version.indexOf('.');
			if (i != -1) {
				// Cuts at the second dot; a string with one dot or none is parsed as it is, for
				// example "9" gives 9.0.
				i = version.indexOf('.', i + 1);
				if (i != -1) {
					version = version.substring(0, i);
				}
			}
			// Throws NumberFormatException for text that is not numeric, such as "8.5a".
			result = Float.parseFloat(version);
		}
		return result;
	}
}
