/*
 * Runs one named analysis command over a heap and writes its report to a stream. analyze resolves
 * the name through AnalyzerCommandMetaData, builds an AnalyzerContext on the default reader
 * config, creates the command and runs it with no arguments. When an HTML formatter is given, the
 * report is preceded by a pre tag and passed through HTMLFormatterOutputStream, which turns each
 * address written as 0x and lowercase hex digits into a link built by the formatter.
 */
package com.ibm.ws.heapdump;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;

public class HeapAnalyzer {
    
    public interface NameProvider {
        String getName(int index);
    }
    
    public interface HTMLFormatter {
        String createObjectHref(int index);
    }
    
    /**
     * A byte scanner: a '0' at the start of a token is held back, '0x' then collects hex digits,
     * and the first non-hex byte flushes the held text wrapped in an anchor. FilterOutputStream
     * routes array writes through write(int), so every byte passes this state machine.
     */
    static class HTMLFormatterOutputStream extends FilterOutputStream {
        private static final int STATE_NONE = 0;
        private static final int STATE_WORD = 1;
        private static final int STATE_0 = 2;
        private static final int STATE_0x = 3;
        
        private final Heap heap;
        private final HTMLFormatter formatter;
        
        /**
         * Holds the pending '0' or '0x' and its digits; 18 bytes fit '0x' plus sixteen hex digits.
         */
        private final byte[] buffer = new byte[18];
        private int bufferPos = 0;
        
        private int state;
        
        HTMLFormatterOutputStream(OutputStream out) {
            // Without a heap or formatter, each link's href is the address text itself.
            this(out, null, null);
        }
        
        HTMLFormatterOutputStream(OutputStream out, Heap heap, HTMLFormatter formatter) {
            super(out);
            this.heap = heap;
            this.formatter = formatter;
        }
        
        @Override
        public void write(int b) throws IOException {
            if (state == STATE_0) {
                if (b == 'x') {
                    buffer[bufferPos++] = (byte) b;
                    state = STATE_0x;
                    return;
                } else {
                    // A held '0' not followed by 'x' is released, then the current byte is handled
                    // from STATE_NONE.
                    out.write('0');
                    bufferPos = 0;
                    state = STATE_NONE;
                }
            }
            if (state == STATE_NONE && b == '0') {
                buffer[bufferPos++] = (byte) b;
                state = STATE_0;
                return;
            } else if ((b >= '0' && b <= '9') || (b >= 'a' && b <= 'f')) {
                if (state == STATE_0x) {
                    buffer[bufferPos++] = (byte) b;
                    return;
                } else {
                    state = STATE_WORD;
                }
            } else {
                if (state == STATE_0x) {
                    // Example: writing 'at 0x1f ' holds 0x1f until the space, then emits <a
                    // href=LINK>0x1f</a> and the space, where LINK comes from createObjectHref on
                    // the heap index of that address.
                    for (int i = 0; i < "<a href=".length(); ++i) out.write("<a href=".charAt(i));
                    if (formatter != null) {
                        String id = new String(buffer, 2, bufferPos - 2, "UTF-8");
                        String link = formatter.createObjectHref(heap.index(Util.parseAddress(id)));
                        for (int i = 0; i < link.length(); ++i) out.write(link.charAt(i));
                    } else {
                        out.write(buffer, 0, bufferPos);
                    }
                    out.write('>');
                    out.write(buffer, 0, bufferPos);
                    out.write('<');
                    out.write('/');
                    out.write('a');
                    out.write('>');
                    bufferPos = 0;
                }
                state = STATE_NONE;
            }
            
            out.write(b);
        }
    }
    
    public static void analyze(Heap heap, String name, OutputStream output, NameProvider nameProvider, HTMLFormatter formatter, AnalysisListener listener) {
        
        AnalyzerCommandMetaData acmd = AnalyzerCommandMetaData.find(name);
        if (acmd == null) throw new IllegalArgumentException(name);
        
        // The wrapping stream is not a PrintStream, so with a formatter the PrintStream below is
        // always created.
        if (formatter != null) output = new HTMLFormatterOutputStream(output, heap, formatter);
        
        PrintStream out;
        if (output instanceof PrintStream) {
            out = (PrintStream) output;
        } else {
            try {
                out = new PrintStream(output, /*autoFlush*/false, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new Error(ex);
            }
        }
        if (formatter != null) out.print("<pre style='font-size:90%'>");
        
        AnalyzerContext context = new AnalyzerContext((ConfigImpl) HeapReader.getDefaultConfig(), heap, nameProvider);
        
        Command command = Command.create(acmd.klass, context, out, listener);
        command.run(Collections.<String>emptyList());
        
        // Flushes the PrintStream and the streams beneath it; nothing is closed, so the caller
        // keeps ownership of output.
        out.flush();
    }
}
