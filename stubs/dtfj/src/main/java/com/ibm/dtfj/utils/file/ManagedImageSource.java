/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

/** One dump (or javacore) held in a file or in an entry of an archive. */
public class ManagedImageSource {
	private final String name;
	private final ImageSourceType type;

	public ManagedImageSource(String name, ImageSourceType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public ImageSourceType getType() {
		return type;
	}

	public String toString() {
		return name;
	}
}
