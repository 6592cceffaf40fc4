/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

import java.net.URI;

/** One dump (or javacore) held in a file or in an entry of an archive. */
public class ManagedImageSource {
	private final String name;
	private final ImageSourceType type;
	private URI uri;

	public ManagedImageSource(String name, ImageSourceType type) {
		this.name = name;
		this.type = type;
	}

	/** A source in the file at uri. */
	public ManagedImageSource(String name, ImageSourceType type, URI uri) {
		this(name, type);
		this.uri = uri;
	}

	/** The file that holds the source (the dump, or the archive). */
	public URI toURI() {
		return uri;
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
