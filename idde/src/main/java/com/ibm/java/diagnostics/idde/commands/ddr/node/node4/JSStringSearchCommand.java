/*
 * Implements a debugger command that scans V8 heap strings for a substring and lists each match in
 * a table. Each row shows the string's first line or first 40 characters and a !string command for
 * its address. The heap iterator and the search text are kept in fields between runs, so "next"
 * resumes the same walk after the last match instead of starting over. Each run stops at the end
 * of the heap or once matches reach the limit.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.iterators.HeapIterator;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.j9ddr.tools.ddrinteractive.CommandUtils;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

@NativePlugin(version="4",pkg="node")
public class JSStringSearchCommand extends BaseNode4Command  {

	
	public JSStringSearchCommand(){
		addCommand("jsstringsearch","<search for|next> [-l<limit>]", HELP);
	}
	
	private static final int DEFAULT_MAX_ICOUNT = 25;
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "Search for strings on the heap, with optional limit (default is 25).";
	private final Logger logger = CommandUtils.getLogger();
	private HeapIterator walker;
	/**
	 * Search text of the current search; "next" reuses it, so it must outlive a single run.
	 */
	private String stringToFind;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try {
			boolean next = false;
			boolean specifiedMax = false;
			switch (args.length )  {
			case 1:
				break;
			case 2:
			case 3:
				if ( args[1].equals("-l") &&  args.length == 3)  {
					maxCount = Integer.parseInt(args[2]);
					specifiedMax=true;
					break;
				}
				else if ( args[1].startsWith("-l") )  {
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax=true;
					break;
				}
				out.println("Invalid 2nd argument, should start with \"-l\"");
				return;
			default:
				out.println("Invalid number of arguments. Please use quotes if the string you are searching for contains spaces.");
				super.run(command, new String[] {"?"}, ctx, out);
				return;
			}

			
			// "next" needs a walker left by an earlier search. Once that walker has reached the
			// heap end, a later "next" finds nothing and reports that no strings were found.
			if ( args[0].equals("next")) {
				if (walker == null) {
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
			} else {
				stringToFind = args[0];
			}
			
			BasicTable table = new BasicTable(new String[]{"String (or first 40 characters if longer)", "More info"});
			table.setColProperties(new int[]{1,1});
			IsolatePointer isolate = getIsolate();
			
			// On "next" the walker and limit are kept, so a "next" without -l reuses whatever
			// limit the previous run set.
			if (!next) {
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				// A new search without an explicit limit goes back to the default limit
				if (!specifiedMax) {
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}
			HeapObjectPointer object = null;
			int icount = 0;
			do {
				object = walker.next();
				if (object.isNull()) {
					break;
				}
				
				try {
					if (HeapObject.isString(object)) {
						StringHelper.StringResult result = StringHelper.toString(object);
						String str = result.getData();
					
						// Case-sensitive substring match via String.indexOf.
						int index = str.indexOf(stringToFind);
						if (index != -1) {
							icount++;
							
							// For display, a newline before position 40 cuts the text there, e.g.
							// "abc\ndef" shows as "abc...". Otherwise a string longer than 40
							// characters shows its first 40 plus "...".
							int lengthOfFirstLine = str.indexOf('\n');
							if (lengthOfFirstLine < 40 && lengthOfFirstLine > -1) {
								str = str.substring(0, lengthOfFirstLine) + "...";
							}
							else if (str.length() > 40) {
								str = str.substring(0, 40) + "...";
							}
							
							table.addRow(new Object[]{str, "!string " + FormattingUtils.toHexStringAddr(object.getAddress())});
						}
					}
				} catch (CorruptDataException e) {
					// A string that cannot be decoded is logged at FINE and skipped without
					// counting toward the limit.
					logger.log(Level.FINE, e.getMessage(), e);
				}
			}
			while ( icount < maxCount );
			
			table.displayData(out);
			
			if ( icount == maxCount ) {
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " strings containing \"" + stringToFind + "\", to see more run: !jsstringsearch next");
			}
			if ( icount == 0 ) {
				out.println("No strings found containing \"" + stringToFind + "\"");
			}
			
		}
		catch ( CorruptDataException cde ) {
			throw new CommandException(cde);
		}
		catch ( IsolateNotFoundException infe )  {
			throw new CommandException(infe);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

}
