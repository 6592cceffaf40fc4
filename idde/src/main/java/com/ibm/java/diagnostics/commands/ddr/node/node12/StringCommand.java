/*
 * Implements the node 12 "string" debugger command. It parses an address and optional -v/-f flags,
 * checks that the address holds a V8 heap string or cons object, and converts it through
 * StringHelper. The text is printed in full only for -f or for strings of at most DEFAULT_LINE_MAX
 * lines; longer strings are cut to that many lines. Flag state lives in static enum fields, so
 * parseArgs resets it before each run, and run reads it only after parsing.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

@NativePlugin(version="12", pkg="node")
public class StringCommand extends BaseNode12Command {

	/**
	 * Each constant records whether its option was seen in the current argument list. The set
	 * field is static enum state, so it is shared by every StringCommand instance and keeps its
	 * value between invocations until reset is called.
	 */
	private static enum Flag {
		VERBOSE("-v"),
		FULL("-f");
		
		private final String id;
		private boolean set = false;
		
		private Flag( String id) {
			this.id = id;
		}
		
		public boolean isSet() {
			return this.set;
		}
	
		/**
		 * Marks the matching flag as set as a side effect. An unrecognised option such as "-x"
		 * throws IllegalArgumentException, which run's outer catch logs and rethrows as a
		 * CommandException.
		 */
		public static Flag getInstance(String id) {
			for( Flag f : values()) {
				if (f.id.equals(id)) {
					f.set = true;
					return f;
				}
			}
			throw new IllegalArgumentException("Invalid flag : " + id);
		}
		
		public static void reset() {
			for( Flag f : values()) {
				f.set = false;
			}
		}
	}
	
	private static final int DEFAULT_LINE_MAX = 10;
	
	public StringCommand() {
		super();
		addCommand("string", "<address> [-v][-f]", HELP);
	}

	private long address = 0L;
	private static final String HELP = "Display the string at the specified <address>\n" +
						"\t-v verbose : show detailed system information on how the string is stored\n" +
						"\t-f full    : show full strings in the output rather than truncating them.";

	/**
	 * One to three arguments (the address plus up to two flags) go to the private run. Zero
	 * arguments, or more than three, print an error followed by the help text through the base
	 * command's "?" handling.
	 */
	public void subrun(String command, String[] args) throws CommandException {
		switch (args.length) {
			case 0 :
				out.println("Not enough arguments"); 
				super.run(command, new String[] { "?" }, ctx, out);
				return;
			case 1 :
			case 2 :
			case 3 :
				run(command, args);	
				return;
		  default :
				out.println("Too many arguments");
				super.run(command, new String[] { "?" }, ctx, out);
		}
	}

	private void run(String command, String[] args) throws CommandException {
		try {
			int maxcount = DEFAULT_LINE_MAX;
			try {
				parseArgs( args);
			} catch (NumberUtilsException e) {
				out.println("Error: the specified address must be a number.");
				out.println("");
				out.println("Usage:");
				printHelp(out);
				return;
			}
			
			// A zero address gives a null pointer, and the command then prints nothing at all.
			HeapObjectPointer ptr = HeapObjectPointer.cast(address);
			
			if(!ptr.isNull()) {
				if(HeapObject.isHeapObject(ptr)){
					// check string or cons at this point
					if (HeapObject.isString(ptr) || HeapObject.isCons(ptr)) {
						 
						StringHelper.StringResult result = StringHelper.toString(ptr);
						if (Flag.VERBOSE.isSet()) {
							out.println(result.getLog());
						}
						String text = result.getData();
						int count = 0;
						int maxindex = 0;
						int index = 0;
						while( (index != -1)) {
							if ((maxindex == 0) && (count == maxcount)) {
								maxindex = index;
							}
							index++;
							index = text.indexOf('\n', index);
							count++;
						}
						if (Flag.FULL.isSet() || (maxindex == 0)) {
							// full output requested or the string is short enough; print it all
							out.println("String is :-");
							out.println(text);
						} else {
							// print first maxcount lines, then say 'run !string <address> -f to see more
							out.println("String is " + count + " lines long, showing first " + maxcount + " lines. To see more run: !string " + FormattingUtils.toHexStringAddr(address) + " -f");
							out.println(text.substring(0, maxindex));
						}
					}
					else {						
						out.println("The specified address " + FormattingUtils.toHexStringAddr(address) + " does not represent a String on the heap");
						out.println("The raw data can be viewed with !hexdump " + FormattingUtils.toHexStringAddr(address));
					}
				} else {
					out.println("The specified address " + FormattingUtils.toHexStringAddr(address) + " does not represent an object on the heap");
					out.println("If this is a valid address then it can be viewed with !hexdump " + FormattingUtils.toHexStringAddr(address));
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CommandException(e);
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}

	private void parseArgs(String[] args) throws CommandException, NumberUtilsException {
		Flag.reset();
		switch( args.length) {
		case 0 :
			throw new CommandException("No arguments supplied.");
		case 1 :
			address = NumberUtils.toLong(args[0]);
			break;
		case 2 :
		case 3 :
			address = NumberUtils.toLong(args[0]);
			for (int i = 1; i < args.length; i++ ) {
				Flag.getInstance(args[i]);
			}
			break;
		default :
			throw new CommandException("Too many parameters supplied");
		}
	}

}
