package com.ibm.java.diagnostics.visualizer.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

/**
 * The headless application on one small log of each format: the results page, the report, the
 * line plot and the table data, with values the parsers and post-processors computed.
 */
class HeadlessApplicationTest {
	@TempDir
	Path out;

	/** Runs the application with table data and return codes; checks the files every run writes. */
	private List<String> run(String... args) throws Exception {
		String[] all = new String[args.length + 4];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(new String[] { "-o", out.toString(), "-generateTableData", "-rc" }, 0, all, args.length, 4);
		assertEquals(0, HeadlessFixture.run(all));
		assertTrue(Files.exists(out.resolve("Results.html")));
		assertTrue(Files.exists(out.resolve("Line Plot.jpg")));
		String report = Files.readString(out.resolve("Report/index.html"));
		assertTrue(report.contains("<img"), report);
		return Files.readAllLines(out.resolve("Table Data.txt"));
	}

	private String log(String name) throws Exception {
		return HeadlessFixture.log(name).toString();
	}

	/**
	 * The value in a column of a table row in bytes or single counts, whichever unit the table
	 * chose (the program remembers chosen units in its preferences).
	 */
	private static double bytes(List<String> table, int row, int column) {
		String unit = table.get(1).split(",")[column];
		double scale = "MB".equals(unit) ? 1024 * 1024 : "KB".equals(unit) ? 1024 : "GB".equals(unit) ? 1024 * 1024 * 1024
				: "100s".equals(unit) ? 100 : 1;
		return Double.parseDouble(table.get(row).split(",")[column]) * scale;
	}

	@Test
	void j926LogGivesPauseTimes() throws Exception {
		List<String> table = run("-f", log("j926.xml"), "-p", "Performance");
		assertEquals("Collection,Time from start,Pause times with exclusive access,Pause times without exclusive access,Proportion gc",
				table.get(0));
		assertEquals("1,0.0,6.0,5.5,", table.get(2));
		assertEquals("2,2000,10.0,9.5,0.47", table.get(3));
	}

	@Test
	void oldJ9LogGivesHeapSizes() throws Exception {
		List<String> table = run("-f", log("j950.xml"), "-p", "Memory");
		assertEquals("Collection,Time from start,Flat heap size,Live normal heap after gc,Free flat heap,Free flat heap before gc",
				table.get(0));
		assertEquals("1,0.0,8.0,3.0,5.0,1.0", table.get(2));
		assertEquals("2,4004,8.0,4.0,4.0,0.5", table.get(3));
	}

	@Test
	void sovereignLogGivesPauseTimes() throws Exception {
		List<String> table = run("-f", log("sovereign.log"), "-p", "Performance");
		assertEquals("1,0.0,6.0,5.0,", table.get(2));
		assertEquals("2,3000,9.0,8.0,", table.get(3));
	}

	@Test
	void sovereignUnloadedClassesLineKeepsItsCycleValues() throws Exception {
		// the unloaded line comes after the cycle's date line: the values after it are still that cycle's
		Path log = Files.writeString(out.resolve("sovereign-unloaded.log"), Files.readString(HeadlessFixture.log("sovereign.log"))
				.replace("final 2, phantom 0>\n", "final 2, phantom 0>\n  <GC(1): unloaded and freed 3 classes>\n"));
		List<String> table = run("-f", log.toString(), "-p", "Performance");
		assertEquals(4, table.size());
		assertEquals("1,0.0,6.0,5.0,", table.get(2));
		assertEquals("2,3000,9.0,8.0,", table.get(3));
	}

	@Test
	void tgcLogGivesAllocationsShownByPreferencesFile() throws Exception {
		List<String> table = run("-f", log("tgc.log"), "-p", log("tgc.epf"));
		assertEquals("Entry,Tlh allocations,Allocated tlh size,Non tlh allocations", table.get(0));
		assertEquals(3590, bytes(table, 2, 1), 10);
		assertEquals(3107, bytes(table, 2, 2), 1);
		assertEquals(5000, bytes(table, 3, 3), 10);
	}

	@Test
	void javacoreGCHistoryGivesPausesAndHeap() throws Exception {
		List<String> table = run("-f", log("javacore.txt"), "-p", "Memory");
		assertEquals("1,0.0,8.0,3.0,5.0", table.get(2));
		assertEquals("2,4200,8.0,2.0,6.0", table.get(3));
		table = run("-f", log("javacore.txt"), "-p", "Performance");
		assertEquals("2,4200,10.0", table.get(3));
	}

	@Test
	void nodeTraceGCGivesPausesAndLiveHeap() throws Exception {
		List<String> table = run("-f", log("v8.log"), "-p", "Performance");
		assertEquals("2,1000,4.5", table.get(3));
		table = run("-f", log("v8.log"), "-p", "Memory");
		assertEquals("1,0.0,2.0", table.get(2));
		assertEquals("2,1000,3.0", table.get(3));
	}

	@Test
	void nodeLogWithALineItCannotReadIsNoVariant() throws Exception {
		// a name=value line whose time overflows a long: the log is not read, so the report shows only v8.log
		String bad = logWith("v8.log", "[1234]   99999999999999999999 ms: pause=1 mutator=2 gc=s external=0 mark=0 sweep=0 sweepns=0\n");
		run("-f", log("v8.log"), bad, "-p", "Memory");
		assertFalse(Files.readString(out.resolve("Report/index.html")).contains("more-v8.log"));
	}

	@Test
	void hotSpotLogGivesPausesAndHeap() throws Exception {
		List<String> table = run("-f", log("sun.log"), "-p", "Performance");
		assertEquals("2,1456,20.0", table.get(3));
		table = run("-f", log("sun.log"), "-p", "Memory");
		assertEquals("1,123,8.0,3.25,4.75,4.0", table.get(2));
	}

	@Test
	void unifiedHotSpotLogsCountEachPauseOnce() throws Exception {
		// start-up lines are no collections (nor restarts), a full collection's phase line no pause,
		// its gc,start line no second collection
		List<String> table = run("-f", log("serial17.log"), "-p", "Performance");
		assertEquals(4, table.size());
		// a collection is at the time of its first line, as "12.345: [GC" gives its start
		assertTrue(table.get(3).endsWith(",2593,33.2"), table.get(3));
		// its "Pause Full (System.gc())" is a System.gc() call, as G1's is
		assertTrue(Files.readString(out.resolve("Report/index.html")).contains("System.gc() 1 times"));
		run("-f", log("g1-17.log"), "-p", "Performance");
		assertTrue(Files.readString(out.resolve("Report/index.html")).contains("System.gc() 1 times"));
	}

	@Test
	void unifiedLogOfAShortRunAdvancesOncePerCollection() throws Exception {
		// a JDK 17 -Xlog:gc* run of 0.63 s: four collections of 28 lines before 0.5 s, so the restart
		// test (a time under 0.5 s once more than ten collections were seen) finds none
		List<String> table = run("-f", log("parallel17.log"), "-p", "Performance");
		assertEquals("Collection,Time from start,Pause times with exclusive access", table.get(0));
		assertEquals(6, table.size());
		assertEquals("4,527,0.42", table.get(5));
		assertFalse(Files.readString(out.resolve("Report/index.html")).contains("JVM restarts"));
	}

	@Test
	void rollingAverageIsNamedAfterItsSeries() throws Exception {
		// 64 collections (-Xlog:gc), a window of 50
		List<String> table = run("-f", log("serial17-gc.log"), "-p", log("rolling.epf"));
		assertEquals("Collection,Time from start,Live normal heap after gc,Live normal heap after gc (rolling average)",
				table.get(0));
	}

	@Test
	void rollingAverageSitsAtTheMiddleOfItsWindow() throws Exception {
		// 64 collections, one row each: the window of collections 2..51 is centred on collection 27
		List<String> table = run("-f", log("serial17-gc.log"), "-p", log("rolling.epf"));
		assertEquals(2 + 64, table.size());
		double sum = 0;
		for (int row = 3; row <= 52; row++) {
			sum += bytes(table, row, 2);
		}
		assertEquals(sum / 50, bytes(table, 28, 3), 10000, table.get(28));
	}

	@Test
	void g1LogGivesHeapWithDerivedFreeHeap() throws Exception {
		List<String> table = run("-f", log("g1.log"), "-p", log("g1.epf"));
		assertEquals("Collection,Time from start,Used heap after,Heap size after,Free heap after,Used eden survivor before", table.get(0));
		assertEquals("2,2000,12.0,256,244,24.0", table.get(3));
	}

	@Test
	void hpLogGivesPausesAndHeapSize() throws Exception {
		List<String> table = run("-f", log("hp.log"), "-p", "Performance");
		assertEquals("2,2000,7.0,", table.get(3));
		table = run("-f", log("hp.log"), "-p", "Memory");
		assertEquals("1,0.0,25.0,", table.get(2));
	}

	@Test
	void realtimeLogGivesHeartbeatSummaries() throws Exception {
		List<String> table = run("-f", log("rt.xml"), "-p", log("rt.epf"));
		assertTrue(table.get(2).matches("1,0.0,0.7,10.0,[0-9.]+,heartbeat"), table.get(2));
		assertEquals(4, bytes(table, 2, 4), 0.01);
		assertTrue(table.get(3).matches("2,1000,0.9,8.0,[0-9.]+,heartbeat"), table.get(3));
		assertEquals("3,2000,,,,synchgc", table.get(4));
	}

	@Test
	void realtimeCycleIntervalIsAtItsCycleEnd() throws Exception {
		// a heartbeat at 10:00:01, then a cycle end at 10:00:03 with its interval of 2000 ms
		Path log = Files.writeString(out.resolve("rt-cycle.xml"), "<?xml version=\"1.0\" ?>\n<verbosegc version=\"20100301_AB-Metronome\">\n"
				+ "<gc type=\"heartbeat\" id=\"1\" timestamp=\"2024-01-01T10:00:01.000\" intervalms=\"1000.000\">\n"
				+ "  <summary quantumcount=\"4\">\n    <quantum minms=\"0.400\" meanms=\"0.500\" maxms=\"0.700\" />\n  </summary>\n</gc>\n"
				+ "<gc type=\"cycle end\" id=\"2\" timestamp=\"2024-01-01T10:00:03.000\" intervalms=\"2000.000\" />\n</verbosegc>\n");
		Path prefs = Files.writeString(out.resolve("cycle.epf"), Files.readString(HeadlessFixture.log("rt.epf"))
				.replaceFirst("value=\"RealtimeLabels[^\"]*\"", "value=\"RealtimeLabels.cycle.intervals\""));
		List<String> table = run("-f", log.toString(), "-p", prefs.toString());
		assertEquals("Collection,Time from start,Cycle intervals", table.get(0));
		assertEquals("2,2000,2000", table.get(2));
	}

	@Test
	void csvFileGivesItsColumns() throws Exception {
		// an SI x unit (ms, s, sample) has unlabelled converters: its column shows the x column's name
		List<String> table = run("-f", log("ms.csv"), "-p", log("csv.epf"));
		assertEquals("Time,Used,Free", table.get(0));
		table = run("-f", log("mem.csv"), "-p", log("csv.epf"));
		assertEquals("Sample,Used,Free", table.get(0));
		assertEquals("3.0,15.0,15.0", table.get(4));
		// a date x column (its axis gets the time converters)
		table = run("-f", log("date.csv"), "-p", log("csv.epf"));
		assertEquals(5, table.size());
		assertTrue(table.get(4).endsWith(",19.0,11.0"), table.get(4));
	}

	@Test
	void formattedTraceGivesTracepointHits() throws Exception {
		List<String> table = run("-f", log("trace.fmt"), "-p", log("trace.epf"));
		assertEquals("Time from start,GC start,GC end", table.get(0));
		assertEquals(4, table.size());
	}

	@Test
	void nativeMemoryLogsGiveProcessSizes() throws Exception {
		List<String> table = run("-f", log("ps.log"), "-p", "Native Memory");
		assertEquals(104448 * 1024, bytes(table, 3, 1), 1024 * 1024);
		assertEquals(206848 * 1024, bytes(table, 3, 2), 1024 * 1024);
		table = run("-f", log("perfmon.csv"), "-p", "Native Memory");
		assertEquals("Time from start,Reserved address space", table.get(0));
		assertEquals(115343360, bytes(table, 3, 1), 1024 * 1024);
		table = run("-f", log("svmon.log"), "-p", "Native Memory");
		// in use: two segments of 4 KB pages, 100 + 200 then 150 + 250
		assertEquals(300 * 4096, bytes(table, 2, 1), 20000);
		assertEquals(400 * 4096, bytes(table, 3, 1), 20000);
	}

	@Test
	void nativeMemoryLogsKeepTheirLastBlockAndMonthFirstDates() throws Exception {
		// z/OS ps with jobnames: a block's sizes are summed, and the last block ends the file
		Path ps = Files.writeString(out.resolve("zos-ps.log"), "ps interval = 5\n  PID VSZ JOBNAME\n  1234 204800 JAVA\n"
				+ "  1235 1024 JAVA\n  PID VSZ JOBNAME\n  1234 206848 JAVA\n");
		List<String> table = run("-f", ps.toString(), "-p", "Native Memory");
		assertEquals(205824 * 1024, bytes(table, 2, 2), 1024 * 1024);
		assertEquals(206848 * 1024, bytes(table, 3, 2), 1024 * 1024);
		// perfmon writes month first: 12 January 23:59:45 comes 15 s before 13 January
		Path csv = Files.writeString(out.resolve("us-perfmon.csv"), "\"(PDH-CSV 4.0)\",\"\\\\HOST\\Process(java)\\Virtual Bytes\"\n"
				+ "\"01/12/2024 23:59:45.000\",\"104857600\"\n\"01/13/2024 00:00:00.000\",\"115343360\"\n");
		table = run("-f", csv.toString(), "-p", "Native Memory");
		assertEquals(15000, Double.parseDouble(table.get(3).split(",")[0]) - Double.parseDouble(table.get(2).split(",")[0]));
	}

	@Test
	void ibmIDumpsGiveCycleTimesAndHeap() throws Exception {
		List<String> table = run("-f", log("i5classic.txt"), "-p", log("i5classic.epf"));
		assertEquals("Collection,Time from start,Total cycle times,Free flat heap,Flat heap size", table.get(0));
		assertTrue(table.get(3).matches("2,[0-9]+,70.0,2.38,7.63"), table.get(3));
		table = run("-f", log("i5v5r4.txt"), "-p", log("i5v5r4.epf"));
		assertTrue(table.get(3).startsWith("2,4000,70.0,40.0,4.0,"), table.get(3));
		assertEquals(2, bytes(table, 3, 5), 0.01);
		table = run("-f", log("i5v6r1.txt"), "-p", log("i5v6r1.epf"));
		assertTrue(table.get(2).startsWith("1,0.0,45.0,30.0,4.0,"), table.get(2));
		assertTrue(table.get(3).startsWith("2,4000,60.0,40.0,3.0,"), table.get(3));
		assertEquals(1, bytes(table, 3, 5), 0.01);
	}

	/** A copy of a test log with these lines added at its end. */
	private String logWith(String name, String lines) throws Exception {
		Path copy = out.resolve("more-" + name);
		Files.writeString(copy, Files.readString(HeadlessFixture.log(name)) + lines);
		return copy.toString();
	}

	@Test
	void logsWithCutOrCommaDecimalEndsKeepTheirEntries() throws Exception {
		// a card cleaning block cut off by the end of the file
		List<String> table = run("-f", logWith("tgc.log", "Card cleaning for GC(3)\n"), "-p", log("tgc.epf"));
		assertEquals(3590, bytes(table, 2, 1), 10);
		// trailing lines that start no entry
		table = run("-f", logWith("i5v6r1.txt", "\nEND OF DUMP\n"), "-p", log("i5v6r1.epf"));
		assertTrue(table.get(3).startsWith("2,4000,60.0,40.0,3.0,"), table.get(3));
		// a stopped-time line written with a decimal comma
		table = run("-f", logWith("sun.log", "Total time for which application threads were stopped: 0,0200000 seconds\n"),
				"-p", "Performance");
		// 0,02 s stopped is a pause with exclusive access of 20 ms
		assertEquals("2,1456,20.0,20.0", table.get(3));
	}

	@Test
	void directoryGivesOneVariantPerFile() throws Exception {
		Path logs = Files.createDirectory(out.resolve("logs"));
		Files.copy(HeadlessFixture.log("sovereign.log"), logs.resolve("sovereign.log"));
		Files.copy(HeadlessFixture.log("v8.log"), logs.resolve("v8.log"));
		List<String> table = run("-d", logs.toString(), "-p", "Performance");
		// variant names are unique in the JVM, so an earlier test's sovereign.log makes this one "sovereign.log (2)"
		assertTrue(table.get(2).matches("Variant,sovereign.log[^,]*,v8.log,sovereign.log[^,]*,v8.log,.*"), table.get(2));
	}

	@Test
	void defaultTemplatesWriteOneFolderEachAndAnIndex() throws Exception {
		assertEquals(0, HeadlessFixture.run("-f", log("j926.xml"), "-o", out.toString(), "-p", "DEFAULT_TEMPLATES", "-rc"));
		String index = Files.readString(out.resolve("GCMVReports.html"));
		for (String template : new String[] { "Memory", "Performance", "Native Memory", "Compaction Pauses", "Object Sizes",
				"Fragmentation", "Unpaused Time", "Generational Heap", "LOA and SOA Sizes", "NUMA" }) {
			assertTrue(Files.exists(out.resolve(template).resolve("Report/index.html")), template);
			assertTrue(index.contains("href=\"" + template + "/Results.html\""), template);
		}
	}

	@Test
	void badArgumentsGiveReturnCodeOne() throws Exception {
		assertEquals(1, HeadlessFixture.run("-rc", "-f", out.resolve("missing.log").toString()));
		assertEquals(1, HeadlessFixture.run("-rc", "-help"));
		assertEquals(0, HeadlessFixture.run("-help"));
	}

	@Test
	void reportThatCannotBeWrittenIsADisplayerError() throws Exception {
		// a file where the report folder goes: the run reports the report it could not write as a displayer error
		Files.createFile(out.resolve("Report"));
		List<String> warnings = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				warnings.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		Logger logger = LogFactory.getTrace(Application.class);
		logger.addHandler(handler);
		try {
			assertEquals(0, HeadlessFixture.run("-f", log("j926.xml"), "-o", out.toString(), "-rc"));
		} finally {
			logger.removeHandler(handler);
		}
		assertTrue(warnings.stream().anyMatch(w -> w.contains("HTMLReportDisplayer") && w.contains("GCAndMemoryVisualizerException")),
				warnings.toString());
	}

	@Test
	void missingLoggingConfigurationFallsBackToDefaultLoggers() throws Exception {
		System.setProperty("java.util.logging.config.file", out.resolve("missing.properties").toString());
		try {
			LogFactory.reset();
			assertNotNull(LogFactory.getTrace(HeadlessApplicationTest.class));
		} finally {
			System.clearProperty("java.util.logging.config.file");
			LogFactory.reset();
		}
	}
}
