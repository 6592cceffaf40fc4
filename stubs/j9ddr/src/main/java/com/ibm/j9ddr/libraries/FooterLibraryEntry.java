/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.libraries;

public class FooterLibraryEntry {
	private final String name, path;
	private final long start, size;

	public FooterLibraryEntry(String name, String path, long start, long size) {
		this.name = name;
		this.path = path;
		this.start = start;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public long getStart() {
		return start;
	}

	public long getSize() {
		return size;
	}
}
