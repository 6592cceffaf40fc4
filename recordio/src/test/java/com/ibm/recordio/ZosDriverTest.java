/*
 * Exercises the record I/O API for z/OS data sets: sequential fixed and variable files and their
 * blocking, PDS members, catalog listings, shared-disposition opens and keyed clusters. The driver
 * configuration is fixed to the os390nonvsam driver, and the data sets live in a temporary folder
 * named by the jrio.datasets property. The write and read helpers go through Configuration and
 * FileInputRecordStream, so each test writes through the driver and reads back what it stored.
 * Each test gets a new folder, so the tests share no data sets.
 */
package com.ibm.recordio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.record.IRecord;
import com.ibm.recordio.driver.Configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The z/OS drivers on the stand-in of their native library (stubs/jrio-native), through the library's entry points. */
class ZosDriverTest implements IConstants {

	static {
		// read once, when the driver configuration is first used (surefire gives each test class its own JVM)
		System.setProperty("com.ibm.recordio.Config", "com.ibm.recordio.os390nonvsam.Configuration");
	}

	/**
	 * A new folder for each test, set as jrio.datasets before the test runs.
	 */
	@TempDir
	Path datasets;

	@BeforeEach
	void folder() {
		System.setProperty("jrio.datasets", datasets.toString());
	}

	/**
	 * Writes each string's bytes as one record to a stream opened without append, so any earlier
	 * records are replaced.
	 */
	static void write(IRecordFile f, String... records) throws IOException {
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(f, false);
		for (String r : records) {
			out.write(r.getBytes());
		}
		out.close();
	}

	/**
	 * Reads records into an 80-byte buffer until read returns -1, keeping the first n bytes of
	 * each.
	 */
	static List<String> read(String name) throws IOException {
		IFileInputRecordStream in = FileInputRecordStream.getInstanceOf(RecordFile.getInstanceOf(name));
		List<String> records = new ArrayList<>();
		byte[] b = new byte[80];
		for (int n; (n = in.read(b)) != -1;) {
			records.add(new String(b, 0, n));
		}
		in.close();
		return records;
	}

	@Test
	void writeAndReadSequentialDataSets() throws IOException {
		// Record length 8, fixed: "alpha" (5 bytes) comes back padded with 3 zero bytes to 8.
		IRecordFile fixed = RecordFile.getInstanceOf("//USER.FIXED", 8, JRIO_FIXED_MODE);
		fixed.setBlockSize(16); // two records a block: the third is a block of its own
		write(fixed, "alpha", "beta", "gamma");
		// Created under a lower-case name, then found as //USER.VAR.
		write(RecordFile.getInstanceOf("//user.var", 20, JRIO_VARIABLE_MODE), "one", "seventeen");
		assertEquals(List.of("alpha\0\0\0", "beta\0\0\0\0", "gamma\0\0\0"), read("//USER.FIXED"));
		IRecordFile var = RecordFile.getInstanceOf("//USER.VAR");
		// Format and length come from the stored data set, since this instance is made from its
		// name alone.
		assertEquals(JRIO_VARIABLE_MODE, var.getRecordFormat());
		assertEquals(20, var.getRecordLength());
		assertEquals(List.of("one", "seventeen"), read("//USER.VAR"));
		// Names longer than 44 characters are rejected.
		assertThrows(IllegalArgumentException.class, () -> RecordFile.getInstanceOf("//USER.A.NAME.OF.MORE.THAN.FORTY.FOUR.CHARACTERS"));
	}

	/**
	 * Minimal IRecord whose bytes the stream replaces on each read.
	 */
	static class Record implements IRecord {
		byte[] bytes;
		public byte[] getBytes() { return bytes; }
		public void setBytes(byte[] b) { bytes = b; }
		public int getSize() { return bytes.length; }
	}

	@Test
	void readVariableBlocksOfOneAndOfSeveralRecords() throws IOException {
		IRecordFile vb = RecordFile.getInstanceOf("//USER.VB", 20, JRIO_VARIABLE_MODE);
		// Each variable record adds a 4-byte length prefix and each block one more. [one, two] is
		// 4 + 7 + 7 = 18, and adding three (9) makes 27, over 20. [x, six] is 4 + 5 + 7 = 16.
		vb.setBlockSize(20); // blocks [one, two], [three], [fourteen], [x, six]
		List<String> records = List.of("one", "two", "three", "fourteen", "x", "six");
		write(vb, records.toArray(new String[0]));
		assertEquals(records, read("//USER.VB"));
		IFileInputRecordStream in = FileInputRecordStream.getInstanceOf(RecordFile.getInstanceOf("//USER.VB"));
		byte[] b = new byte[20];
		List<String> read = new ArrayList<>();
		// Reads at offset 2 with room for 18, and n counts only the bytes written from offset 2.
		for (int n; (n = in.read(b, 2, 18)) != -1;) {
			read.add(new String(b, 2, n));
		}
		in.close();
		assertEquals(records, read);
		in = FileInputRecordStream.getInstanceOf(RecordFile.getInstanceOf("//USER.VB"));
		read.clear();
		for (Record r = new Record(); in.read(r) != -1;) {
			// trim drops any trailing zero bytes, since String.trim removes characters up to
			// space.
			read.add(new String(r.bytes).trim());
		}
		in.close();
		assertEquals(records, read);
		// Random access reads records in order: the first read gets "one", the next the second
		// record.
		IRandomAccessRecordFile raf = Configuration.getRandomAccessRecordFile(RecordFile.getInstanceOf("//USER.VB"), JRIO_READ_MODE);
		Record first = new Record();
		raf.read(first);
		raf.read(new Record());
		raf.close();
		assertEquals("one", new String(first.bytes));
	}

	@Test
	void recordObjectIsWrittenAfterTheBufferedRecords() throws IOException {
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(RecordFile.getInstanceOf("//USER.VB", 20, JRIO_VARIABLE_MODE), false);
		out.write("one".getBytes());
		Record r = new Record();
		r.bytes = "two".getBytes();
		// The IRecord write comes between two byte-array writes, and reading back must keep that
		// order.
		out.write(r);
		out.write("three".getBytes());
		out.close();
		assertEquals(List.of("one", "two", "three"), read("//USER.VB"));
	}

	@Test
	void failedSharedOpensReleaseTheirEnqueue() throws IOException {
		write(RecordFile.getInstanceOf("//USER.DATA", 80, JRIO_FIXED_MODE), "alpha");
		IRecordFile missing = RecordFile.getInstanceOf("//USER.MISSING");
		missing.setDspType(JRIO_DSP_TYPE_SHR);
		// After 600 failed shared opens, both kinds of open on an existing data set must still
		// succeed.
		for (int i = 0; i < 300; i++) { // more than the 256 DD names the stand-in can hand out
			assertThrows(FileNotFoundException.class, () -> FileInputRecordStream.getInstanceOf(missing));
			assertThrows(FileNotFoundException.class, () -> Configuration.getRandomAccessRecordFile(missing, JRIO_READ_MODE));
		}
		IRecordFile shared = RecordFile.getInstanceOf("//USER.DATA");
		shared.setDspType(JRIO_DSP_TYPE_SHR);
		FileInputRecordStream.getInstanceOf(shared).close();
		Configuration.getRandomAccessRecordFile(shared, JRIO_READ_MODE).close();
	}

	@Test
	void pdsMembersAndCatalog() throws IOException {
		// The member given inside the name, where the next line passes it as a separate argument.
		write(RecordFile.getInstanceOf("//USER.PDS(MEMB)", 80, JRIO_FIXED_MODE), "second");
		write(RecordFile.getInstanceOf("//USER.PDS", "MEMA", 80, JRIO_FIXED_MODE), "first");
		write(RecordFile.getInstanceOf("//OTHER.DATA", 80, JRIO_FIXED_MODE), "x");
		IDirectory pds = Directory.getInstanceOf("//USER.PDS");
		// Members are listed in sorted order.
		assertArrayEquals(new String[] { "MEMA", "MEMB" }, pds.list());
		assertEquals("first", read("//USER.PDS(MEMA)").get(0).trim());
		assertEquals(true, RecordFile.getInstanceOf("//USER.PDS(MEMB)").exists());
		assertEquals(false, RecordFile.getInstanceOf("//USER.PDS(MEMC)").exists());
		assertArrayEquals(new String[] { "PDS" }, Directory.getInstanceOf("//USER").list());
		// The root lists every high-level qualifier that has data sets.
		assertArrayEquals(new String[] { "OTHER", "USER" }, Directory.getInstanceOf("//").list());
	}

	@Test
	void filtersKeepNamesThatFillTheNameField() throws IOException {
		// 44 characters: the whole name field of a catalog entry
		write(RecordFile.getInstanceOf("//USER.ABCDEFGH.ABCDEFGH.ABCDEFGH.ABCDEFGH.SEQ", 80, JRIO_FIXED_MODE), "x");
		write(RecordFile.getInstanceOf("//USER.ABCDEFGH.ABCDEFGH.ABCDEFGH.ABCDEFGH.PDS(M)", 80, JRIO_FIXED_MODE), "x");
		IDirectory user = Directory.getInstanceOf("//USER");
		// Names are listed without the USER. prefix; the file filter keeps the sequential data set
		// and the directory filter keeps the PDS.
		assertArrayEquals(new String[] { "ABCDEFGH.ABCDEFGH.ABCDEFGH.ABCDEFGH.SEQ" }, user.list(Directory.getFileFilter()));
		assertArrayEquals(new String[] { "ABCDEFGH.ABCDEFGH.ABCDEFGH.ABCDEFGH.PDS" }, user.list(Directory.getDirectoryFilter()));
	}

	@Test
	void appendToAVariablePdsMember() throws IOException {
		write(RecordFile.getInstanceOf("//USER.PDS(MEM)", 20, JRIO_VARIABLE_MODE), "one", "three");
		// append true: "four" goes after the existing records.
		IFileOutputRecordStream out = Configuration.getFileOutputRecordStream(RecordFile.getInstanceOf("//USER.PDS(MEM)", 20, JRIO_VARIABLE_MODE), true);
		out.write("four".getBytes());
		out.close();
		assertEquals(List.of("one", "three", "four"), read("//USER.PDS(MEM)"));
	}

	@Test
	void keyedWriteAndReadByKey() throws IOException {
		// the cluster is defined with its attributes, as the stand-in keeps them
		Files.writeString(datasets.resolve("USER.KSDS.attr"), "dsorg=VS recfm=VB lrecl=12 keylen=4 keyoff=0\n");
		IRecordFile ksds = RecordFile.getInstanceOf("//USER.KSDS");
		IKeyedAccessRecordFile keyed = Configuration.getKeyedAccessRecordFile(ksds, JRIO_READ_WRITE_MODE);
		for (String r : new String[] { "0003 three", "0001 one", "0002 two" }) {
			keyed.write(r.getBytes());
		}
		// Key 0002 is already stored, so a second record with it is refused.
		assertThrows(DuplicateKeyException.class, () -> keyed.write("0002 again".getBytes()));
		keyed.close();

		IKeyedAccessRecordFile reader = Configuration.getKeyedAccessRecordFile(ksds, JRIO_READ_MODE);
		byte[] b = new byte[12];
		reader.positionForward(ksds, Key.getKey("0002".getBytes()));
		// Records come back padded to lrecl 12: "0002 two" is 8 bytes plus 4 zero bytes.
		assertEquals("0002 two\0\0\0\0", new String(b, 0, reader.read(ksds, b)));
		assertEquals("0003 three\0\0", new String(b, 0, reader.read(ksds, b)));
		// -1 once the last key has been read.
		assertEquals(-1, reader.read(ksds, b));
		// Exact positioning on a missing key throws, while positionForwardGE on 0000 lands on the
		// next key, 0001.
		assertThrows(KeyNotFoundException.class, () -> reader.positionForward(ksds, Key.getKey("0004".getBytes())));
		reader.positionForwardGE(ksds, Key.getKey("0000".getBytes()));
		assertEquals("0001 one\0\0\0\0", new String(b, 0, reader.read(ksds, b)));
		reader.close();
	}

	@Test
	void keyedUpdateWithAShorterRecord() throws IOException {
		Files.writeString(datasets.resolve("USER.KSDS.attr"), "dsorg=VS recfm=VB lrecl=24 keylen=8 keyoff=0\n");
		IRecordFile ksds = RecordFile.getInstanceOf("//USER.KSDS");
		IKeyedAccessRecordFile keyed = Configuration.getKeyedAccessRecordFile(ksds, JRIO_READ_WRITE_MODE);
		keyed.write("NO-00055 Vilnius-North".getBytes());
		byte[] b = new byte[24];
		keyed.positionForward(ksds, Key.getKey("NO-00055".getBytes()));
		keyed.read(ksds, b);
		// The update replaces the record just read. The shorter record reads back padded: 15 bytes
		// plus 9 zero bytes make lrecl 24.
		keyed.update(ksds, "NO-00055 Kaunas".getBytes());
		keyed.close();
		IKeyedAccessRecordFile reader = Configuration.getKeyedAccessRecordFile(ksds, JRIO_READ_MODE);
		reader.positionFirst(ksds);
		assertEquals("NO-00055 Kaunas\0\0\0\0\0\0\0\0\0", new String(b, 0, reader.read(ksds, b)));
		reader.close();
	}
}
