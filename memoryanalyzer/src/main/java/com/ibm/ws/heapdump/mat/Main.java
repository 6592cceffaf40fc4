/*
 * Command-line entry that opens a heap dump with Memory Analyzer, adapts it to a Heap, prints
 * object and class counts, then runs each requested analyzer mode in turn, writing to stdout. run
 * marks an embedded launch so that setupDebug leaves the console alone. Otherwise setupDebug sends
 * stdout and stderr to a log file that is created on first write.
 */
package com.ibm.ws.heapdump.mat;

import com.ibm.ws.heapdump.Heap;
import com.ibm.ws.heapdump.HeapAnalyzer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.SnapshotFactory;
import org.eclipse.mat.util.IProgressListener;

/**
 * Simple command line interface to the heap analyzer implementation.
 */
public class Main {

	/**
	 * Set with -Dcom.ibm.ws.heapdump.mat=true to print the open and adapt timings to stderr.
	 */
	private static final boolean debug = Boolean.getBoolean("com.ibm.ws.heapdump.mat");
	
	private static boolean main;
	
	static synchronized void setupDebug() {
		if (!main) {
			PrintStream out = new PrintStream(new DebugOutputStream(), true);
			System.setOut(out);
			System.setErr(out);
		}
	}
	
	private static class DebugOutputStream extends OutputStream {
		
		private OutputStream out;
		
		/**
		 * The stream is opened lazily, so the log file appears only once something is written.
		 */
		private OutputStream out() throws IOException {
			if (out == null)
				out = new PrintStream(new FileOutputStream("com.ibm.ws.heapdump.mat.log"), true);
			return out;
		}

		public void write(int b) throws IOException {
			out().write(b);
		}
		
		public void write(byte[] b, int off, int len) throws IOException {
			out().write(b, off, len);
		}
		
	}

	/**
	 * The argument must be a String array, and main is set before running so that later setupDebug
	 * calls do nothing.
	 */
	public Object run(Object object) throws Throwable {
		main = true;
		main((String[]) object);
		return null;
	}
	
	/**
	 * Arguments starting with a dash become commands with the dash stripped, and the last bare
	 * argument is the dump path, so "-analyzeclleaks heap.phd" gives path heap.phd and one
	 * command.
	 */
	public static void main(String[] args) throws Exception {
		String path = null;
		List<String> commands = new ArrayList<String>();
		for (int i = 0; i < args.length; ++i) {
			String arg = args[i];
			if (arg.startsWith("-")) {
				commands.add(arg.substring(1));
			} else {
				path = arg;
			}
		}
		// Ignores progress and never cancels, and only user messages are printed.
		IProgressListener listener = new IProgressListener() {

			public void beginTask(String name, int totalWork) {
			}

			public void done() {
			}

			public boolean isCanceled() {
				return false;
			}

			public void setCanceled(boolean value) {
			}

			public void subTask(String name) {
			}

			public void worked(int work) {
			}

			public void sendUserMessage(Severity severity, String message, Throwable exception) {
				System.out.println("sendUserMessage: " + severity + ", " + message);
				if (exception != null)
					exception.printStackTrace();
			}

		};
		System.out.println("Opening " + path + " with " + "WASHDA v0.9.45" + " (MAT)");
		long timeBegin = System.currentTimeMillis();
		ISnapshot snapshot = SnapshotFactory.openSnapshot(new File(path), listener);
		long timeSnapshotEnd = System.currentTimeMillis();
		if (debug)
			System.err.println("Time open: " + (timeSnapshotEnd - timeBegin) + "ms");
		Heap heap = new SnapshotHeapImpl(snapshot, listener);
		long timeAdaptEnd = System.currentTimeMillis();
		if (debug)
			System.err.println("Time adapt: " + (timeAdaptEnd - timeSnapshotEnd) + "ms");
		System.out.println("  " + heap.size() + " objects, " + heap.classesSize() + " classes");
		System.out.println();
		for (String command : commands) {
			// No name provider, formatter or listener is passed, unlike the query path in
			// AbstractTextQuery.
			HeapAnalyzer.analyze(heap, command, System.out, null, null, null);
		}
	}
	
}
