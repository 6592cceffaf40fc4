/*
 * A DTFJ plugin command named "heapsize", loaded from the plugin search path. For each heap of the
 * context's runtime it sums the sizes of that heap's objects and prints the heap name and the
 * total. The single name and description it declares are what the tests expect to see in the
 * dictionary, in proposals and in hovers. Any failure while walking the heaps is wrapped in a
 * CommandException.
 */
package com.ibm.java.diagnostics.idde.testplugins;

import com.ibm.dtfj.java.JavaHeap;
import com.ibm.dtfj.java.JavaObject;
import com.ibm.dtfj.plugins.DTFJPlugin;
import com.ibm.dtfj.plugins.IDTFJContext;
import com.ibm.java.diagnostics.utils.IContext;
import com.ibm.java.diagnostics.utils.commands.CommandException;
import com.ibm.java.diagnostics.utils.commands.ICommand;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/** A user DTFJ plugin, as found on the plugin search path: prints the bytes of objects per heap. */
@DTFJPlugin(version = "1.*", runtime = true)
public class HeapSizeCommand implements ICommand {
	/**
	 * Given at construction and only handed back by getConfig.
	 */
	private final PluginConfig config;

	public HeapSizeCommand(PluginConfig config) {
		this.config = config;
	}

	public Collection<String> getCommandNames() {
		return Collections.singletonList("heapsize");
	}

	public Collection<String> getCommandDescriptions() {
		return Collections.singletonList("bytes of objects per heap");
	}

	public boolean recognises(String command, IContext context) {
		// An exact, case-sensitive match on the name.
		return command.equals("heapsize");
	}

	public void run(String command, String[] args, IContext context, PrintStream out) throws CommandException {
		try {
			// If the context is not an IDTFJContext, the cast fails and the catch below wraps the
			// error.
			for (Iterator<?> heaps = ((IDTFJContext) context).getRuntime().getHeaps(); heaps.hasNext();) {
				JavaHeap heap = (JavaHeap) heaps.next();
				// A long total per heap; objects of 16 and 24 bytes print "default 40" for a heap
				// named default.
				long total = 0;
				for (Iterator<?> objects = heap.getObjects(); objects.hasNext();) {
					total += ((JavaObject) objects.next()).getSize();
				}
				out.println(heap.getName() + " " + total);
			}
		} catch (Exception e) {
			// Every exception from the cast, the iterators or the sizes is rethrown as a
			// CommandException.
			throw new CommandException(e);
		}
	}

	public PluginConfig getConfig() {
		return config;
	}
}
