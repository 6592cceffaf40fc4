/*
 * Prints the alarm report built by AlarmManagerAnalyzer: each thread's queued alarms, then the
 * deferred alarms, then every remaining alarm with a listener that appeared in neither. Queued and
 * deferred alarms go into a sorted set as they are printed. The unqueued section is the analyzer's
 * full alarm list minus that set, which works because alarms compare by their alarm object alone.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class AlarmManagerCommand extends Command {
    static class AlarmManagerThread {
        int object;
        List<Integer> alarms = new ArrayList<>(); // the (_Alarm) objects
    }

    private final AlarmManagerAnalyzer analyzer;

    AlarmManagerCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);

        analyzer = context.getAnalyzer(AlarmManagerAnalyzer.class);
    }

    /**
     * Prints the alarm alone in parentheses when there is no listener, the listener alone when it
     * is unique, or both when the listener is shared, so alarms with one listener can be told
     * apart.
     */
    private void printAlarm(AlarmManagerAnalyzer.Alarm alarm) {
        if (alarm.listener == -1) {
            out.append(" (").append(heap.format(alarm.alarm)).println(')');
        }
        else {
            out.append(' ').append(heap.format(alarm.listener));
            if (alarm.ambiguousListener) {
                out.append(" (").append(heap.format(alarm.alarm)).println(')');
            }
            else {
                out.println();
            }
        }
    }

    @Override
    void run(List<String> args) {
        out.println("Alarm Summary");
        out.println("-------------");

        Set<AlarmManagerAnalyzer.Alarm> queuedAlarms = new TreeSet<>();
        for (int i = 0; i < analyzer.amts.size(); i++) {
            AlarmManagerAnalyzer.AlarmManagerThread amt = analyzer.amts.get(i);

            String name;
            // Labels come only from the position in the analyzer's thread list; any thread past
            // the second is labelled unknown.
            if (i == 0) {
                name = "Deferrable queued alarms";
            }
            else if (i == 1) {
                name = "Non-deferrable queued alarms";
            }
            else {
                name = "Unknown alarms";
            }

            out.append(name).append(" (").append(heap.format(amt.object)).println(')');

            for (AlarmManagerAnalyzer.Alarm alarm : amt.alarms) {
                printAlarm(alarm);
                // Deferred alarms are added below, so they do not appear under unqueued
                // alarms.
                queuedAlarms.add(alarm);
            }
            out.println();
        }

        // deferredAlarmList is -1 only when the analyzer found no Vector static; a list that is
        // present but empty prints its own message.
        if (analyzer.deferredAlarmList == -1) {
            out.println("No deferred alarm list found");
        }
        else {
            if (!analyzer.deferredAlarms.isEmpty()) {
                out.append("Deferred alarms (").append(heap.format(analyzer.deferredAlarmList)).println(')');

                for (AlarmManagerAnalyzer.Alarm deferredAlarm : analyzer.deferredAlarms) {
                    printAlarm(deferredAlarm);
                    queuedAlarms.add(deferredAlarm);
                }
            }
            else {
                out.append("No deferred alarms (").append(heap.format(analyzer.deferredAlarmList)).println(')');
            }
        }
        out.println();

        out.println("Unqueued alarms");
        // Print other alarms that are not queued or deferred ...
        Set<AlarmManagerAnalyzer.Alarm> unqueuedAlarms = new TreeSet<>(analyzer.alarms);
        unqueuedAlarms.removeAll(queuedAlarms);
        for (AlarmManagerAnalyzer.Alarm alarm : unqueuedAlarms) printAlarm(alarm);
    }
}
