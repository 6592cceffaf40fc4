/*
 * Builds small verbose GC logs as strings (J9 XML, Sovereign text, V8 trace lines, ps native
 * samples and HotSpot lines), runs each through a parser, the registered post-processors and every
 * registered recommendation, then searches the resulting tuning text and summary table for
 * expected phrases. Tests work in pairs: one log crosses a recommendation's threshold and one
 * stays below it. The private analyse overloads drive that chain, and the text helpers flatten the
 * variant's output into searchable strings. The J9 logs come from j926, which wraps fragments
 * produced by global, scavenge or partial, which in turn use time and memInfo.
 */
package com.ibm.java.diagnostics.visualizer.recommender;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.server.UID;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.impl.data.DataSetImpl;
import com.ibm.java.diagnostics.visualizer.impl.extensions.PostProcessorRegistry;
import com.ibm.java.diagnostics.visualizer.impl.extensions.RecommendationsRegistry;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.sources.implementations.TextSourceImpl;
import com.ibm.java.diagnostics.visualizer.gc.solarissupport.parser.SunVGCParser;
import com.ibm.java.diagnostics.visualizer.gc.v8support.parser.V8Parser;
import com.ibm.java.diagnostics.visualizer.memory.parser.PsNativeParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.j926.J926VGCParser;
import com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign.SovereignVGCParser;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;
import com.ibm.java.diagnostics.visualizer.postprocessing.PostProcessor;

/**
 * Each recommendation family on a log that crosses its threshold and on one that does not: the
 * log is parsed, post-processed and recommended on as the program does it.
 */
class RecommendationsTest {

	@BeforeAll
	static void english() {
		// The assertions expect English messages with comma grouping, such as "6,000 ms" and
		// "1,000,000 bytes". This sets the JVM default locale before any test formats such text.
		Locale.setDefault(Locale.ENGLISH);
	}

	@Test
	void everyNamedRecommendationLoads() {
		Recommendation[] recommendations = RecommendationsRegistry.getInstance().instantiateRecommendations();
		// The count is pinned, so adding or removing a registered recommendation means updating 54
		// here.
		assertEquals(54, recommendations.length);
		assertFalse(Arrays.asList(recommendations).contains(null));
	}

	@Test
	void systemGCsAndTheCommandLine() throws Exception {
		StringBuilder collections = new StringBuilder();
		// Six system-triggered collections start at 0, 1000 … 5000 ms, each pausing 10 ms. The
		// requested size of 64 is unused on the "sys" path, so only the count of six should appear
		// in the text.
		for (int i = 0; i < 6; i++) {
			collections.append(global(i * 1000, "sys", 10, 64, 2000000, 3000000));
		}
		Variant calls = analyse(j926("optthruput", collections.toString()));
		assertTrue(problems(calls).contains("System.gc() 6 times"));
		assertTrue(comments(calls).contains("-Xdisableexplicitgc"));
		assertEquals("optthruput", summary(calls).get("GC Mode"));

		// A single allocation-failure collection with no sys-start must produce no System.gc()
		// text in any of the four groups.
		Variant none = analyse(j926("optthruput", global(0, "af", 10, 64, 2000000, 3000000)));
		assertFalse(all(none).contains("System.gc()"));
	}

	@Test
	void longPauses() throws Exception {
		// A pause of 6000 ms goes into timems, durationms and the end timestamp. time(6000) gives
		// 10:01:06.000, and the summary holds the pause as the double 6000.0.
		Variant slow = analyse(j926("optthruput", global(0, "af", 6000, 64, 2000000, 3000000)));
		assertTrue(warnings(slow).contains("longest garbage collection pause was 6,000 ms"));
		assertEquals(6000.0, summary(slow).get("Longest pause (ms)"));

		Variant fast = analyse(j926("optthruput", global(0, "af", 10, 64, 2000000, 3000000)));
		assertFalse(all(fast).contains("longest garbage collection pause"));
	}

	@Test
	void largeAllocationsAndHeapExhaustion() throws Exception {
		// A request of 1,000,000 bytes with only 100,000 of 3,000,000 free afterwards (about 3%)
		// should trigger both the large-request warning and the exhaustion problem. The control
		// uses 64 bytes with 2,000,000 free.
		Variant large = analyse(j926("optthruput", global(0, "af", 10, 1000000, 100000, 3000000)));
		assertTrue(warnings(large).contains("request of 1,000,000 bytes"));
		assertTrue(problems(large).contains("nearly exhausted"));
		assertEquals(1000000L, summary(large).get("Largest memory request (bytes)"));

		Variant small = analyse(j926("optthruput", global(0, "af", 10, 64, 2000000, 3000000)));
		assertFalse(all(small).contains("request of"));
		assertFalse(all(small).contains("nearly exhausted"));
	}

	@Test
	void occupancy() throws Exception {
		// With 600,000 of 3,000,000 free after collection, 80% of the heap is in use. The control
		// leaves 1,500,000 free, which is 50% in use, and is expected to report that figure as
		// being within the thresholds.
		Variant full = analyse(j926("optthruput", global(0, "af", 10, 64, 600000, 3000000)));
		assertTrue(warnings(full).contains("above the high occupancy threshold"));
		assertTrue(comments(full).contains("-Xminf0.3"));

		Variant fine = analyse(j926("optthruput", global(0, "af", 10, 64, 1500000, 3000000)));
		assertTrue(all(fine).contains("heap after collection was 50%, within the thresholds"));
		assertFalse(all(fine).contains("occupancy threshold"));
	}

	@Test
	void balancedPartialWarnings() throws Exception {
		// The only difference between the two logs is the warning element that partial inserts
		// between the copy-forward op and gc-end.
		Variant warned = analyse(j926("balanced", partial(0, true)));
		assertTrue(warnings(warned).contains("partial collections ended with a warning"));

		Variant clean = analyse(j926("balanced", partial(0, false)));
		assertFalse(all(clean).contains("ended with a warning"));
	}

	@Test
	void switchToBalancedOnPercolatedCollections() throws Exception {
		// The percolate-collect element is spliced in after the scavenge gc-op. Without it, the
		// word "balanced" must appear nowhere in the output.
		Variant percolated = analyse(j926("gencon", scavenge(0, "<percolate-collect id=\"99\" />")));
		assertTrue(comments(percolated).contains("percolated to global collections"));
		assertTrue(comments(percolated).contains("-Xgcpolicy:balanced"));

		Variant plain = analyse(j926("gencon", scavenge(0, "")));
		assertFalse(all(plain).contains("balanced"));
	}

	@Test
	void sovereignActionCodes() throws Exception {
		// ACTION is a placeholder that the replace calls below swap for an extra
		// allocation-failure action line, or for nothing.
		String log = "<AF[1]: Allocation Failure. need 32 bytes, 1000 ms since last AF>\n"
				+ "<AF[1]: managing allocation failure, action=1 (1000/4000000) (0/0)>\n"
				+ "  <GC(1): GC cycle started Tue Mar 19 08:24:34 2002\n"
				+ "  <GC(1): freed 2000000 bytes, 50% free (2000000/4000000), in 10 ms>\n"
				+ "  <GC(1): mark: 8 ms, sweep: 2 ms, compact: 0 ms>\nACTION<AF[1]: completed in 11 ms>\n";
		Variant low = analyse(new SovereignVGCParser(), log.replace("ACTION", "<AF[1]: managing allocation failure, action=6 (2000000/4000000)>\n"));
		assertTrue(problems(low).contains("ran low on heap 1 times"));

		Variant fine = analyse(new SovereignVGCParser(), log.replace("ACTION", ""));
		assertFalse(all(fine).contains("ran low on heap"));
		// The control log reports compact: 0 ms, so no compaction text is expected either.
		assertFalse(all(fine).contains("compacted the heap"));
	}

	@Test
	void nodeMarkSweepPauses() throws Exception {
		// A scavenge of 1.5 ms at 100 ms. The first log adds a 12.5 ms mark-sweep at 200 ms; the
		// second repeats the scavenge at 300 ms, so it has no mark-sweep pause key at all.
		String scavenge = "[1234:0x2a8c]      100 ms: Scavenge 10.2 (15.0) -> 8.1 (15.0) MB, 1.5 / 0.0 ms [allocation failure].\n";
		Variant markSweep = analyse(new V8Parser(), scavenge
				+ "[1234:0x2a8c]      200 ms: Mark-sweep 10.2 (15.0) -> 8.1 (15.0) MB, 12.5 / 0.0 ms [allocation failure].\n");
		assertEquals(12.5, summary(markSweep).get("Mark-sweep collections - Longest pause (ms)"));
		assertFalse(comments(markSweep).contains("-mx"));

		Variant scavenges = analyse(new V8Parser(), scavenge + scavenge.replace("100 ms", "300 ms"));
		assertFalse(summary(scavenges).containsKey("Mark-sweep collections - Longest pause (ms)"));
	}

	@Test
	void nativeMemoryLeaksAndExhaustion() throws Exception {
		// The third column rises from 50000 to 85000, a rise of (85000 − 50000) / 50000 = 70%, and
		// 85000 is 85% of the second column's 100000. The steady log keeps every sample at 50000.
		Variant growing = analyse(new PsNativeParser(), "ps interval = 60\n 1234 100000 50000\n 1234 100000 50000\n 1234 100000 60000\n 1234 100000 85000\n");
		assertTrue(nativeText(growing).contains("grew by 70%"));
		assertTrue(nativeText(growing).contains("85% of the reserved address space"));

		Variant steady = analyse(new PsNativeParser(), "ps interval = 60\n 1234 100000 50000\n 1234 100000 50000\n 1234 100000 50000\n 1234 100000 50000\n");
		assertTrue(nativeText(steady).contains("did not grow"));
		assertFalse(nativeText(steady).contains("address space"));
	}

	@Test
	void oracleFullAndYoungPauses() throws Exception {
		// The young pause of 0.0100000 secs and the full pause of 0.2000000 secs are expected in
		// the summary as 10.0 ms and 200.0 ms.
		Variant hotSpot = analyse(new SunVGCParser(), "1.000: [GC [PSYoungGen: 1000K->500K(2000K)] 1000K->500K(5000K), 0.0100000 secs]\n"
				+ "2.000: [Full GC [PSYoungGen: 500K->0K(2000K)] [PSOldGen: 1500K->1000K(3000K)] 2000K->1000K(5000K), 0.2000000 secs]\n");
		assertEquals(200.0, summary(hotSpot).get("Full collections - Longest pause (ms)"));
		assertEquals(10.0, summary(hotSpot).get("Young collections - Longest pause (ms)"));

		// A J9 log must not produce the HotSpot full-collection key.
		Variant j9 = analyse(j926("optthruput", global(0, "af", 10, 64, 2000000, 3000000)));
		assertFalse(summary(j9).containsKey("Full collections - Longest pause (ms)"));
	}

	@Test
	void realtimeQuantumPauses() throws Exception {
		// A single heartbeat op whose quanta report a maximum of 3.0 ms, which becomes the longest
		// quantum pause. It is analysed with post-processing off because the log carries no heap
		// data.
		String quanta = "<gc-op id=\"2\" type=\"heartbeat\" contextid=\"1\" timestamp=\"" + time(1000) + "\">\n"
				+ "<quanta quantumCount=\"5\" quantumType=\"heartbeat\" minTimeMs=\"0.5\" meanTimeMs=\"2.0\" maxTimeMs=\"3.0\" />\n</gc-op>\n";
		Variant realtime = analyse(new J926VGCParser(), j926("metronome", quanta), false);
		assertEquals(3.0, realtime.getStructuredData("quantum.pause.summary").getContents().get("Longest quantum pause (ms)"));
		assertEquals(1, summary(realtime).get("Number of heartbeats"));

		Variant stopTheWorld = analyse(j926("optthruput", global(0, "af", 10, 64, 2000000, 3000000)));
		// A stop-the-world log has no quantum summary, so getStructuredData returns null for that
		// name.
		assertEquals(null, stopTheWorld.getStructuredData("quantum.pause.summary"));
	}

	// ---- running the program's chain

	private static Variant analyse(String log) throws Exception {
		// J9 XML logs are the default input.
		return analyse(new J926VGCParser(), log);
	}

	private static Variant analyse(Parser parser, String log) throws Exception {
		// Post-processing is on unless a test opts out.
		return analyse(parser, log, true);
	}

	/** The post-processors are left out for a log without heap data, which they cannot take. */
	private static Variant analyse(Parser parser, String log, boolean postprocess) throws Exception {
		// Each call starts from a fresh data set and output properties, so no results carry over
		// between tests.
		DataSetImpl dataSet = new DataSetImpl("test", new UID());
		OutputPropertiesImpl properties = new OutputPropertiesImpl(dataSet);
		// The phases are switched in the same order the program uses: parsing, then
		// post-processing, then recommendations.
		dataSet.switchToParsing();
		dataSet.addSourceData(parser.parse(new TextSourceImpl("test.log", log), properties));
		dataSet.switchToPostprocessing();
		for (PostProcessor postProcessor : PostProcessorRegistry.getInstance().instantiatePostprocessors()) {
			// Post-processors are still instantiated when postprocess is false; only their calls
			// are skipped.
			if (postProcessor != null && postprocess) {
				postProcessor.postprocess(dataSet, properties);
			}
		}
		// The data set was given one source, so the first variant holds its results.
		Variant variant = dataSet.getVariants()[0];
		for (Recommendation recommendation : RecommendationsRegistry.getInstance().instantiateRecommendations()) {
			// Each recommendation writes into the variant itself, which is why the variant is
			// returned rather than a separate result.
			recommendation.recommend(variant);
		}
		return variant;
	}

	private static UnstructuredData tuning(Variant variant) {
		// The helpers below check this for null and yield an empty string when no tuning text was
		// written.
		return variant.getUnstructuredData("tuning.recommendation");
	}

	private static Map<?, ?> summary(Variant variant) {
		StructuredData summary = variant.getStructuredData("summary");
		// An absent summary becomes an empty map, so get returns null and containsKey returns
		// false instead of throwing.
		return summary == null ? Collections.emptyMap() : summary.getContents();
	}

	private static String nativeText(Variant variant) {
		UnstructuredData text = variant.getUnstructuredData("native.tuning.recommendation");
		// Unlike the tuning helpers, this one does not check for null. The three groups are joined
		// without a separator between them, which is enough for contains checks.
		return String.join("\n", text.getProblems()) + String.join("\n", text.getWarnings()) + String.join("\n", text.getGoodThings());
	}

	private static String problems(Variant variant) {
		return tuning(variant) == null ? "" : String.join("\n", tuning(variant).getProblems());
	}

	private static String warnings(Variant variant) {
		return tuning(variant) == null ? "" : String.join("\n", tuning(variant).getWarnings());
	}

	private static String comments(Variant variant) {
		return tuning(variant) == null ? "" : String.join("\n", tuning(variant).getComments());
	}

	private static String all(Variant variant) {
		// Problems, warnings, comments and good things are all combined, so a negative assertion
		// fails if the phrase appears in any of them.
		return tuning(variant) == null ? ""
				: problems(variant) + warnings(variant) + comments(variant) + String.join("\n", tuning(variant).getGoodThings());
	}

	// ---- J9 verbose GC logs (J926 format)

	private static String j926(String policy, String collections) {
		// The header carries a fixed timestamp and the gcPolicy attribute. The collection
		// fragments sit just before the closing tag.
		return "<?xml version=\"1.0\" ?>\n<verbosegc xmlns=\"http://www.ibm.com/j9/verbosegc\" version=\"R26_Java6_GA_20101026_AA\">\n"
				+ "<initialized id=\"1\" timestamp=\"2024-01-01T10:00:00.000\">\n"
				+ "<attribute name=\"gcPolicy\" value=\"-Xgcpolicy:" + policy + "\" />\n"
				+ "<system><attribute name=\"architecture\" value=\"amd64\" /></system>\n</initialized>\n"
				+ collections + "</verbosegc>\n";
	}

	private static String time(long ms) {
		// The minute is 1 + ms / 60000, and the seconds are padded to six characters with three
		// decimals. For example, time(1000) gives "2024-01-01T10:01:01.000" and time(6010) gives
		// "2024-01-01T10:01:06.010".
		return String.format("2024-01-01T10:%02d:%06.3f", 1 + ms / 60000, (ms % 60000) / 1000.0);
	}

	/** A flat heap collection of 3 MB; free after it as given. */
	private static String global(long at, String reason, int pauseMs, int requested, int freeAfter, int total) {
		// The sys path has no byte request. The af path records the request at the start and adds
		// allocation-satisfied before af-end.
		String start = "sys".equals(reason) ? "<sys-start id=\"1\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				: "<af-start id=\"1\" totalBytesRequested=\"" + requested + "\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n";
		String end = "sys".equals(reason) ? "<sys-end id=\"9\" timestamp=\"" + time(at + pauseMs) + "\" />\n"
				: "<allocation-satisfied id=\"9\" threadId=\"0\" bytesRequested=\"" + requested + "\" />\n<af-end id=\"9\" timestamp=\""
						+ time(at + pauseMs) + "\" />\n";
		// Every element id is fixed, so repeated fragments reuse the same ids. Before the
		// collection, tenure shows 100,000 free of total; afterwards it shows freeAfter. The pause
		// is written as timems, as durationms and as the offset of every end timestamp.
		return "<exclusive-start id=\"1\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n" + start
				+ "<cycle-start id=\"2\" type=\"global\" contextid=\"0\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<gc-start id=\"3\" type=\"global\" contextid=\"2\" timestamp=\"" + time(at) + "\">\n"
				+ memInfo("<mem type=\"tenure\" free=\"100000\" total=\"" + total + "\" percent=\"3\" />")
				+ "</gc-start>\n<gc-op id=\"4\" type=\"mark\" timems=\"" + pauseMs + "\" contextid=\"2\" timestamp=\"" + time(at + pauseMs) + "\" />\n"
				+ "<gc-end id=\"5\" type=\"global\" contextid=\"2\" durationms=\"" + pauseMs + "\" usertimems=\"1\" systemtimems=\"1\" timestamp=\""
				+ time(at + pauseMs) + "\" activeThreads=\"4\">\n"
				+ memInfo("<mem type=\"tenure\" free=\"" + freeAfter + "\" total=\"" + total + "\" percent=\"50\" />")
				+ "</gc-end>\n<cycle-end id=\"6\" type=\"global\" contextid=\"2\" timestamp=\"" + time(at + pauseMs) + "\" />\n" + end
				+ "<exclusive-end id=\"10\" timestamp=\"" + time(at + pauseMs) + "\" durationms=\"" + pauseMs + "\" />\n";
	}

	/** A gencon nursery collection with a 1 MB nursery and a 3 MB tenured area. */
	private static String scavenge(long at, String extra) {
		// The %d is the nursery's free bytes: 0 before the scavenge and 900,000 after. Tenure
		// stays at 2,000,000 free of 3,000,000 on both sides, and extra goes after the gc-op,
		// before gc-end.
		String heap = "<mem type=\"nursery\" free=\"%d\" total=\"1000000\" percent=\"0\" />\n<mem type=\"tenure\" free=\"2000000\" total=\"3000000\" percent=\"66\" />";
		return "<exclusive-start id=\"1\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<af-start id=\"1\" totalBytesRequested=\"64\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<cycle-start id=\"2\" type=\"scavenge\" contextid=\"0\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<gc-start id=\"3\" type=\"scavenge\" contextid=\"2\" timestamp=\"" + time(at) + "\">\n" + memInfo(String.format(heap, 0))
				+ "</gc-start>\n<gc-op id=\"4\" type=\"scavenge\" timems=\"5\" contextid=\"2\" timestamp=\"" + time(at + 5) + "\">\n"
				+ "<scavenger-info tenureage=\"10\" tenuremask=\"fffe\" tiltratio=\"50\" />\n"
				+ "<memory-copied type=\"nursery\" objects=\"10\" bytes=\"1000\" />\n</gc-op>\n" + extra
				+ "<gc-end id=\"5\" type=\"scavenge\" contextid=\"2\" durationms=\"5\" usertimems=\"1\" systemtimems=\"1\" timestamp=\""
				+ time(at + 5) + "\" activeThreads=\"4\">\n" + memInfo(String.format(heap, 900000))
				+ "</gc-end>\n<cycle-end id=\"6\" type=\"scavenge\" contextid=\"2\" timestamp=\"" + time(at + 5) + "\" />\n"
				+ "<allocation-satisfied id=\"9\" threadId=\"0\" bytesRequested=\"64\" />\n<af-end id=\"9\" timestamp=\"" + time(at + 5) + "\" />\n"
				+ "<exclusive-end id=\"10\" timestamp=\"" + time(at + 5) + "\" durationms=\"5\" />\n";
	}

	/** A balanced partial collection, with or without a warning. */
	private static String partial(long at, boolean warning) {
		// The partial collection is triggered by allocation taxation. Eden goes from 0 to
		// 1,000,000 free around a 20 ms copy-forward op, and the warning, if present, sits just
		// before gc-end.
		return "<exclusive-start id=\"1\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<allocation-taxation id=\"2\" taxation-threshold=\"1000000\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<cycle-start id=\"3\" type=\"partial gc\" contextid=\"0\" timestamp=\"" + time(at) + "\" intervalms=\"1000\" />\n"
				+ "<gc-start id=\"4\" type=\"partial gc\" contextid=\"3\" timestamp=\"" + time(at) + "\">\n"
				+ memInfo("<mem type=\"eden\" free=\"0\" total=\"1000000\" percent=\"0\" />") + "</gc-start>\n"
				+ "<gc-op id=\"5\" type=\"copy forward\" timems=\"20\" contextid=\"3\" timestamp=\"" + time(at + 20) + "\" />\n"
				+ (warning ? "<warning details=\"Mark invoked: copy forward was unable to complete\" />\n" : "")
				+ "<gc-end id=\"6\" type=\"partial gc\" contextid=\"3\" durationms=\"20\" usertimems=\"1\" systemtimems=\"1\" timestamp=\""
				+ time(at + 20) + "\" activeThreads=\"4\">\n" + memInfo("<mem type=\"eden\" free=\"1000000\" total=\"1000000\" percent=\"100\" />")
				+ "</gc-end>\n<cycle-end id=\"7\" type=\"partial gc\" contextid=\"3\" timestamp=\"" + time(at + 20) + "\" />\n"
				+ "<exclusive-end id=\"8\" timestamp=\"" + time(at + 20) + "\" durationms=\"20\" />\n";
	}

	private static String memInfo(String mems) {
		// The enclosing mem-info always reports 1,000,000 free of 3,000,000, whatever the inner
		// mem elements say.
		return "<mem-info id=\"7\" free=\"1000000\" total=\"3000000\" percent=\"33\">\n" + mems + "\n</mem-info>\n";
	}
}
