/*
 * Builds Health Center recordings of a realtime VM in a temporary directory, connects the factory
 * to each, and checks what the realtime analysis derives from synchronous and system collections.
 * Each recording is a zip with one trace entry: a header naming the VM version, then one buffer of
 * trace points made by helpers shared with HealthCenterFactoryFileTest. Tests read results through
 * static accessors, the marshaller's top-level realtime data or the view registry, not through the
 * returned HealthCenter. Once connected, every test ends monitoring in a finally block.
 */
package com.ibm.java.diagnostics.healthcenter.api.factory;

import static com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactoryFileTest.buffer;
import static com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactoryFileTest.entry;
import static com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactoryFileTest.point;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

/**
 * A recording of a realtime VM (trace V3: sync GC start 285, end 286) with a synchronous (id 3) and a
 * system (id 4) collection: the realtime views time each, and the realtime post-processor scores them.
 */
class HealthCenterFactoryRTTest {

	@Test
	void syncAndSystemCollectionsReachTheRealtimeViews(@TempDir Path dir) throws Exception {
		// Each collection is a start point (285) carrying its kind id and an end point (286). 6000
		// - 1000 = 5000 gives the 5 ms synchronous time, and 12000 - 10000 = 2000 gives the 2 ms
		// system time, at 1000 time units per ms as in syncCollections.
		File file = recording(dir,
				point("j9mm", 285, 1000, 3L),
				point("j9mm", 286, 6000),
				point("j9mm", 285, 10000, 4L),
				point("j9mm", 286, 12000));

		HealthCenter hc = HealthCenterFactory.connect(file);
		try {
			Data rt = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(RTLabels.RTOA_DATA_LABEL);
			assertEquals(5.0, ((TwoDimensionalData) rt.getData("Synchronous GC")).getDataPoints()[0].getY(), 0.001);
			assertEquals(2.0, ((TwoDimensionalData) rt.getData("System GC")).getDataPoints()[0].getY(), 0.001);
			String summary = ((StringData) rt.getData(RTLabels.RTOA_RECOMMENDATION_LABEL)).getValue();
			// The summary must be the very-good score label with either collection kind in place
			// of {0} and any text for {1}; the summary itself is the failure message.
			assertTrue(summary.matches(RTLabels.LABEL_SUMMARY_SCORE_VERY_GOOD.replace("{0}", "(System|Synchronous) GC").replace("{1}", ".*")), summary);
		} finally {
			// Ends monitoring even when an assertion fails.
			hc.endMonitoring();
		}
	}

	/** Four collections of 5 ms and one of 20 ms score exactly 80, the edge of the poor band. */
	@Test
	void aScoreOnABandEdgeStillGetsASummary(@TempDir Path dir) throws Exception {
		HealthCenter hc = HealthCenterFactory.connect(syncCollections(dir, 5, 5, 5, 5, 20));
		try {
			// Looks the view up by display name in the registry singleton; get() fails the test if
			// no such view exists.
			RTView view = RTViewRegistry.getInstance().getViewList().stream()
					.filter(v -> "Synchronous GC".equals(v.getDisplayName())).findFirst().get();
			assertEquals(80.0, view.getDeterminismScore(), 0.001);
			// A score of exactly 80 must still yield a summary, here with warning status.
			assertEquals(Status.WARNING, view.getSummary(null, false).getStatus());
		} finally {
			hc.endMonitoring();
		}
	}

	/** The shortest collection takes no time; the others still get buckets of their own. */
	@Test
	void aZeroDurationSpreadsTheHistogram(@TempDir Path dir) throws Exception {
		HealthCenter hc = HealthCenterFactory.connect(syncCollections(dir, 0, 1, 2, 3, 4));
		try {
			Data rt = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(RTLabels.RTOA_DATA_LABEL);
			DataPointBuilder[] bars = ((TwoDimensionalData) rt.getData("Synchronous GC Histogram Data")).getDataPoints();
			// Durations 0 to 4 ms must land in five non-empty bars, so the zero duration does not
			// merge the others into shared buckets.
			assertEquals(5, Arrays.stream(bars).filter(bar -> bar.getY() > 0).count());
		} finally {
			hc.endMonitoring();
		}
	}

	/** A realtime recording with one synchronous collection (start 285, end 286) of each duration, in ms. */
	private static File syncCollections(Path dir, int... durations) throws Exception {
		byte[][] points = new byte[durations.length * 2][];
		for (int i = 0; i < durations.length; i++) {
			// Collections start 100000 units apart, far more than the longest duration used here
			// (20 ms, 20000 units), so they never overlap. For i = 4 and 20 ms the points are
			// 500000 and 520000. Start and end fill adjacent even and odd slots, in time order.
			points[2 * i] = point("j9mm", 285, 100000 * (i + 1), 3L);
			points[2 * i + 1] = point("j9mm", 286, 100000 * (i + 1) + 1000 * durations[i]);
		}
		return recording(dir, points);
	}

	/** A realtime VM's recording whose JVM trace is one buffer of these points. */
	private static File recording(Path dir, byte[]... points) throws Exception {
		int size = 1024;
		String vmVersion = "JRE 1.6.0 IBM J9 real-time 2.6 Linux amd64-64 20120101";
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(trace);
		// The second int is the header's byte count: 24 for these six ints, 24 for the three longs
		// below, and 2 plus the string's length for writeUTF, whose ASCII text takes one byte per
		// char. The fifth int is the same size passed to buffer below.
		for (int header : new int[] { 0x55545448, 24 + 24 + 2 + vmVersion.length(), 0, 0, size, 0x12345678 }) {
			out.writeInt(header);
		}
		out.writeLong(0);
		out.writeLong(HealthCenterFactoryFileTest.T0);
		out.writeLong(1000);
		out.writeUTF(vmVersion);
		trace.write(buffer(size, 7, points));
		File file = dir.resolve("rt.hcd").toFile();
		// Closing the zip in try-with-resources finishes the archive before the file is returned
		// and opened.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			entry(zip, "trace", trace.toByteArray());
		}
		return file;
	}
}
