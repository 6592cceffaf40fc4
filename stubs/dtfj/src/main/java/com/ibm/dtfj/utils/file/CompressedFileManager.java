/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

/** A zip archive: each entry that is a dump or a javacore is an image source. */
public class CompressedFileManager extends FileManager {

	protected CompressedFileManager(File file) {
		super(file);
	}

	public List<ManagedImageSource> getImageSources() throws IOException {
		List<ManagedImageSource> sources = new ArrayList<ManagedImageSource>();
		try (ZipFile zip = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				try (InputStream in = zip.getInputStream(entry); ImageInputStream iin = new MemoryCacheImageInputStream(in)) {
					ImageSourceType type = FileSniffer.getType(iin);
					if (type != null) {
						sources.add(new ManagedImageSource(entry.getName(), type, file.toURI()));
					}
				}
			}
		}
		if (sources.isEmpty()) {
			throw new IOException("No Image sources were found in " + file.getAbsolutePath());
		}
		return sources;
	}

	public ImageInputStream getStream(ManagedImageSource source) throws IOException {
		ZipFile zip = new ZipFile(file);
		ZipEntry entry = zip.getEntry(source.getName());
		if (entry == null) {
			zip.close();
			throw new IOException("No entry " + source.getName() + " in " + file.getAbsolutePath());
		}
		// The entry is read through an in-memory cache, not extracted to a file as DTFJ's zip
		// handling does. Closing this stream also closes the zip file.
		return new MemoryCacheImageInputStream(zip.getInputStream(entry)) {
			public void close() throws IOException {
				super.close();
				zip.close();
			}
		};
	}
}
