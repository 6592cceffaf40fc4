/*
 * Writes two 4-byte variable records, then overwrites the start of each with random access writes
 * that take an offset and a length within a larger array.
 */
package com.ibm.recordio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.recordio.driver.Configuration;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The unicode driver's random access write of part of an array over an existing variable-length record. */
class VariableRandomAccessWriteTest implements IConstants {

	@TempDir
	Path root;

	@Test
	void writeWithOffsetOverExistingRecord() throws IOException {
		IRecordFile variable = RecordFile.getInstanceOf(Directory.getInstanceOf(root.toString()), "var.dat", 10,
				JRIO_VARIABLE_MODE);
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(variable, false);
		out.write("abcd".getBytes());
		out.write("efgh".getBytes());
		out.close();
		IRandomAccessRecordFile raf = Configuration.getRandomAccessRecordFile(variable, JRIO_READ_WRITE_MODE);
		// One byte from offset 3, the '3', replaces the first byte of record 0; the record keeps
		// its length 4 and the position moves on to record 1.
		raf.write("0123456".getBytes(), 3, 1);
		// Bytes 16 and 17, "XY", go over the start of "efgh".
		raf.write("0123456789abcdefXY".getBytes(), 16, 2);
		raf.positionFirst();
		byte[] b = new byte[10];
		assertEquals(4, raf.read(b));
		assertEquals("3bcd", new String(b, 0, 4));
		assertEquals(4, raf.read(b));
		assertEquals("XYgh", new String(b, 0, 4));
		raf.close();
	}
}
