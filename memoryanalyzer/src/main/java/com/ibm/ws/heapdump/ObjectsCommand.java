/*
 * Lists heap objects filtered by whether they are arrays, whether they are class objects, and
 * class-name regexes, with an optional range limiting which matches print. Options and ranges
 * apply to every pattern argument that follows them. Each pattern becomes a BitSet of matching
 * class indexes, and printObjects scans the whole heap once per pattern. With no pattern argument
 * the heap is scanned once with no class filter.
 */
package com.ibm.ws.heapdump;

import java.io.PrintStream;
import java.util.BitSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

class ObjectsCommand extends Command {
    private final NameAnalyzer nameAnalyzer;

    ObjectsCommand(AnalyzerContext context, PrintStream out, AnalysisListener listener) {
        super(context, out, listener);
        nameAnalyzer = context.getAnalyzer(NameAnalyzer.class);
    }

    @Override
    void run(List<String> args) {
        Range range = new Range();
        boolean any = false;
        boolean checkArray = false, matchArray = false;
        boolean checkClass = false, matchClass = false;
        // "-array" means arrays only, "-array=any" removes the filter, and any other "-array="
        // value selects arrays only if it parses as true through Boolean.parseBoolean and
        // non-arrays otherwise. The "-class" options work the same way for class objects.
        for (String arg : args) {
            if (arg.startsWith("-")) {
                if (arg.equals("-array")) {
                    matchArray = true;
                    checkArray = true;
                } else if (arg.startsWith("-array=")) {
                    String value = arg.substring("-array=".length());
                    checkArray = !value.equals("any");
                    matchArray = Boolean.parseBoolean(value);
                } else if (arg.equals("-class")) {
                    matchClass = true;
                    checkClass = true;
                } else if (arg.startsWith("-class=")) {
                    String value = arg.substring("-class=".length());
                    checkClass = !value.equals("any");
                    matchClass = Boolean.parseBoolean(value);
                } else {
                    // An unknown option reports an error, but later arguments are still processed.
                    error(arg + ": unknown option");
                }
                continue;
            } else if (range.parse(arg)) {
                /* Ad-hoc range of objects to print. */
                continue;
            }

            // Marking that a pattern was seen skips the unfiltered scan at the end.
            any = true;
            range.reset();

            final Pattern pattern;
            try {
                pattern = Pattern.compile(arg);
            } catch (PatternSyntaxException ex) {
                error(ex.getMessage());
                continue;
            }

            BitSet classes = new BitSet();
            for (int classIndex = 0; classIndex < heap.classesSize(); classIndex++) {
                // find() matches anywhere in the class name, so a pattern selects every class
                // whose slash-separated name contains it; use ^ and $ to anchor it.
                if (pattern.matcher(heap.className(classIndex)).find()) {
                    classes.set(classIndex);
                }
            }

            printObjects(range, classes, checkClass, matchClass, checkArray, matchArray);
        }

        if (!any) {
            printObjects(range, null, checkClass, matchClass, checkArray, matchArray);
        }
    }

    private void printObjects(Range range, BitSet classes, boolean checkClass, boolean matchClass, boolean checkArray, boolean matchArray) {
        for (int i = 0; i < heap.size(); i++) {
            if (checkArray && (heap.isArray(i) != matchArray)) continue;

            boolean isClass = heap.isClass(i);
            if (checkClass && (isClass != matchClass)) continue;

            if (classes != null) {
                int classIndex;
                // A class object is matched by the class it represents, looked up by its address;
                // other objects are matched by their own class index.
                if (isClass) {
                    classIndex = heap.classIndex(heap.address(i));
                } else {
                    classIndex = heap.objectClassIndex(i);
                }

                if (!classes.get(classIndex)) continue;
            }

            // The scan stops as soon as range.addObject returns false; range.isPrint then decides
            // whether this particular match is printed.
            if (!range.addObject(heap, i, out, "")) {
                break;
            }
            if (range.isPrint()) {
                out.println(nameAnalyzer.format(i));
            }
        }
    }
}
