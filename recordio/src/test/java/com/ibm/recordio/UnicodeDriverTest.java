/*
 * Exercises the default driver on files in a JUnit temporary directory, reaching it only through
 * the library's factories and the Configuration stream factories. The file helper builds a record
 * file in that directory and the write helper fills it through a new output stream. The tests
 * check the exact bytes on disk for both formats, record-numbered random access, directory
 * listings and filters, and the argument checks.
 */
package com.ibm.recordio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.record.IRecord;
import com.ibm.recordio.driver.Configuration;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The default (unicode) driver on local files, through the library's entry points. */
class UnicodeDriverTest implements IConstants {

	@TempDir
	Path root;

	/**
	 * Minimal IRecord over a byte array; read(IRecord) replaces the array through setBytes, so the
	 * tests inspect the bytes afterwards, never the array they passed in.
	 */
	static class Rec implements IRecord {
		byte[] bytes;
		Rec(String s) {
			bytes = s.getBytes();
		}
		public byte[] getBytes() {
			return bytes;
		}
		public void setBytes(byte[] b) {
			bytes = b;
		}
		public int getSize() {
			return bytes.length;
		}
	}

	IRecordFile file(String name, int length, String format) {
		return RecordFile.getInstanceOf(Directory.getInstanceOf(root.toString()), name, length, format);
	}

	/**
	 * Append is false, so each call replaces the file's contents; the stream is closed before any
	 * test reads the file back.
	 */
	static void write(IRecordFile f, String... records) throws IOException {
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(f, false);
		for (String r : records) {
			out.write(r.getBytes());
		}
		out.close();
	}

	@Test
	void writeAndReadSequentially() throws IOException {
		IRecordFile fixed = file("fixed.dat", 4, JRIO_FIXED_MODE);
		write(fixed, "ab", "cdefgh");
		assertEquals(root.resolve("fixed.dat").toString(), fixed.getAbsolutePath());
		// Fixed length 4: the two-byte record is padded with zero bytes and the six-byte record is
		// cut to its first four.
		assertArrayEquals(new byte[] { 'a', 'b', 0, 0, 'c', 'd', 'e', 'f' }, Files.readAllBytes(root.resolve("fixed.dat")));

		IRecordFile variable = file("var.dat", 6, JRIO_VARIABLE_MODE);
		write(variable, "x", "", "toolongrecord");
		// Each variable record is a descriptor word giving the data size plus 4 as two big-endian
		// bytes, then two zeros: "x" gives 0,5, the empty record 0,4, and the 13-byte record is
		// cut to the maximum 6, giving 10.
		assertArrayEquals(new byte[] { 0, 5, 0, 0, 'x', 0, 4, 0, 0, 0, 10, 0, 0, 't', 'o', 'o', 'l', 'o', 'n' },
				Files.readAllBytes(root.resolve("var.dat")));
		IFileInputRecordStream in = FileInputRecordStream.getInstanceOf(variable);
		Rec r = new Rec("");
		assertEquals(1, in.read(r));
		assertEquals("x", new String(r.bytes));
		byte[] b = new byte[3];
		assertEquals(0, in.read(b));
		// The buffer is shorter than the record: read reports the record's data size 6 but fills
		// only the 3 bytes that fit.
		assertEquals(6, in.read(b));
		assertEquals("too", new String(b));
		assertEquals(-1, in.read(b));
		in.close();
	}

	@Test
	void randomAccessByRecordNumber() throws IOException {
		IRecordFile fixed = file("fixed.dat", 4, JRIO_FIXED_MODE);
		write(fixed, "r0", "r1", "r2");
		IRandomAccessRecordFile raf = Configuration.getRandomAccessRecordFile(fixed, JRIO_READ_WRITE_MODE);
		byte[] b = new byte[4];
		// Seek takes a record number, not a byte offset; record 2 comes back as "r2" padded with
		// zeros, hence the trim.
		raf.seek(2);
		raf.read(b);
		assertEquals("r2", new String(b).trim());
		raf.seek(1);
		raf.write(new Rec("R1R1"));
		// The write left the position after record 1, so one step back reads the new record.
		raf.positionPrevious();
		raf.read(b);
		assertEquals("R1R1", new String(b));
		raf.positionLast();
		assertThrows(IOException.class, raf::positionNext);
		raf.close();

		IRecordFile variable = file("var.dat", 10, JRIO_VARIABLE_MODE);
		write(variable, "a", "bbbbb", "cc");
		raf = Configuration.getRandomAccessRecordFile(variable, JRIO_READ_WRITE_MODE);
		raf.seek(2);
		assertEquals(2, raf.read(b));
		assertEquals("cc", new String(b, 0, 2));
		// Reading record 2 left the position at 3; two steps back reach record 1, whose 5 data
		// bytes are reported though only 4 fit in b.
		raf.positionPrevious();
		raf.positionPrevious();
		assertEquals(5, raf.read(b));
		assertEquals("bbbb", new String(b));
		raf.seek(1);
		// Three bytes written over the 5-byte record replace only its start and keep its length,
		// as the read below shows.
		raf.write("XYZ".getBytes());
		raf.seek(1);
		Rec r = new Rec("");
		raf.read(r);
		assertEquals("XYZbb", new String(r.bytes));
		raf.positionFirst();
		assertThrows(IOException.class, raf::positionPrevious);
		raf.close();
	}

	@Test
	void listDirectoryWithFilters() throws IOException {
		file("a.dat", 80, JRIO_FIXED_MODE).createFile();
		file("b.txt", 80, JRIO_FIXED_MODE).createFile();
		IDirectory dir = Directory.getInstanceOf(root.toString());
		IDirectory sub = Directory.getInstanceOf(dir, "sub");
		assertTrue(sub.mkdir());
		String[] files = dir.list(Directory.getFileFilter());
		Arrays.sort(files);
		assertArrayEquals(new String[] { "a.dat", "b.txt" }, files);
		assertArrayEquals(new String[] { "sub" }, dir.list(Directory.getDirectoryFilter()));
		// A filter is a function from the directory to the names it keeps.
		assertArrayEquals(new String[] { "b.txt" },
				dir.list(d -> Arrays.stream(d.list()).filter(n -> n.endsWith(".txt")).toArray(String[]::new)));
		byte[][] detailed = dir.listDetailed();
		assertEquals(3, detailed.length);
		assertTrue(new File(sub.getAbsolutePath()).isDirectory());
	}

	@Test
	void detailedEntriesKeepMultiByteNames() throws IOException {
		file("\u00e9t\u00e9.dat", 8, JRIO_FIXED_MODE).createFile();
		IDirectory dir = Directory.getInstanceOf(root.toString());
		// A non-ASCII name can take more bytes than characters, so the name is cut out of the
		// entry by byte counts and compared with list().
		byte[] entry = dir.listDetailed()[0];
		// a 17-byte header, the name in the default charset, 16 unused bytes
		assertEquals(dir.list()[0], new String(entry, 17, entry.length - 33));
	}

	@Test
	void rejectsBadNamesLengthsAndModes() throws IOException {
		assertThrows(IllegalArgumentException.class, () -> file("f", 0, JRIO_FIXED_MODE));
		// Length 4 is accepted for fixed records but is below the smallest variable length.
		assertThrows(IllegalArgumentException.class, () -> file("f", 4, JRIO_VARIABLE_MODE));
		assertThrows(IllegalArgumentException.class, () -> file("f", 80, "XY"));
		RecordIORuntimeException e = assertThrows(RecordIORuntimeException.class,
				() -> RecordFile.getInstanceOf("//SYS1.LINKLIB"));
		assertEquals("No configured driver supports the file //SYS1.LINKLIB.", e.getMessage());
		assertThrows(RecordIORuntimeException.class, () -> Directory.getInstanceOf("//SYS1"));

		IRecordFile variable = file("var.dat", 6, JRIO_VARIABLE_MODE);
		write(variable, "ok");
		assertThrows(IllegalArgumentException.class, () -> Configuration.getRandomAccessRecordFile(variable, "w"));
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(variable, true);
		// Unlike the byte-array writes above, which cut long records, a record object longer than
		// the maximum 6 is refused.
		assertThrows(IllegalArgumentException.class, () -> out.write(new Rec("1234567")));
		out.close();
		IRecordFile fixed = file("fixed.dat", 4, JRIO_FIXED_MODE);
		write(fixed);
		IRandomAccessRecordFile raf = Configuration.getRandomAccessRecordFile(fixed, JRIO_READ_WRITE_MODE);
		// Likewise, 5 bytes on a fixed length of 4 are refused.
		assertThrows(IllegalArgumentException.class, () -> raf.write(new Rec("12345")));
		raf.close();
	}
}
