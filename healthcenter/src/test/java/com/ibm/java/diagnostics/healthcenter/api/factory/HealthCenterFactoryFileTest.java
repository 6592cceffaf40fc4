package com.ibm.java.diagnostics.healthcenter.api.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.NotificationBroadcaster;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.threads.ThreadDataProvider;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassLoadData;
import com.ibm.java.diagnostics.healthcenter.api.gc.GCData;
import com.ibm.java.diagnostics.healthcenter.api.io.FileData;
import com.ibm.java.diagnostics.healthcenter.api.locking.MonitorData;
import com.ibm.java.diagnostics.healthcenter.api.methodtrace.MethodTraceEvent;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfileData;
import com.ibm.java.diagnostics.healthcenter.api.profiling.MethodProfilingNode;
import com.ibm.java.diagnostics.healthcenter.gc.postprocessor.analysis.SummarisingPostProcessorLabels;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataSeedingJob;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCEventHandler;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalEvent;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.GCInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ObjectAllocationInternalObject;
import com.ibm.java.diagnostics.healthcenter.jit.JITLabels;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

/**
 * Loads a saved recording (.hcd: a zip of the agent's data files) through the API as a caller does,
 * saves it again and loads the copy.
 */
class HealthCenterFactoryFileTest {

	// A minute ago on a whole second: the thread report is stamped now, and an agent's recording spans minutes, not years.
	static final long T0 = (System.currentTimeMillis() - 60000) / 1000 * 1000;

	static File writeRecording(File file) throws IOException {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			entry(zip, "environment", "#EnvironmentSource\n"
					+ "system.java.specification.version=17\n"
					+ "system.java.vendor=Test Vendor\n"
					+ "system.os.name=Linux\n"
					+ "number.of.processors=8\n");
			entry(zip, "cpu", "startCPU@#" + T0 + "@#0.25@#0.5\n"
					+ "startCPU@#" + (T0 + 1000) + "@#0.75@#0.5\n");
			entry(zip, "memory", "MemorySource," + T0 + ",physicalmemory=1000,privatememory=2000,freephysicalmemory=4000\n"
					+ "MemorySource," + (T0 + 1000) + ",physicalmemory=3000,privatememory=2000,freephysicalmemory=4000\n");
			entry(zip, "events", "http,{\"time\":" + T0 + ",\"method\":\"GET\",\"url\":\"/index\",\"duration\":12}\n"
					+ "mongo,{\"time\":" + T0 + ",\"query\":\"find\",\"duration\":13}\n"
					+ "mysql,{\"time\":" + T0 + ",\"query\":\"select\",\"duration\":14}\n"
					+ "mqlight,{\"time\":" + T0 + ",\"clientid\":\"c1\",\"data\":\"d\",\"method\":\"send\",\"topic\":\"t\",\"qos\":\"0\",\"duration\":15}\n");
			// The thread report as the agent writes it.
			entry(zip, "threads", ThreadDataProvider.getJMXData());
			entry(zip, "trace", trace());
			entry(zip, "locking", "reportTime," + T0 + ",IntervalTime,1000,javaMonitor,25,40,30,10,10,0,0,50,7,AppLock,reportcomplete,");
			entry(zip, "classhistogram", "classhistogramreport,1," + T0 + "\n"
					+ "heapused,6144\n"
					+ "@@chd@@,java/lang/String,4096,128\n"
					+ "@@chd@@,[B,2048,64\n");
		}
		return file;
	}

	/**
	 * JVM trace in the trace formatter stand-in's form: a header (start at T0, 1000 ticks per ms),
	 * a buffer of a thread that opens and closes a file, loads two classes, runs a traced method and has it compiled, sends on a socket and runs a global collection of 5 ms, and a buffer of a
	 * thread sampled twice in work() called from main().
	 */
	static byte[] trace() throws IOException {
		int size = 1024;
		return trace(size, buffer(size, 7,
				point("IO", 103, 1000, "/tmp/data.txt"),
				point("IO", 105, 2000, 42L),
				point("IO", 100, 9000, 42L),
				point("j9shr", 51, 3000, "java/lang/Thread"),
				point("j9bcu", 1, 4000, 0, "com/example/App"),
				point("mt", 0, 5000, "com/example/App", "work", "()V"),
				point("mt", 6, 7000, "com/example/App", "work", "()V"),
				point("j9mm", 52, 12000, 0L, 0L, 0L, 0L, 1L, 0L),
				point("j9mm", 53, 17000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L),
				point("IO", 2, 10000, 5L),
				point("IO", 120, 11000, 5L, 0L, 300L),
				point("j9jit", 18, 8000, "", "warm", "com/example/App.work()V", 4096L, 4196L, 0L, 0L, 0L, 0L, 2500L)),
				buffer(size, 8,
				point("j9vm", 333, 1000, "com/example/App", "work", "()V", 1L),
				point("j9vm", 333, 1000, "com/example/App", "main", "([Ljava/lang/String;)V", 2L),
				point("omrti", 8, 2000, 1L),
				point("omrti", 9, 2000, 2L),
				point("omrti", 8, 3000, 1L),
				point("omrti", 9, 3000, 2L),
				point("j9vm", 1, 4000)));
	}

	/** The trace header (start at T0, 1000 ticks per ms) followed by the given buffers. */
	static byte[] trace(int size, byte[]... buffers) throws IOException {
		String vmVersion = "JRE 1.8.0 IBM J9 2.9";
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(trace);
		out.writeInt(0x55545448);
		out.writeInt(24 + 24 + 2 + vmVersion.length());
		out.writeInt(0);
		out.writeInt(0);
		out.writeInt(size);
		out.writeInt(0x12345678);
		out.writeLong(0);
		out.writeLong(T0);
		out.writeLong(1000);
		out.writeUTF(vmVersion);
		for (byte[] buffer : buffers) {
			trace.write(buffer);
		}
		return trace.toByteArray();
	}

	static byte[] buffer(int size, long thread, byte[]... points) throws IOException {
		return buffer(size, thread, 0, points);
	}

	/** A buffer with the given sequence number: a gap after the thread's previous one is lost trace. */
	static byte[] buffer(int size, long thread, int sequence, byte[]... points) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		out.writeLong(thread);
		out.writeInt(sequence);
		out.writeUTF("thread" + thread);
		out.writeInt(points.length);
		for (byte[] point : points) {
			out.write(point);
		}
		while (buffer.size() < size) {
			out.write(' ');
		}
		return buffer.toByteArray();
	}

	static byte[] point(String component, int id, long ticks, Object... parameters) throws IOException {
		ByteArrayOutputStream point = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(point);
		out.writeUTF(component);
		out.writeInt(id);
		out.writeLong(ticks);
		out.writeInt(parameters.length);
		for (Object parameter : parameters) {
			if (parameter instanceof String) {
				out.writeByte('S');
				out.writeUTF((String) parameter);
			} else if (parameter instanceof Long) {
				out.writeByte('J');
				out.writeLong((Long) parameter);
			} else {
				out.writeByte('I');
				out.writeInt((Integer) parameter);
			}
		}
		return point.toByteArray();
	}

	static void entry(ZipOutputStream zip, String name, String text) throws IOException {
		entry(zip, name, text.getBytes(StandardCharsets.UTF_8));
	}

	static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/** Writes a recording of one entry into dir and connects to it. */
	static HealthCenter connect(Path dir, String fileName, String entryName, byte[] data) throws Exception {
		File file = dir.resolve(fileName).toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			entry(zip, entryName, data);
		}
		return HealthCenterFactory.connect(file);
	}

	static HealthCenter connect(Path dir, String fileName, String entryName, String text) throws Exception {
		return connect(dir, fileName, entryName, text.getBytes(StandardCharsets.UTF_8));
	}

	static void assertRecordingData(HealthCenter hc) {
		assertEquals(new Date(T0), hc.getEarliestMonitoredDataTime());
		// The latest data is the thread report, written now.
		assertTrue(hc.getLatestMonitoredDataTime().getTime() > T0 + 1000);

		assertEquals("17", hc.getEnvironmentData().getJavaVersion());
		assertEquals("Linux", hc.getEnvironmentData().getOperatingSystemName());
		assertEquals(8, hc.getEnvironmentData().getProcessorCount());

		assertEquals(2, hc.getCpuData().getProcessUse().length);
		assertEquals(75.0, hc.getCpuData().getMaxProcessUse(), 0.001);
		assertEquals(50.0, hc.getCpuData().getMeanProcessUse(), 0.001);

		GCData gc = hc.getGCData();
		assertEquals(1, gc.getGCPauseTimeData().length);
		assertEquals(1000000, gc.getMaxHeapSize());
		assertEquals(400000, gc.getMaxUsedHeap());
		assertEquals(5.0, gc.getMeanPauseTime(), 0.001);

		assertEquals(3000, hc.getNativeMemoryData().getMaxProcessPhysicalMemory());
		assertEquals(2, hc.getNativeMemoryData().getProcessPhysical().length);

		assertTrue(Arrays.stream(hc.getThreadsData().getThreads()).anyMatch(t -> "main".equals(t.getName())));
		// Export Threads reads the thread list under this name.
		assertTrue(MarshallerImpl.getMarshaller().getData(null).getTopLevelData(JVMLabels.THREADS).getTopLevelData("Thread list") != null);

		Data events = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(JVMLabels.EVENTS);
		String[] kinds = { "http", "mongo", "mysql", "mqlight" };
		for (int i = 0; i < kinds.length; i++) {
			assertEquals(12.0 + i, ((TwoDimensionalData) events.getData(kinds[i])).getDataPoints()[0].getY(), 0.001);
		}

		FileData[] opened = hc.getIOData().getFileOpenEvents();
		assertEquals("/tmp/data.txt", opened[0].getFileName());
		assertEquals(T0 + 2, opened[0].getTime());
		assertEquals(T0 + 9, hc.getIOData().getFileCloseEvents()[0].getTime());

		ClassLoadData[] loaded = hc.getClassesData().getClassesLoaded();
		assertEquals(2, loaded.length);
		assertTrue(loaded[0].isSharedCache());
		assertEquals("com/example/App", loaded[1].getClassName());

		MonitorData[] monitors = hc.getLockingData().getInflatedJavaMonitors();
		assertEquals("AppLock", monitors[0].getMonitorName());
		assertEquals(40, monitors[0].getGetCount());

		MethodTraceEvent traced = hc.getMethodTraceData().getMethodTraceEvents()[0];
		assertEquals("com.example.App.work()", traced.getName());
		assertEquals(T0 + 5, traced.getStartTime());
		assertEquals(T0 + 7, traced.getEndTime());

		Data compiled = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(JVMLabels.JIT).getData(JITLabels.COMPILE_END);
		assertEquals(2.5, ((TwoDimensionalData) compiled).getDataPoints()[0].getY(), 0.001);
		// Time axes show clock time by default (the clock time converter's units).
		assertEquals(UnitLabels.TIME, ((TwoDimensionalData) compiled).getXAxis().getUnits());

		Data sent = MarshallerImpl.getMarshaller().getData(null).getTopLevelData(JVMLabels.NETWORK).getData("5")
				.getData(NetworkLabels.SOCKET_SEND);
		assertEquals(300.0, ((TwoDimensionalData) sent).getDataPoints()[0].getRawY(), 0.001);

		assertTrue(Arrays.asList(hc.getCpuData().getAllRecommendations()).contains("Mean process CPU use 50.0%, maximum 75.0%"));

		MethodProfileData work = Arrays.stream(hc.getProfilingData().getProfilingEvents())
				.filter(m -> m.getMethodName().contains("work")).findFirst().get();
		assertEquals(2, work.getMethodSampleCount());

		long instances = 0;
		for (ClassHistogramData entry : hc.getClassesData().getClassHistogram()) {
			instances += entry.getClassCount();
		}
		assertEquals(192, instances);
	}

	@Test
	void nodeGCDataOfHeapsOverTwoGigabytesIsRead(@TempDir Path dir) throws Exception {
		HealthCenter hc = connect(dir, "node.hcd", "gc", "NodeGCData," + T0 + ",M,3000000000,2500000000,5\n"
				+ "NodeGCData," + (T0 + 1000) + ",S,3000000000,1000000000,2\n");
		try {
			assertEquals(2, hc.getGCData().getGCPauseTimeData().length);
			assertEquals(3000000000L, hc.getGCData().getMaxHeapSize());
			assertEquals(2500000000L, hc.getGCData().getMaxUsedHeap());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void deadlockIsReported(@TempDir Path dir) throws Exception {
		Object a = new Object(), b = new Object();
		CountDownLatch held = new CountDownLatch(2);
		for (Object[] locks : new Object[][] { { a, b }, { b, a } }) {
			Thread t = new Thread(() -> {
				synchronized (locks[0]) {
					held.countDown();
					try { held.await(); } catch (InterruptedException e) { return; }
					synchronized (locks[1]) { }
				}
			});
			t.setDaemon(true);
			t.start();
		}
		while (ManagementFactory.getThreadMXBean().findDeadlockedThreads() == null) Thread.sleep(50);
		HealthCenter hc = connect(dir, "deadlock.hcd", "threads", ThreadDataProvider.getJMXData());
		try {
			assertTrue(hc.getThreadsData().deadlockDetected());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void recursiveMethodTraceTimesEachCall(@TempDir Path dir) throws Exception {
		HealthCenter hc = connect(dir, "recursion.hcd", "trace", trace(1024, buffer(1024, 7,
				point("mt", 0, 1000, "com/example/App", "fib", "(I)I"),
				point("mt", 0, 2000, "com/example/App", "fib", "(I)I"),
				point("mt", 6, 3000, "com/example/App", "fib", "(I)I"),
				point("mt", 6, 5000, "com/example/App", "fib", "(I)I"))));
		try {
			MethodTraceEvent[] calls = hc.getMethodTraceData().getMethodTraceEvents();
			assertEquals(2, calls.length);
			// The inner call ends first; the outer one spans it.
			assertEquals(T0 + 2, calls[0].getStartTime());
			assertEquals(T0 + 3, calls[0].getEndTime());
			assertEquals(T0 + 1, calls[1].getStartTime());
			assertEquals(T0 + 5, calls[1].getEndTime());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void traceAfterEmptyBuffersIsRead(@TempDir Path dir) throws Exception {
		// Empty buffers (all zeros) fill more than the first slice, so one of them ends it.
		byte[][] buffers = new byte[31][];
		for (int i = 0; i < 30; i++) {
			buffers[i] = new byte[1024];
		}
		buffers[30] = buffer(1024, 7,
				point("mt", 0, 5000, "com/example/App", "work", "()V"),
				point("mt", 6, 7000, "com/example/App", "work", "()V"));
		HealthCenter hc = connect(dir, "empty.hcd", "trace", trace(1024, buffers));
		try {
			MethodTraceEvent[] calls = hc.getMethodTraceData().getMethodTraceEvents();
			assertEquals(1, calls.length);
			assertEquals(T0 + 5, calls[0].getStartTime());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void callerWeightsCountOnlyTheMethodsSamples(@TempDir Path dir) throws Exception {
		// work() sampled from alpha(), from alpha() called by gamma() and from beta(); other()
		// sampled once from alpha() called by gamma().
		HealthCenter hc = connect(dir, "callers.hcd", "trace", trace(1024, buffer(1024, 8,
				point("j9vm", 333, 1000, "com/example/App", "work", "()V", 1L),
				point("j9vm", 333, 1000, "com/example/App", "alpha", "()V", 2L),
				point("j9vm", 333, 1000, "com/example/App", "beta", "()V", 3L),
				point("j9vm", 333, 1000, "com/example/App", "gamma", "()V", 4L),
				point("j9vm", 333, 1000, "com/example/App", "other", "()V", 5L),
				point("omrti", 8, 2000, 1L), point("omrti", 9, 2000, 2L),
				point("omrti", 8, 3000, 1L), point("omrti", 9, 3000, 2L), point("omrti", 9, 3000, 4L),
				point("omrti", 8, 4000, 5L), point("omrti", 9, 4000, 2L), point("omrti", 9, 4000, 4L),
				point("omrti", 8, 5000, 1L), point("omrti", 9, 5000, 3L),
				point("j9vm", 1, 6000))));
		try {
			MethodProfileData work = Arrays.stream(hc.getProfilingData().getProfilingEvents())
					.filter(m -> m.getMethodName().contains("work")).findFirst().get();
			MethodProfilingNode alpha = Arrays.stream(work.getCallingMethods())
					.filter(m -> m.getMethodName().contains("alpha")).findFirst().get();
			// Two of work's three samples came through alpha.
			assertEquals(200.0 / 3, alpha.getWeight(), 0.001);
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void savedRecordingLoadsAndSavesAgain(@TempDir Path dir) throws Exception {
		HealthCenter hc = HealthCenterFactory.connect(writeRecording(dir.resolve("run.hcd").toFile()));
		try {
			// The seeding pass that DataSeedingThread queues, here after the data is in: a minute's span keeps its times.
			Marshaller marshaller = MarshallerImpl.getMarshaller();
			new DataSeedingJob((DataBuilder) marshaller.getData(null), marshaller.getOutputProperties(null)).run();
			assertRecordingData(hc);
			hc.saveData(dir.resolve("copy.hcd").toFile());
		} finally {
			hc.endMonitoring();
		}
		// The copy is named copy_<minute>_<index>.hcd.
		File[] copies = dir.toFile().listFiles((d, name) -> name.startsWith("copy_") && name.endsWith(".hcd"));
		assertEquals(1, copies.length);
		HealthCenter copy = HealthCenterFactory.connect(copies[0]);
		try {
			assertRecordingData(copy);
			// Reset drops everything up to the latest point.
			copy.resetData();
			long deadline = System.currentTimeMillis() + 20000;
			while (copy.getCpuData().getProcessUse().length > 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			assertEquals(0, copy.getCpuData().getProcessUse().length);
		} finally {
			copy.endMonitoring();
		}
	}

	@Test
	void globalCollectionIntervalIsTheMeanGapBetweenCollections(@TempDir Path dir) throws Exception {
		// Three global collections, the first at the start of the data, ending 20 ms apart.
		byte[][] points = new byte[6][];
		for (int i = 0; i < 3; i++) {
			long start = 10000 + i * 20000;
			points[2 * i] = point("j9mm", 52, start, 0L, 0L, 0L, 0L, i + 1L, 0L);
			points[2 * i + 1] = point("j9mm", 53, start + 5000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L);
		}
		HealthCenter hc = connect(dir, "globals.hcd", "trace", trace(1024, buffer(1024, 7, points)));
		try {
			assertEquals(3, hc.getGCData().getGCCount());
			TableData summary = (TableData) MarshallerImpl.getMarshaller().getData(null)
					.getTopLevelData(JVMLabels.GARBAGE_COLLECTION).getData(SummarisingPostProcessorLabels.SUMMARY);
			assertEquals("20.0 ms", summary.get("Mean interval between collections").get(1));
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void globalCollectionFrom383To384IsRead(@TempDir Path dir) throws Exception {
		HealthCenter hc = connect(dir, "global383.hcd", "trace", trace(1024, buffer(1024, 7,
				point("j9mm", 383, 12000, 1L, 0L),
				point("j9mm", 384, 17000, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L))));
		try {
			assertEquals(1, hc.getGCData().getGCPauseTimeData().length);
			assertEquals(5.0, hc.getGCData().getMeanPauseTime(), 0.001);
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void collectionsAfterLostTraceAreRead(@TempDir Path dir) throws Exception {
		// The buffer lost between thread 7's two held the middle of its first collection.
		HealthCenter hc = connect(dir, "lost.hcd", "trace", trace(1024,
				buffer(1024, 7, 0, point("j9mm", 52, 10000, 0L, 0L, 0L, 0L, 1L, 0L)),
				buffer(1024, 7, 2,
						point("j9mm", 53, 15000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L),
						point("j9mm", 52, 30000, 0L, 0L, 0L, 0L, 2L, 0L),
						point("j9mm", 53, 35000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L),
						point("j9mm", 52, 50000, 0L, 0L, 0L, 0L, 3L, 0L),
						point("j9mm", 53, 55000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L))));
		try {
			assertEquals(2, hc.getGCData().getGCPauseTimeData().length);
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void globalCollectionEventCarriesItsPhaseTimes(@TempDir Path dir) throws Exception {
		// Mark 2 ms, sweep 1 ms and compact 3 ms inside a global collection.
		HealthCenter hc = connect(dir, "phases.hcd", "trace", trace(1024, buffer(1024, 7,
				point("j9mm", 52, 10000, 0L, 0L, 0L, 0L, 1L, 0L),
				point("j9mm", 54, 11000), point("j9mm", 55, 13000),
				point("j9mm", 56, 13000), point("j9mm", 57, 14000),
				point("j9mm", 58, 14000), point("j9mm", 59, 17000),
				point("j9mm", 53, 18000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L))));
		try {
			// The event waits in the handler's queue until its thread starts.
			BlockingQueue<GCInternalObject> events = new LinkedBlockingQueue<GCInternalObject>();
			GCEventHandler handler = MarshallerImpl.getMarshaller().getGCEventHandler();
			handler.addGCEventListener(new GCInternalEvent() {
				public void gcEvent(GCInternalObject gc) {
					events.add(gc);
				}
				public void objectAllocationEvent(ObjectAllocationInternalObject oa) {
				}
			});
			handler.start();
			GCInternalObject gc = events.poll(10, TimeUnit.SECONDS);
			assertEquals(2, gc.getMarkTime());
			assertEquals(1, gc.getSweepTime());
			assertEquals(3, gc.getCompactTime());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void balancedCollectionCountFallsBackToTheGlobalRow(@TempDir Path dir) throws Exception {
		// A partial collection makes the mode balanced, whose summary has no overall count row.
		HealthCenter hc = connect(dir, "balanced.hcd", "trace", trace(1024, buffer(1024, 7,
				point("j9mm", 345, 10000, 1L),
				point("j9mm", 346, 15000, 0L, 0L, 600000L, 1000000L),
				point("j9mm", 52, 30000, 0L, 0L, 0L, 0L, 2L, 0L),
				point("j9mm", 53, 35000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L))));
		try {
			assertEquals(1, hc.getGCData().getGlobalGCCount());
			assertEquals(1, hc.getGCData().getGCCount());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void missingCollectionNumbersAreReported(@TempDir Path dir) throws Exception {
		// Global collections 1, 2 and 4: one of the four numbers is missing.
		long[] numbers = { 1, 2, 4 };
		byte[][] points = new byte[6][];
		for (int i = 0; i < 3; i++) {
			long start = 10000 + i * 20000;
			points[2 * i] = point("j9mm", 52, start, 0L, 0L, 0L, 0L, numbers[i], 0L);
			points[2 * i + 1] = point("j9mm", 53, start + 5000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 600000L, 1000000L, 0L, 0L);
		}
		HealthCenter hc = connect(dir, "missing.hcd", "trace", trace(1024, buffer(1024, 7, points)));
		try {
			assertTrue(Arrays.asList(hc.getGCData().getAllRecommendations()).contains(
					"25% of the garbage collections are missing from the data; the results are still reliable."));
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void growingUsageInAHeapOfSteadySizeIsNotReportedAsAGrowingHeap(@TempDir Path dir) throws Exception {
		// 122 global collections 20 ms apart, 40 in each of the last two thirds: the used heap grows
		// by 5000 bytes a collection, from 100000, in a heap that stays 1000000 bytes.
		byte[][] points = new byte[244][];
		for (int i = 0; i < 122; i++) {
			long start = 10000 + i * 20000;
			points[2 * i] = point("j9mm", 52, start, 0L, 0L, 0L, 0L, i + 1L, 0L);
			points[2 * i + 1] = point("j9mm", 53, start + 5000, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 900000L - i * 5000L, 1000000L, 0L, 0L);
		}
		HealthCenter hc = connect(dir, "leak.hcd", "trace", trace(32768, buffer(32768, 7, points)));
		try {
			// The mean used heap of the last third is 49% above the middle third's.
			assertTrue(Arrays.asList(hc.getGCData().getAllRecommendations()).contains(
					"Heap usage grew by 49%. The number of collections stayed steady, so the application may be leaking memory. "
							+ "Use a heap dump to find which objects are growing."), Arrays.toString(hc.getGCData().getAllRecommendations()));
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void missingRecordingIsRefusedAndCorruptOneHoldsNoData(@TempDir Path dir) throws Exception {
		assertThrows(FileNotFoundException.class, () -> HealthCenterFactory.connect(dir.resolve("none.hcd").toFile()));

		File corrupt = dir.resolve("corrupt.hcd").toFile();
		try (FileOutputStream out = new FileOutputStream(corrupt)) {
			out.write("PK\u0003\u0004 cut short".getBytes(StandardCharsets.UTF_8));
		}
		HealthCenter hc = HealthCenterFactory.connect(corrupt);
		try {
			assertNull(hc.getEnvironmentData().getJavaVersion());
			assertNull(hc.getCpuData().getProcessUse());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void notifyingSendsNothingMoreWithoutNewData(@TempDir Path dir) throws Exception {
		HealthCenter hc = connect(dir, "cpu.hcd", "cpu", "startCPU@#" + T0 + "@#0.25@#0.5\n" + "startCPU@#" + (T0 + 1000) + "@#0.75@#0.5\n");
		try {
			AtomicInteger sent = new AtomicInteger();
			((NotificationBroadcaster) hc.getCpuData()).addNotificationListener((n, h) -> sent.incrementAndGet(), null, null);
			hc.getCpuData().startNotifying();
			// Three polls 2 s apart: the process and system series are notified once, not on every poll.
			Thread.sleep(5000);
			assertEquals(2, sent.get());
		} finally {
			hc.endMonitoring();
		}
	}

	@Test
	void notifyingLetsTheProgramEndAfterEndMonitoring(@TempDir Path dir) throws Exception {
		HealthCenter hc = HealthCenterFactory.connect(writeRecording(dir.resolve("run.hcd").toFile()));
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		try {
			hc.getGCData().startNotifying();
			hc.getProfilingData().startNotifying();
			hc.getNativeMemoryData().startNotifying();
			hc.getCpuData().startNotifying();
			hc.getClassesData().startNotifying();
			hc.getEnvironmentData().startNotifying();
			hc.getThreadsData().startNotifying();
			hc.getIOData().startNotifying();
			hc.getLockingData().startNotifying(0);
		} finally {
			hc.endMonitoring();
		}
		// A program ends when its last non-daemon thread does, so no notifier may be one.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			assertTrue(before.contains(t) || t.isDaemon(), t.getName());
		}
	}
}
