/*
 * Locates alarm manager alarms in a heap dump and groups them by where they are held. One pass
 * over the classes finds the _Alarm class and the static references of the three alarm manager
 * classes. A Vector gives the deferred alarms. A BinaryHeap gives one thread's queued alarms once
 * its owning thread is found among the objects that reference it. A CSLM thread gives alarms found
 * by walking its ConcurrentSkipListMap. A second pass records every _Alarm instance whose listener
 * resolves, and a last pass flags alarms that share a listener. Results stay in package fields
 * that AlarmManagerCommand reads once analyze has run.
 */
package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;

/**
 * Finds alarm manager alarms.
 */
class AlarmManagerAnalyzer extends Analyzer {
    /**
     * Set when the shared analyzer debug flag is on or the alarm-specific system property is true;
     * every debug branch prints to standard error.
     */
    private static final boolean debug = Analyzer.debug || Boolean.getBoolean("com.ibm.ws.heapdump.debugAlarmManagerAnalyzer");

    /**
     * Pairs an alarm object with the object chosen as its listener, or -1 when none was found.
     * Ordering in sorted sets depends only on the alarm object, so two instances built from
     * different lists for the same alarm count as one.
     */
    static class Alarm implements Comparable<Alarm> {
        final int alarm;
        final int listener;
        /**
         * Set when another alarm in the full alarm list resolved to the same listener, so the
         * report prints the alarm as well as the listener.
         */
        boolean ambiguousListener;

        Alarm(int alarm, int listener) {
            this.alarm = alarm;
            this.listener = listener;
        }

        public int compareTo(Alarm other) { return alarm < other.alarm ? -1 : (alarm > other.alarm ? 1 : 0); }
    }

    /**
     * One alarm manager thread object and the alarms queued on it, in the order its structure's
     * references yield them.
     */
    static class AlarmManagerThread {
        int object;
        List<Alarm> alarms = new ArrayList<Alarm>();
    }

    /**
     * Copied once from ReferenceDirectionAnalyzer; decides whether getAlarmListener reads an
     * alarm's references from the front or the back.
     */
    private final boolean backwardsReferences;

    /**
     * Every _Alarm instance in the heap whose listener resolved, filled by the second pass of
     * analyze.
     */
    final List<Alarm> alarms = new ArrayList<Alarm>();

    /**
     * Threads in discovery order, reversed at the end of analyze when the static references were
     * read backwards; AlarmManagerCommand labels entries by position.
     */
    final List<AlarmManagerThread> amts = new ArrayList<AlarmManagerThread>();

    /**
     * Alarms from every Vector static found, including those whose listener is -1.
     */
    final List<Alarm> deferredAlarms = new ArrayList<Alarm>();
    /**
     * Keeps the last Vector static found and stays -1 if there is none.
     */
    int deferredAlarmList = -1;

    AlarmManagerAnalyzer(AnalyzerContext context) {
        super(context);
        // Requesting the analyzer here makes it run before this analyze does, so the reference
        // direction is known when listeners are resolved.
        backwardsReferences = context.getAnalyzer(ReferenceDirectionAnalyzer.class).backwardsReferences;
    }

    @Override
    void analyze() throws AnalyzerException {
        // Decided by whichever Vector static is seen last: true when no thread had been recorded
        // before it.
        boolean backwardsStaticReferences = false;
        // Stays -1 if the _Alarm class is absent from the dump.
        int alarmClassIndex = -1;

        for (int i = 0; i < heap.classesSize(); i++) {
            String className = heap.className(i);
            int classObject = heap.classObject(i);
            if (className.equals("com/ibm/ejs/util/am/_Alarm")) {
                if (debug) System.err.println("Found " + heap.format(classObject));

                alarmClassIndex = i;
            }
            else if (   className.equals("com/ibm/ejs/util/am/AlarmManager")
                     || className.equals("com/ibm/ejs/util/am/AlarmManagerBH")
                     || className.equals("com/ibm/ejs/util/am/AlarmManagerCSLM")) {
                if (debug) System.err.println("Found " + heap.format(classObject));

                // Skip the first reference ...
                for (int j = heap.refsBegin(classObject) + 1, end = heap.refsEnd(classObject); j < end; j++) {
                    int object = heap.ref(j);
                    if (objectClassNameEquals(object, false, "java/util/Vector")) {
                        // If no thread has been found yet, the static references are in reverse order.
                        backwardsStaticReferences = amts.isEmpty();

                        deferredAlarmList = object;

                        if (debug) System.err.println(" " + heap.format(deferredAlarmList));
                        if (debug) System.err.println("  backwardsStaticReferences=" + backwardsStaticReferences);

                        // Each array the Vector references is read as its element storage; every
                        // reference read from it becomes a deferred alarm, even when
                        // getAlarmListener returns -1.
                        for (int k = heap.refsBegin(object) + 1, end2 = heap.refsEnd(object); k < end2; k++) {
                            int array = heap.ref(k);
                            if (heap.isArray(array)) {
                                if (debug) System.err.println("  " + heap.format(array));

                                for (int l = heap.refsBegin(array) + 1, end3 = heap.refsEnd(array); l < end3; l++) {
                                    int alarm = heap.ref(l);

                                    int listener = getAlarmListener(alarm);

                                    if (debug) {
                                        System.err.println("   " + heap.format(alarm));
                                        if (listener != -1) System.err.println("    " + heap.format(listener));
                                    }

                                    deferredAlarms.add(new Alarm(alarm, listener));
                                }
                            }
                        }
                    }
                    else if (objectClassNameEquals(object, false, "com/ibm/ws/util/BinaryHeap")) {
                        if (debug) System.err.println(" " + heap.format(object));

                        int amt = -1;
                        // Searches the objects that reference the BinaryHeap for an
                        // AlarmManagerThread or AlarmManagerThreadBH. amt is reset to -1 after
                        // each miss, so it ends at -1 only when the search fails.
                        for (int k = heap.parentRefsBegin(object), end2 = heap.parentRefsEnd(object); k < end2; k++) {
                            amt = heap.parentRef(k);
                            if (   objectClassNameEquals(amt, false, "com/ibm/ejs/util/am/AlarmManagerThread")
                                || objectClassNameEquals(amt, false, "com/ibm/ejs/util/am/AlarmManagerThreadBH")) {
                                if (debug) System.err.println("  " + heap.format(amt));

                                break;
                            }
                            amt = -1;
                        }
                        // A BinaryHeap without such an owner is skipped, so its alarms are never
                        // recorded as queued.
                        if (amt == -1) {
                            if (debug) System.err.println("  Failed to find AlarmManagerThread");
                            continue;
                        }

                        // Recorded before its alarms are read, so a thread with an empty queue
                        // still appears in the report.
                        AlarmManagerThread amt2 = new AlarmManagerThread();
                        amt2.object = amt;
                        amts.add(amt2);

                        // Skip the first reference ...
                        for (int k = heap.refsBegin(object) + 1, end2 = heap.refsEnd(object); k < end2; k++) {
                            int array = heap.ref(k);
                            // Only references that pass the array check for Comparable are read as
                            // the heap's storage.
                            if (objectClassNameEquals(array, true, "java/lang/Comparable")) {
                                if (debug) System.err.println("  " + heap.format(array));

                                for (int l = heap.refsBegin(array) + 1, end3 = heap.refsEnd(array); l < end3; l++) {
                                    int alarm = heap.ref(l);

                                    int listener = getAlarmListener(alarm);

                                    if (debug) {
                                        System.err.println("   " + heap.format(alarm));
                                        if (listener != -1) System.err.println("    " + heap.format(listener));
                                    }

                                    amt2.alarms.add(new Alarm(alarm, listener));
                                }
                            }
                        }
                    }
                    else if (objectClassNameEquals(object, false, "com/ibm/ejs/util/am/AlarmManagerThreadCSLM")) {
                        if (debug) System.err.println(" " + heap.format(object));

                        AlarmManagerThread amt2 = new AlarmManagerThread();
                        amt2.object = object;
                        amts.add(amt2);

                        // If the thread holds no ConcurrentSkipListMap, it is still listed, with
                        // no alarms.
                        int alarmMapRef = findRef(object, false, "java/util/concurrent/ConcurrentSkipListMap");
                        if (alarmMapRef != -1) {
                            if (debug) System.err.println("  " + heap.format(object));

                            // Search the map for _Alarm objects.
                            Stack<Integer> search = new Stack<Integer>();
                            // Marks objects already seen, so nodes reachable along several paths,
                            // or through cycles, are handled once.
                            BitSet searched = new BitSet();
                            search.add(alarmMapRef);
                            while (!search.isEmpty()) {
                                int value = search.pop();

                                if (debug) System.err.println("   " + heap.format(value));

                                for (int k = heap.refsBegin(value) + 1, end2 = heap.refsEnd(value); k < end2; k++) {
                                    int child = heap.ref(k);
                                    // Class objects are neither collected nor followed.
                                    if (!heap.isClass(child) && !searched.get(child)) {
                                        searched.set(child);
                                        if (debug) System.err.println("    " + heap.format(child));

                                        // An _Alarm ends its branch: it is recorded and its own
                                        // references are not searched, so objects reachable only
                                        // through an alarm are not scanned.
                                        if (objectClassNameEquals(child, false, "com/ibm/ejs/util/am/_Alarm")) {
                                            int listener = getAlarmListener(child);

                                            if (debug) {
                                                System.err.println("    " + heap.format(child));
                                                if (listener != -1) System.err.println("     " + heap.format(child));
                                            }

                                            amt2.alarms.add(new Alarm(child, listener));
                                        }
                                        else {
                                            search.add(child);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reorders the threads for AlarmManagerCommand, which labels index 0 as deferrable and
        // index 1 as non-deferrable.
        if (backwardsStaticReferences) Collections.reverse(amts);

        // Second pass: scans every heap object and matches on class index rather than name,
        // keeping only alarms whose listener resolved.
        for (int i = 0; i < heap.size(); i++) {
            if (heap.objectClassIndex(i) == alarmClassIndex) {
                int listener = getAlarmListener(i);

                if (debug) {
                    System.err.println("Found " + heap.format(i));
                    if (listener != -1) System.err.println(" " + heap.format(listener));
                }

                if (listener != -1) alarms.add(new Alarm(i, listener));
            }
        }

        // Find duplicate listeners ...
        Map<Integer, Alarm> usedListeners = new TreeMap<Integer, Alarm>(); // sorted
        // put returns the alarm that last held the same listener, so both are flagged. With three
        // alarms sharing one listener, the second put flags the first and second and the third put
        // flags the second and third, so all three end up marked.
        for (int i = 0; i < alarms.size(); i++) {
            Alarm alarm = alarms.get(i);
            int listener = alarm.listener;
            if (listener != -1) {
                Alarm oldAlarm = usedListeners.put(listener, alarm);
                if (oldAlarm != null) {
                    alarm.ambiguousListener = true;
                    oldAlarm.ambiguousListener = true;
                }
            }
        }
    }

    /**
     * Returns the alarm's listener: its last reference, or the first one after the skipped
     * reference when references run backwards. If that object is a BH or CSLM ThreadPoolExecutor,
     * the neighbouring reference is used instead. For example, with refsBegin 10 and refsEnd 15,
     * forward order reads reference 14, or 13 if 14 is an executor. With refsEnd 12, the executor
     * case needs reference 10, which is below begin 11, so -1 is returned. -1 is also returned
     * when the alarm has no references past the skipped one.
     */
    private int getAlarmListener(int alarm) {
        int begin = heap.refsBegin(alarm) + 1;
        int end = heap.refsEnd(alarm);

        int ref = backwardsReferences ? begin : end - 1;
        if (ref >= begin && ref < end) {
            int listener = heap.ref(ref);
            if (   objectClassNameEquals(listener, false, "com/ibm/ejs/util/am/AlarmManagerBH$ThreadPoolExecutor")
                || objectClassNameEquals(listener, false, "com/ibm/ejs/util/am/AlarmManagerCSLM$ThreadPoolExecutor")) {
                ref = backwardsReferences ? begin + 1 : end - 2;
                if (ref >= begin && ref < end) {
                    listener = heap.ref(ref);
                    return listener;
                }
            } else {
                return listener;
            }
        }
        return -1;
    }
}
