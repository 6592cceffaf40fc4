/* Stand-in for the J9 DDR core readers (not served by any registry). It reads a core written in a plain
 * text form of its own, one item a line (blank lines and lines starting with '#' are skipped; numbers
 * are hex with or without 0x, except pids, thread ids and sizes in bytes, which are decimal):
 *
 *   DDR-STANDIN-CORE 1
 *   property <name> <value>                  core facts, e.g. "property cpu.type amd64"; "node.version"
 *                                            names the node.js release the process runs (e.g. 12.22.12-qa)
 *   process <pid> <bytes per pointer>
 *   range <base> <size> [exec] [<name>]      memory of the process, zero-filled
 *   ptr <address> <value>...                 pointer-sized words from the address on
 *   int <address> <value>...                 4-byte words
 *   byte <address> <value>...                single bytes
 *   text <address> <characters...>           one byte per character (rest of the line)
 *   symbol <address> <name>                  a procedure starting at the address
 *   thread <id> <ip> <sp> <bp>
 *   register <name> <value>                  of the last thread
 *   frame <ip> <sp> <bp>                     native stack frame of the last thread, innermost first
 * Memory is little-endian; a value written outside every range is an error.
 */
package com.ibm.j9ddr.corereaders;

import com.ibm.j9ddr.corereaders.memory.TextProcess;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

public class CoreReader {

	public static final String MAGIC = "DDR-STANDIN-CORE";

	/** Reads the core file into the process it holds. */
	public static TextProcess readCoreFile(String path) throws IOException {
		try (Reader in = new InputStreamReader(new FileInputStream(new File(path)), StandardCharsets.UTF_8)) {
			return read(in);
		}
	}

	public static TextProcess read(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		String line = in.readLine();
		if (line == null || !line.startsWith(MAGIC)) {
			throw new IOException("Not a DDR core");
		}
		TextProcess process = new TextProcess();
		int lineNo = 1;
		while ((line = in.readLine()) != null) {
			lineNo++;
			String trimmed = line.trim();
			if (trimmed.isEmpty() || trimmed.startsWith("#")) {
				continue;
			}
			try {
				process.apply(trimmed);
			} catch (RuntimeException e) {
				throw new IOException("Line " + lineNo + ": " + e.getMessage(), e);
			}
		}
		return process;
	}
}
