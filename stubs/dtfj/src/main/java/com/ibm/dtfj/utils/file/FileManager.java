/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/** Finds the dumps held by a file: the file itself, or the entries of a zip archive. */
public class FileManager {
	protected final File file;

	protected FileManager(File file) {
		this.file = file;
	}

	public static FileManager getManager(File file) {
		return isArchive(file) ? new CompressedFileManager(file) : new FileManager(file);
	}

	public static boolean isArchive(File file) {
		return file.getName().toLowerCase().endsWith(".zip");
	}

	public List<ManagedImageSource> getImageSources() throws IOException {
		ImageSourceType type;
		try (ImageInputStream in = getStream()) {
			type = FileSniffer.getType(in);
		}
		if (type == null) {
			throw new IOException("No Image sources were found in " + file.getAbsolutePath());
		}
		return Collections.singletonList(new ManagedImageSource(file.getName(), type, file.toURI()));
	}

	public ImageInputStream getStream() throws IOException {
		return new FileImageInputStream(file);
	}
}
