/*
 * Built-in info command for DTFJ contexts. run checks the context type and argument count, then
 * dispatches on the keyword to print image, process, thread or class details. process() and
 * runtime() turn a missing process or runtime into a CommandException, and a DTFJException from
 * the dump is rewrapped as one, so only CommandException leaves run. The class report builds a
 * sorted table of the classes the runtime's loaders define, then walks the heaps and adds each
 * object's count and size to its class row.
 */
package com.ibm.java.diagnostics.idde.system.commands;

import com.ibm.dtfj.image.CorruptData;
import com.ibm.dtfj.image.DTFJException;
import com.ibm.dtfj.image.Image;
import com.ibm.dtfj.image.ImageProcess;
import com.ibm.dtfj.image.ImageThread;
import com.ibm.dtfj.java.JavaClass;
import com.ibm.dtfj.java.JavaClassLoader;
import com.ibm.dtfj.java.JavaHeap;
import com.ibm.dtfj.java.JavaObject;
import com.ibm.dtfj.java.JavaRuntime;
import com.ibm.dtfj.java.JavaThread;
import com.ibm.dtfj.plugins.IDTFJContext;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * info sys|proc|thread|class: what the dump tells of the system, the process, its threads and the
 * classes of its Java runtime (with the count and total size of their objects on the heaps).
 */
public class InfoCommand extends BuiltInCommand {

	public InfoCommand() {
		super("info", "info sys|proc|thread|class: system, process, threads or classes of the dump");
	}

	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException {
		// This is checked before the arguments, so in a non-DTFJ context even a bad argument
		// reports that there is no dump.
		if (!(context instanceof IDTFJContext)) {
			throw new CommandException("The context has no dump to read");
		}
		IDTFJContext ctx = (IDTFJContext) context;
		if (args.length != 1) {
			throw new CommandException("Use: info sys|proc|thread|class");
		}
		try {
			// Keywords match in any case, so "SYS" and "sys" both select the system report.
			switch (args[0].toLowerCase()) {
			case "sys":
				Image image = ctx.getImage();
				out.println("Host: " + image.getHostName());
				out.println("System: " + image.getSystemType());
				out.println("Processor: " + image.getProcessorType() + " x " + image.getProcessorCount());
				out.println("Memory: " + image.getInstalledMemory() + " bytes");
				break;
			case "proc":
				ImageProcess process = process(ctx);
				out.println("Process ID: " + process.getID());
				out.println("Command line: " + process.getCommandLine());
				out.println("Signal: " + process.getSignalNumber());
				break;
			case "thread":
				ImageThread currentThread = process(ctx).getCurrentThread();
				// With no current thread this is null, id.equals(null) is false, and no line is
				// marked "(current)".
				String current = currentThread == null ? null : currentThread.getID();
				for (Iterator<?> it = process(ctx).getThreads(); it.hasNext();) {
					Object next = it.next();
					if (next instanceof ImageThread) {
						String id = ((ImageThread) next).getID();
						out.println("Native thread " + id + (id.equals(current) ? " (current)" : ""));
					}
				}
				// A runtime is optional here, unlike for "class": a context without one lists
				// native threads only.
				if (ctx.getRuntime() != null) {
					for (Iterator<?> it = ctx.getRuntime().getThreads(); it.hasNext();) {
						Object next = it.next();
						if (next instanceof JavaThread) {
							out.println("Java thread \"" + ((JavaThread) next).getName() + "\"");
						}
					}
				}
				break;
			case "class":
				printClasses(runtime(ctx), out);
				break;
			default:
				throw new CommandException("Unknown argument " + args[0] + ": use info sys|proc|thread|class");
			}
		} catch (DTFJException e) {
			// The dump's own message is kept in the text, and the exception is kept as the cause.
			throw new CommandException("The dump could not be read: " + e.getMessage(), e);
		}
	}

	private static ImageProcess process(IDTFJContext ctx) throws CommandException {
		if (ctx.getProcess() == null) {
			throw new CommandException("The context has no process");
		}
		return ctx.getProcess();
	}

	private static JavaRuntime runtime(IDTFJContext ctx) throws CommandException {
		if (ctx.getRuntime() == null) {
			throw new CommandException("The context has no Java runtime");
		}
		return ctx.getRuntime();
	}

	private static void printClasses(JavaRuntime runtime, PrintStream out) throws DTFJException {
		// Rows are keyed by class name and sorted alphabetically; each value holds {instances,
		// total size}. Two loaders defining the same name share one row, because the later put
		// replaces it with a fresh zero array.
		Map<String, long[]> counts = new TreeMap<String, long[]>();
		for (Iterator<?> loaders = runtime.getJavaClassLoaders(); loaders.hasNext();) {
			Object loader = loaders.next();
			if (loader instanceof JavaClassLoader) {
				for (Iterator<?> classes = ((JavaClassLoader) loader).getDefinedClasses(); classes.hasNext();) {
					Object clazz = classes.next();
					if (clazz instanceof JavaClass) {
						counts.put(((JavaClass) clazz).getName(), new long[2]);
					}
				}
			}
		}
		// This counts objects that could not be attributed to a row, for any reason.
		int corrupt = 0;
		for (Iterator<?> heaps = runtime.getHeaps(); heaps.hasNext();) {
			Object heap = heaps.next();
			if (!(heap instanceof JavaHeap)) {
				continue;
			}
			for (Iterator<?> objects = ((JavaHeap) heap).getObjects(); objects.hasNext();) {
				Object next = objects.next();
				try {
					// CorruptData is turned into a DTFJException so it reaches the same counter as
					// read failures.
					if (next instanceof CorruptData) {
						throw new DTFJException(next.toString());
					}
					JavaObject object = (JavaObject) next;
					// An object whose class name has no row gets a null array, and the
					// NullPointerException is counted as unreadable. A non-JavaObject entry fails
					// the cast and is counted the same way.
					long[] count = counts.get(object.getJavaClass().getName());
					count[0]++;
					count[1] += object.getSize();
				} catch (DTFJException | RuntimeException e) {
					corrupt++;
				}
			}
		}
		// The header widths match the row format. For example, 3 objects of Foo totalling 48 bytes
		// print as "         3           48  Foo".
		out.printf("%10s %12s  %s%n", "instances", "total size", "class name");
		for (Map.Entry<String, long[]> entry : counts.entrySet()) {
			out.printf("%10d %12d  %s%n", entry.getValue()[0], entry.getValue()[1], entry.getKey());
		}
		// The summary line appears only when at least one object failed.
		if (corrupt != 0) {
			out.println(corrupt + " objects could not be read");
		}
	}
}
