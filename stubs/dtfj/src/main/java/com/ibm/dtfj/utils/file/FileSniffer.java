/* Stand-in for the DTFJ file utilities (not served by any registry): only the members the project calls. */
package com.ibm.dtfj.utils.file;

import com.ibm.dtfj.image.j9.ImageFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.stream.ImageInputStream;

/** Tells the kind of a file from its first bytes. */
public class FileSniffer {

	public enum CoreFormatType {
		STANDIN, UNKNOWN
	}

	private static final String JAVACORE_MAGIC = "0SECTION";
	/** First line of the cores the DDR stand-in reads (stubs/j9ddr CoreReader). */
	private static final String DDR_CORE_MAGIC = "DDR-STANDIN-CORE";

	public static CoreFormatType getCoreFormat(ImageInputStream in) throws IOException {
		return startsWith(in, ImageFactory.MAGIC) ? CoreFormatType.STANDIN : CoreFormatType.UNKNOWN;
	}

	static ImageSourceType getType(ImageInputStream in) throws IOException {
		if (startsWith(in, ImageFactory.MAGIC) || startsWith(in, DDR_CORE_MAGIC)) {
			return ImageSourceType.CORE;
		}
		if (startsWith(in, JAVACORE_MAGIC)) {
			return ImageSourceType.JAVACORE;
		}
		return null;
	}

	private static boolean startsWith(ImageInputStream in, String magic) throws IOException {
		byte[] expected = magic.getBytes(StandardCharsets.US_ASCII);
		byte[] head = new byte[expected.length];
		in.seek(0);
		int read = in.read(head);
		in.seek(0);
		return read == expected.length && java.util.Arrays.equals(head, expected);
	}
}
