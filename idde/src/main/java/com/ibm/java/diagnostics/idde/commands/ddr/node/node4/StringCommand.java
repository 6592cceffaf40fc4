/*
 * Implements the node4 "string" command, which reads a V8 string or cons string at a heap address
 * in the dump and prints its text. subrun checks the argument count and then calls run. run uses
 * parseArgs to read the address and optional flags, checks that the pointer is a heap object of
 * string or cons type, and prints the text. Output is capped at ten lines unless -f is given.
 * Flags are enum constants with a static set bit, so parseArgs clears them before each parse, and
 * the parsed address stays in an instance field between parseArgs and run.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node4;

import com.ibm.j9ddr.node4.helpers.FormattingUtils;
import com.ibm.j9ddr.node4.helpers.HeapObject;
import com.ibm.j9ddr.node4.helpers.StringHelper;
import com.ibm.j9ddr.node4.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version = "4", pkg = "node")
public class StringCommand extends BaseNode4Command {

	@Override
	public void subrun(String command, final String[] args) throws CommandException {
		// Only one to three arguments (an address plus up to two flags) reach run; any other count
		// prints a message and then the help, through the "?" argument.
		switch (args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			return;
		case 1:
		case 2:
		case 3:
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] { "?" }, ctx, out);
			return;
		}

		run(command, args);

	}

	/**
	 * Each constant's set bit is static state that survives from one invocation to the next, which
	 * is why parseArgs calls reset before reading any flags.
	 */
	private static enum Flag {
		VERBOSE("-v"), FULL("-f");

		private final String id;
		private boolean set = false;

		Flag(String id) {
			this.id = id;
		}

		public boolean isSet() {
			return set;
		}

		/**
		 * The lookup also marks the matching flag as set; an unknown text throws
		 * IllegalArgumentException, which run wraps in a CommandException.
		 */
		public static Flag getInstance(String id) {
			for (Flag flag : values()) {
				if (flag.id.equals(id)) {
					flag.set = true;
					return flag;
				}
			}
			throw new java.lang.IllegalArgumentException("Invalid flag : "
					+ id);
		}
		
		public static void reset() {
			for (Flag flag : values()) {
				flag.set = false;
			}
		}
	}

	private static final String HELP = "Display the string at the specified <address>\n"
			+ "\t-v verbose : show detailed system information on how the string is stored\n"
			+ "\t-f full    : show full strings in the output rather than truncating them.";
	private static final int DEFAULT_LINE_MAX=10;
	
	public StringCommand() {
		addCommand("string", "<address> [-v][-f]", HELP);
	}
	/**
	 * parseArgs writes this field and run reads it afterwards, so parseArgs must be called first.
	 */
	private long address = 0;

	private void run(String command, String args[]) throws CommandException {
		try {

			int maxcount = DEFAULT_LINE_MAX;
			try {
				parseArgs(args);
			} catch (NumberUtilsException nfe) {
				out.println("Error: the specified address must be a number.");
				out.println("");
				out.println("Usage:");
				printHelp(out);
				return;
			}
			
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);

			// An address of zero gives a null pointer, and in that case nothing at all is printed.
			if (!ptr.isNull()) {
				if (HeapObject.isHeapObject(ptr)) {
					if (HeapObject.isString(ptr) || HeapObject.isCons(ptr)) {
						StringHelper.StringResult result = StringHelper
								.toString(ptr);
						if (Flag.VERBOSE.isSet()) {
							out.println(result.getLog());
						}
						String str = result.getData();
						// count the line to see if it should be truncated, 
						// if it should be truncate position which one.
						int index = 0;
						int count = 0;
						int maxindex = 0;
						// Counts lines as newlines plus one and stores in maxindex the position of
						// the tenth newline; for example, 11 lines (10 newlines) gives count 11
						// with maxindex at the tenth newline, while exactly 10 lines leaves
						// maxindex at 0, so nothing is truncated. Because of the increment, each
						// search starts one past the previous newline, and the first search starts
						// at index 1.
						while ( index != -1) { 
							if ( maxindex == 0 && count == maxcount) {
								maxindex = index;
							}
							index++;
							index = str.indexOf('\n', index);
							count++;
						}
						// if it should be truncated look see if user wants full
						if ( Flag.FULL.isSet() || maxindex == 0) {
							out.println("String is :-");
							out.println(str);
						} else {
							out.println("String is " + count + " lines long, showing first " + maxcount + " lines. To see more run: !string " + FormattingUtils.toHexStringAddr(address) + " -f");
							// The substring stops just before the tenth newline, so only the first
							// ten lines are printed.
							out.println(str.substring(0, maxindex));
						}
					} else {
						out.println("The specified address "
								+ FormattingUtils.toHexStringAddr(address)
								+ " does not represent a String on the heap");
						out.println("The raw data can be viewed with !hexdump "
								+ FormattingUtils.toHexStringAddr(address));
					}
				} else {
					out.println("The specified address "
							+ FormattingUtils.toHexStringAddr(address)
							+ " does not represent an object on the heap");
					out.println("If this is a valid address then it can be viewed with !hexdump "
							+ FormattingUtils.toHexStringAddr(address));
				}
			}
		} catch (Exception t) {
			logger.log(Level.SEVERE, t.getMessage(), t);
			throw new CommandException(t);
		}
	}

	private void parseArgs(String args[]) throws CommandException, NumberUtilsException  {
		// Clears flags left over from an earlier call before any new ones are set.
		Flag.reset();
		switch (args.length) {
		case 0:
			throw new CommandException("No arguments supplied.");
			
		case 1:
			// !string <address>
			address = NumberUtils.toLong( args[0]);			
			break;

		case 2:
		case 3:
			// !string <address> <flag>*
			address = NumberUtils.toLong( args[0]);
			for ( int i =1; i < args.length; i++ ) {
				Flag.getInstance( args[i]);
			}
			break;

		default:
			throw new CommandException("Too many parameters supplied");
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
}
