/*
 * Implements the string command, which parses a heap address with optional -v and -f flags and
 * prints the V8 string or cons string stored there. subrun checks the argument count and passes 1
 * to 3 arguments to run. run calls parseArgs to set the address field and the shared Flag state
 * before reading the heap. Output is cut to the first ten lines unless -f is given, and -v first
 * prints the helper's log of how the string is stored.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node10;

import com.ibm.j9ddr.node10.helpers.FormattingUtils;
import com.ibm.j9ddr.node10.helpers.HeapObject;
import com.ibm.j9ddr.node10.helpers.StringHelper;
import com.ibm.j9ddr.node10.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version="10", pkg="node")
public class StringCommand extends BaseNode10Command {
	/**
	 * Line limit for truncated output; a string with more lines than this shows only this many
	 * unless -f is given.
	 */
	private static final int DEFAULT_LINE_MAX = 10;

	/**
	 * Flag state lives in static enum constants, so it persists between invocations and must be
	 * cleared by reset before each parse.
	 */
	private enum Flag {
		VERBOSE("-v"),
		FULL("-f");
		private final String id;
		private boolean set = false;

		private Flag (String id) {
			this.id = id;
		}

		public boolean isSet() {
			return set;
		}

		/**
		 * Looking up a flag also marks it as set, and repeating a flag just sets it again. An
		 * unknown id throws IllegalArgumentException, which run's outer catch wraps as a
		 * CommandException.
		 */
		public static Flag getInstance(String id) {
			for (Flag flag : values()) {
				if (flag.id.equals(id)) {
					flag.set = true;
					return flag;
				}
			}
			throw new IllegalArgumentException("Invalid flag : " + id);
		}

		public static void reset() {
			for (Flag flag : values()) {
				flag.set = false;
			}
		}
	}
	
	public StringCommand() {
		addCommand("string", "<address> [-v][-f]", HELP);
	}

	/**
	 * Set by parseArgs on every run and then read by run for the cast and in messages.
	 */
	private long address = 0;

	@Override
	public void subrun(String command, String[] args) throws CommandException {
		// Zero or more than three arguments print a message followed by the usage, obtained by
		// calling the base run with "?".
		switch(args.length) {
		case 0 :
			out.println("Not enough arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		case 1:
		case 2:
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[]{"?"}, ctx, out);
			break;
		}
	}


	private void run(String command, String[] args) throws CommandException {
		try {
			int maxcount = DEFAULT_LINE_MAX;
			try {
				parseArgs(args);
			} catch (NumberUtilsException e) {
				out.println("Error: the specified address must be a number.");
				out.println("");
				out.println("Usage:");
				printHelp(out);
				return;
			}
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			
			// A zero address prints nothing at all.
			if (! ptr.isNull()) {
				
				if (HeapObject.isHeapObject(ptr)) {
					if (HeapObject.isString(ptr) || HeapObject.isCons(ptr)) {
						StringHelper.StringResult result = StringHelper.toString(ptr);
						if (Flag.VERBOSE.isSet()) {
							out.println(result.getLog());
						}
						String str = result.getData();
						int count = 0;
						int maxindex = 0;
						int index = 0;
						// Counts lines as newlines plus one, and records in maxindex the position
						// of the tenth newline, with zero meaning it was never reached. For 11
						// lines the tenth newline is found on the tenth pass, maxindex is set on
						// the eleventh, and count ends at 11. For exactly 10 lines, count reaches
						// 10 only as the loop exits, so maxindex stays zero.
						while(index!=-1) {
							if((maxindex == 0) && (count == maxcount)) {
								maxindex = index;
							}
							// Pre-incrementing starts each search just past the previous newline,
							// so a newline at position 0 is never counted.
							index = str.indexOf('\n', ++index);
							count++;
						}
						// substring(0, maxindex) stops just before the tenth newline, giving
						// exactly the first ten lines.
						if((!Flag.FULL.isSet()) && (maxindex != 0)) {
							out.println("String is " + count + " lines long, showing first " + maxcount + " lines. To see more run: !string "+ FormattingUtils.toHexStringAddr(address) + " -f");
							out.println(str.substring(0, maxindex));
						} else {
							// A result starting with Memory Fault is printed without the heading.
							if(!str.startsWith("Memory Fault")) {
								out.println("String is :-");
							}
							out.println(str);
						}
					} else {
						out.println("The specified address "+ FormattingUtils.toHexStringAddr(address) +" does not represent a String on the heap");
						out.println("The raw data can be viewed with !hexdump "+ FormattingUtils.toHexStringAddr(address));
					}
				} else {
					out.println("The specified address "+ FormattingUtils.toHexStringAddr(address) +" does not represent an object on the heap");
					out.println("If this is a valid address then it can be viewed with !hexdump "+ FormattingUtils.toHexStringAddr(address));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		} 
	}

	private void parseArgs(String[] args) throws CommandException, NumberUtilsException {
		// Clears flags left from the previous invocation; without this, an earlier -f would stay
		// in force.
		Flag.reset();
		switch(args.length) {
		case 0 : throw new CommandException("No arguments supplied.");
		case 1 :
			address = NumberUtils.toLong(args[0]);
			break;
		case 2 :
		case 3 :
			address = NumberUtils.toLong(args[0]);
			for (int i = 1; i < args.length; i++)
				Flag.getInstance(args[i]);
			break;
		default : throw new CommandException("Too many parameters supplied");
		}
	}

	private static final String HELP = "Display the string at the specified <address>\n\t-v verbose : show detailed system information on how the string is stored\n\t-f full    : show full strings in the output rather than truncating them.";

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);

	}
}
