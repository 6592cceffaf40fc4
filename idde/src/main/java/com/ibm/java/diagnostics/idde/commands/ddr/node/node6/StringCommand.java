/*
 * Implements a string command for Node 6 dumps that reads a heap address plus optional verbose or
 * full flags and prints the string stored there. subrun checks the argument count. run then parses
 * the arguments into the address field and the Flag states, checks that the address holds a heap
 * string or cons string, and prints its text, cut to ten lines unless -f is given. Flag state
 * lives on the enum constants, so every instance shares it and each parse clears it.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version="6", pkg="node")
public class StringCommand extends BaseNode6Command {
	
	private static final int DEFAULT_LINE_MAX = 10;
	
	/**
	 * Each constant carries a mutable set bit. getInstance marks it and reset clears all of them
	 * before each command.
	 */
	private enum Flag {
		VERBOSE("-v"),
		FULL("-f");
		
		private final String id;
		private boolean set = false;
		
		private Flag(String id) {
			this.id = id;
		}
		
		public boolean isSet() {
			return set;
		}
		
		/**
		 * Matching an id also marks that flag as set. An unknown id throws
		 * IllegalArgumentException, which run's outer catch wraps in a CommandException.
		 */
		public static Flag getInstance(String id) {
			for(Flag flag : values()) {
				if (flag.id.equals(id)) {
					flag.set = true;
					return flag;
				}
			}
			throw new IllegalArgumentException("Invalid flag : " + id);
		}
		
		public static void reset() { 
			for(Flag flag : values()) {
				flag.set = false;
			}
		}
	}
	
	
	/**
	 * @see com.ibm.java.diagnostics.idde.commands.ddr.node.node6.BaseNode6Command#BaseNode6Command()
	 */
	public StringCommand() {
		super();
		addCommand("string", "<address> [-v][-f]", HELP);
	}

	/**
	 * parseArgs writes this and run reads it afterwards, so parsing must come first on each call.
	 */
	private long address = 0;
	
	private static final String HELP = 
			"Display the string at the specified <address>\n" +
			"\t-v verbose : show detailed system information on how the string is stored\n" +
			"\t-f full    : show full strings in the output rather than truncating them.";
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		
		// One address plus up to two flags gives one to three arguments; any other count prints a
		// message and reruns the base command with "?" to show usage.
		switch(args.length) {
		case 0:
			out.println("Not enough arguments");
			super.run(command, new String[] {"?"}, ctx, out);
			break;
		case 1:
		case 2:
		case 3:
			run(command, args);
			break;
		default:
			out.println("Too many arguments");
			super.run(command, new String[] {"?"}, ctx, out);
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
			// An address of zero gives a null pointer, and the command then prints nothing.
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);

			if (!ptr.isNull()) {
				if (HeapObject.isHeapObject(ptr)) {
					if (HeapObject.isString(ptr) || HeapObject.isCons(ptr)) {
						StringHelper.StringResult result = StringHelper.toString(ptr);
						if (Flag.VERBOSE.isSet()) {
							out.println(result.getLog());
						}
						String text = result.getData();

						// Count number of lines
						int count = 0;
						int maxindex = 0;
						int index = 0;
						// Each pass finds the next newline after index, so count ends as the
						// number of newlines plus one; for "a\nb\nc", index goes 1, 3, -1 and
						// count reaches 3.
						while (index != -1) {
							// When count reaches maxcount, index holds the tenth newline, so
							// maxindex marks the end of line ten; it stays 0 unless the text has
							// at least eleven lines.
							if (maxindex == 0 && count == maxcount) {
								maxindex = index;
							}
							index = text.indexOf('\n', ++index);
							count++;
						}

						// substring(0, maxindex) keeps the first ten lines without the tenth
						// newline.
						if (!Flag.FULL.isSet() && maxindex != 0) {
							out.println("String is " + count + " lines long, showing first " + maxcount +
									" lines. To see more run: !string " + FormattingUtils.toHexStringAddr(address) + " -f");
							out.println(text.substring(0, maxindex));
						} else {
							out.println("String is :-");
							out.println(text);
						}

					} else {
						out.println("The specified address " +  FormattingUtils.toHexStringAddr(address) + " does not represent a String on the heap");
						out.println("The raw data can be viewed with !hexdump " + FormattingUtils.toHexStringAddr(address));
					}
					
				} else {
					out.println("The specified address " +  FormattingUtils.toHexStringAddr(address) + " does not represent an object on the heap");
					out.println("If this is a valid address then it can be viewed with !hexdump " + FormattingUtils.toHexStringAddr(address));
				}
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE,  e.getMessage(), e);
			throw new CommandException(e);
		}
	}
	
	/**
	 * A non-numeric address raises NumberUtilsException, which run turns into a usage message.
	 */
	private void parseArgs(String[] args) throws CommandException, NumberUtilsException {
		Flag.reset();
		
		switch (args.length) {
		case 0:
			throw new CommandException("No arguments supplied.");
		case 1:
			address = NumberUtils.toLong(args[0]);
			break;
		case 2:
		case 3:
			address = NumberUtils.toLong(args[0]);
			for(int i = 1; i < args.length; i++) {
				Flag.getInstance(args[i]);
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
