/*
 * Plants known objects in this JVM and writes a live HPROF dump of itself: 77 markers in a list,
 * alternating large and small byte arrays, an EJB lock table and two sleeping worker threads. Main
 * is then run on the dump in child JVMs through run(), which feeds console commands on standard
 * input and returns the exit code and the combined output. Other tests read the dump directly
 * through HeapReader, and two write small text dumps of their own into the temp folder. The static
 * fields keep the planted objects reachable so the live dump includes them.
 */
package com.ibm.ws.heapdump;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ejs.container.BeanId;
import com.ibm.ejs.container.ContainerTx;
import com.ibm.ejs.container.EJSDeployedSupport;
import com.ibm.ejs.container.lock.Lock;
import com.ibm.ejs.container.lock.LockManager;
import com.ibm.ejs.util.FastStack;
import com.sun.management.HotSpotDiagnosticMXBean;

/** The standalone analyser on a heap dump this JVM writes of itself. */
class MainTest {
    /**
     * Class whose instances the leak and console tests find by name.
     */
    static class Marker {
    }

    /**
     * Holds the 77 markers, which the console output must count through the list's backing array.
     */
    static final List<Marker> MARKERS = new ArrayList<>();
    /** A memory leak suspect: ten large arrays and ten small ones in turn. */
    static final Object[] SUSPECT = new Object[20];

    /** A pool thread whose thread-local array holds its stack of EJB calls. */
    static class Worker extends Thread {
        /**
         * One slot, holding the FastStack set in the constructor, which puts the EJB call in the
         * worker's field references.
         */
        final Object[] locals = new Object[1];

        Worker(EJSDeployedSupport call) {
            // Daemon, so the endlessly sleeping workers do not keep the JVM alive after the tests.
            setDaemon(true);
            FastStack stack = new FastStack();
            // The call sits in the stack's first slot, where the lock analysis reaches it from the
            // thread.
            stack.stack[0] = call;
            locals[0] = stack;
        }

        @Override
        public void run() {
            try {
                // Sleeps for good so the thread and its locals are alive when the dump is written.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
            }
        }
    }

    /** A bean locked by the transaction of one worker, with a call of another waiting for it, and a bean whose lock no one holds. */
    static final LockManager LOCKS = new LockManager();

    @TempDir
    static File dir;
    static File dump;

    @BeforeAll
    static void dump() throws Exception {
        for (int i = 0; i < 77; i++) MARKERS.add(new Marker());
        // Even indices get 400,000 bytes and odd ones 1000, ten of each in turn.
        for (int i = 0; i < 20; i++) SUSPECT[i] = new byte[i % 2 == 0 ? 400_000 : 1000];
        EJSDeployedSupport locking = new EJSDeployedSupport(new ContainerTx()), waiting = new EJSDeployedSupport(new ContainerTx());
        Lock lock = new Lock();
        // The holders map is keyed and valued by the locking call's transaction; waiters gets a
        // one-element array holding the waiting call's transaction.
        lock.holders.put(locking.currentTx, locking.currentTx);
        lock.waiters.add(new Object[] { waiting.currentTx });
        LOCKS.lockTable.put(new BeanId(), lock);
        LOCKS.lockTable.put(new BeanId(), new Lock()); // held by no transaction
        // Both workers are started before the dump, so each transaction can be traced to a live
        // Worker thread.
        new Worker(locking).start();
        new Worker(waiting).start();
        dump = new File(dir, "self.hprof");
        // live = true writes only reachable objects.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    }

    /** Runs Main in its own JVM (it calls System.exit); returns the exit code then the output. */
    static String[] run(String input, String... args) throws Exception {
        // The child uses this JVM's java.home and class path.
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        // Standard error is merged into the output the tests search.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input gives the console end-of-input after the given commands.
        p.getOutputStream().close();
        // Output is read in full before waitFor, so a full pipe cannot stall the child.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new String[] { Integer.toString(p.waitFor()), out };
    }

    @Test
    void defaultAnalysisSummarisesClassLoaders() throws Exception {
        String[] r = run("", dump.getPath());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Class loader summary"), r[1]);
        assertTrue(r[1].contains("jdk/internal/loader/ClassLoaders$AppClassLoader"), r[1]);
    }

    @Test
    void retainedSizesNestUnderTheirParents() throws Exception {
        Heap h = HeapReader.read(dump, HeapReader.getDefaultConfig(), null, 4);
        // For every object, the parent is either absent (negative) or has a total size no smaller
        // than the object's own.
        for (int i = 0, p; i < h.size(); i++)
            assertTrue((p = h.totalSizeParent(i)) < 0 || h.totalSize(p) >= h.totalSize(i), h.format(i));
    }

    @Test
    void textHprofWithABlankLineBeforeTheHeap() throws Exception {
        File txt = new File(dir, "blank.hprof.txt");
        // A text HPROF whose header is followed by a blank line before HEAP DUMP BEGIN.
        Files.writeString(txt.toPath(), "JAVA PROFILE 1.0.1, created Mon Jan  1 00:00:00 2024\n\n"
            + "HEAP DUMP BEGIN (2 objects, 32 bytes) Mon Jan  1 00:00:00 2024\n"
            + "CLS 1000 (name=java.lang.Object, trace=0)\nCLS 1100 (name=java.lang.Class, trace=0)\n"
            + "CLS 1200 (name=java.lang.ClassLoader, trace=0)\nCLS 1300 (name=Foo, trace=0)\n\tsuper\t\t1000\n"
            + "OBJ 2000 (sz=16, trace=0, class=Foo@1300)\nOBJ 2100 (sz=16, trace=0, class=Foo@1300)\n\tnext\t2000\n"
            + "HEAP DUMP END\n");
        Heap h = HeapReader.read(txt, HeapReader.getDefaultConfig(), null, 4);
        // Object 0x2100 must resolve to class Foo.
        assertEquals("Foo", h.className(h.objectClassIndex(h.index(0x2100))));
    }

    @Test
    void olderTextHeapDumpWithAnObjectArray() throws Exception {
        File txt = new File(dir, "old.txt");
        // An older text dump format, in which an object array's elements are listed on indented
        // lines below it.
        Files.writeString(txt.toPath(), "// Version: J2RE 1.4.2 IBM build\n"
            + "0x1000 [16] class java/lang/Object\n0x1100 [16] class java/lang/Class\n"
            + "0x1200 [16] class java/lang/ClassLoader\n0x1300 [16] class Foo\n0x2000 [16] Foo\n"
            + "0x3000 [40] array of Foo\n\t0x2000 \n0x3100 [32] int[]\n// EOF:  Total: 7\n");
        Heap h = HeapReader.read(txt, HeapReader.getDefaultConfig(), null, 4);
        assertTrue(h.isArray(h.index(0x3000)));
        // The address is padded to eight hex digits and followed by the array's signature, [LFoo;.
        assertEquals("0x00003000 [LFoo;", h.format(h.index(0x3000)));
    }

    @Test
    void leakAnalysisFindsThePattern() throws Exception {
        String[] r = run("", "-analyzeleaks", "MainTest.Marker", dump.getPath());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Objects matching pattern"), r[1]);
        // The class is reported in slash form with $ for the nested class.
        assertTrue(r[1].contains("com/ibm/ws/heapdump/MainTest$Marker"), r[1]);
    }

    @Test
    void ejbLocksListTheThreadsOfTheirTransactions() throws Exception {
        String[] r = run("", "-analyzeejbclocks", dump.getPath());
        assertEquals("0", r[0], r[1]);
        // Two lines, one per transaction (locking and waiting), each followed by the Worker thread
        // that reaches it.
        assertEquals(2, r[1].lines().filter(l -> l.matches("0x\\w+ com/ibm/ejs/container/ContainerTx Thread: 0x\\w+ com/ibm/ws/heapdump/MainTest\\$Worker")).count(), r[1]);
    }

    @Test
    void ejbLockHeldByNoTransaction() throws Exception {
        String[] r = run("", "-analyzeejbclocks", dump.getPath());
        assertEquals("0", r[0], r[1]);
        // The second lock, with no holders, is printed with Locker -1.
        assertTrue(r[1].contains(" Locker: -1\n"), r[1]);
    }

    @Test
    void consoleListsObjectsInfoAndPaths() throws Exception {
        // Lists the ArrayList objects, prints the paths to the markers, then quits with q.
        String[] r = run("objects 1- java/util/ArrayList\npath 'com/ibm/ws/heapdump/MainTest*Marker'\nq\n",
                         "-console", dump.getPath());
        assertEquals("0", r[0], r[1]);
        // the list of 77 markers, counted through its backing array
        assertTrue(r[1].contains("java/util/ArrayList[.size()=77]"), r[1]);
        // Finds the first marker line and cuts its 0x address up to the next space, for an info
        // command in a second run.
        String marker = r[1].lines().filter(l -> l.endsWith("com/ibm/ws/heapdump/MainTest$Marker"))
            .findFirst().orElseThrow();
        String info = run("info " + marker.substring(marker.indexOf("0x"), marker.indexOf(' ', marker.indexOf("0x"))) + "\nq\n",
                          "-console", dump.getPath())[1];
        // Each marker has exactly one parent, the list's backing array.
        assertTrue(info.contains("Parents (1):"), info);
        assertTrue(info.contains("java/util/ArrayList") || info.contains("[Ljava/lang/Object;"), info);
    }

    @Test
    void memoryLeakSuspectsListTheirBiggestChildren() throws Exception {
        String[] r = run("", "-analyzememleaks", dump.getPath());
        assertEquals("0", r[0], r[1]);
        // the ten large arrays, not a small one met after the list of ten filled
        assertEquals(10, r[1].lines().filter(l -> l.trim().startsWith("400,0")).count(), r[1]);
    }

    @Test
    void consoleSelectorListsAndNonLoaders() throws Exception {
        // The selector goes from an ArrayList through any element (*) to Marker, giving one line
        // per marker.
        String[] r = run("path 'java/util/ArrayList'/(*)/'com/ibm/ws/heapdump/MainTest$Marker'\nq\n",
                         "-console", dump.getPath());
        List<String> markers = r[1].lines().filter(l -> l.endsWith("com/ibm/ws/heapdump/MainTest$Marker")).toList();
        assertEquals(77, markers.size(), r[1]);
        String marker = markers.get(0).trim();
        // The first token of a marker line is its address; analyzeclleaks must reject it as not a
        // class loader.
        r = run("analyzeclleaks " + marker.substring(0, marker.indexOf(' ')) + "\nq\n", "-console", dump.getPath());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("MainTest$Marker: not a stopped application class loader"), r[1]);
    }

    @Test
    void optionsAndErrors() throws Exception {
        String[] config = run("", "-showconfig");
        assertEquals("0", config[0]);
        assertTrue(config[1].contains("<config"), config[1]);
        assertTrue(run("", "-help")[1].contains("-analyzeleaks PATTERN"));
        // No arguments exits with 2.
        assertEquals("2", run("")[0]);
        assertEquals("2", run("", "-nosuchoption", dump.getPath())[0]);
        // A missing dump file exits with 1.
        assertEquals("1", run("", new File(dir, "missing.hprof").getPath())[0]);
        File bad = new File(dir, "bad.xml");
        Files.writeString(bad.toPath(), "<nonsense/>");
        String[] badConfig = run("", "-config", bad.getPath(), dump.getPath());
        // A config file whose root is not <config> exits with 2 and names the expected element.
        assertEquals("2", badConfig[0]);
        assertTrue(badConfig[1].contains("expected <config>"), badConfig[1]);
    }
}
