/*
 * Writes a chunked file and checks that TraceExporter.main copies out only the HCTH and HCTB
 * chunks' data, in file order.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TraceExporterTest {

	/**
	 * One chunk is a 4-byte eye catcher, then an 8-byte big-endian length, then the data.
	 */
	static void chunk(DataOutputStream out, String eyeCatcher, byte[] data) throws IOException {
		out.writeBytes(eyeCatcher);
		out.writeLong(data.length);
		out.write(data);
	}

	@Test
	void mainKeepsOnlyTraceHeaderAndBufferChunks(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream chunked = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(chunked);
		chunk(out, "HCTH", new byte[] { 1, 2 });
		chunk(out, "HCDB", new byte[] { 9, 9, 9 });
		chunk(out, "HCTB", new byte[] { 3, 4, 5 });
		Path in = dir.resolve("trace.hcd");
		Path trc = dir.resolve("trace.trc");
		Files.write(in, chunked.toByteArray());

		TraceExporter.main(new String[] { in.toString(), trc.toString() });

		// The data {1,2} and {3,4,5} are joined, and the HCDB data {9,9,9} is dropped.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Files.readAllBytes(trc));
	}
}
