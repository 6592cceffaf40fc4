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

import com.sun.management.HotSpotDiagnosticMXBean;

/** The standalone analyser on a heap dump this JVM writes of itself. */
class MainTest {
    static class Marker {
    }

    static final List<Marker> MARKERS = new ArrayList<>();

    @TempDir
    static File dir;
    static File dump;

    @BeforeAll
    static void dump() throws Exception {
        for (int i = 0; i < 77; i++) MARKERS.add(new Marker());
        dump = new File(dir, "self.hprof");
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(dump.getPath(), true);
    }

    /** Runs Main in its own JVM (it calls System.exit); returns the exit code then the output. */
    static String[] run(String input, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        p.getOutputStream().close();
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
        for (int i = 0, p; i < h.size(); i++)
            assertTrue((p = h.totalSizeParent(i)) < 0 || h.totalSize(p) >= h.totalSize(i), h.format(i));
    }

    @Test
    void leakAnalysisFindsThePattern() throws Exception {
        String[] r = run("", "-analyzeleaks", "MainTest.Marker", dump.getPath());
        assertEquals("0", r[0], r[1]);
        assertTrue(r[1].contains("Objects matching pattern"), r[1]);
        assertTrue(r[1].contains("com/ibm/ws/heapdump/MainTest$Marker"), r[1]);
    }

    @Test
    void consoleListsObjectsInfoAndPaths() throws Exception {
        String[] r = run("objects 1- java/util/ArrayList\npath 'com/ibm/ws/heapdump/MainTest*Marker'\nq\n",
                         "-console", dump.getPath());
        assertEquals("0", r[0], r[1]);
        // the list of 77 markers, counted through its backing array
        assertTrue(r[1].contains("java/util/ArrayList[.size()=77]"), r[1]);
        String marker = r[1].lines().filter(l -> l.endsWith("com/ibm/ws/heapdump/MainTest$Marker"))
            .findFirst().orElseThrow();
        String info = run("info " + marker.substring(marker.indexOf("0x"), marker.indexOf(' ', marker.indexOf("0x"))) + "\nq\n",
                          "-console", dump.getPath())[1];
        assertTrue(info.contains("Parents (1):"), info);
        assertTrue(info.contains("java/util/ArrayList") || info.contains("[Ljava/lang/Object;"), info);
    }

    @Test
    void optionsAndErrors() throws Exception {
        String[] config = run("", "-showconfig");
        assertEquals("0", config[0]);
        assertTrue(config[1].contains("<config"), config[1]);
        assertTrue(run("", "-help")[1].contains("-analyzeleaks PATTERN"));
        assertEquals("2", run("")[0]);
        assertEquals("2", run("", "-nosuchoption", dump.getPath())[0]);
        assertEquals("1", run("", new File(dir, "missing.hprof").getPath())[0]);
        File bad = new File(dir, "bad.xml");
        Files.writeString(bad.toPath(), "<nonsense/>");
        String[] badConfig = run("", "-config", bad.getPath(), dump.getPath());
        assertEquals("2", badConfig[0]);
        assertTrue(badConfig[1].contains("expected <config>"), badConfig[1]);
    }
}
