/*
 * Searches the string objects on the V8 heap for a substring and lists each match in a table
 * alongside a !string command for its address. The HeapIterator and the search text are kept in
 * fields between calls, so "next" resumes the same walk where the previous call stopped and
 * returns up to maxCount more matches. A new search creates a fresh iterator and restores the
 * default limit unless -l is given. Strings whose contents cannot be read are logged and skipped.
 */
package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node12.helpers.FormattingUtils;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.iterators.HeapIterator;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.j9ddr.tools.ddrinteractive.CommandUtils;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * @see BaseNode12Command
 */
@NativePlugin(version="12", pkg="node")
public class JSStringSearchCommand extends BaseNode12Command {
	
	private static final int DEFAULT_MAX_ICOUNT = 25;
	
	public JSStringSearchCommand(){
		addCommand("jsstringsearch", "<search for|next> [-l<limit>]", HELP);
	}
	
	/**
	 * This value persists across calls: a new search without -l resets it to the default, while
	 * "next" without -l keeps the previous limit.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private static final String HELP = "Search for strings on the heap, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ").";
	
	private final Logger logger = CommandUtils.getLogger();
	/**
	 * The walker and stringToFind together hold the search state that "next" continues from.
	 */
	private HeapIterator walker;
	private String stringToFind;
	
	@Override
	public void subrun(String command, String[] args) throws CommandException {
		try{
			boolean next = false;
			boolean specifiedMax = false;
			switch(args.length){
			case 1:
				break;
			case 2:
			case 3:
				if(args[1].equals("-l") && args.length == 3){
					maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
				}else if(args[1].startsWith("-l")){
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
				}else{
					out.println("Invalid 2nd argument, should start with \"-l\"");
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments. Please use quotes if the string you are searching for contains spaces.");
				super.run(command, new String[]{"?"}, ctx, out); //fall through to general help
				return;
			}
			
			//See if we're starting a new search or continuing a previous one.
			if(args[0].equals("next")){
				// The walker stays null until the first search has run.
				if(walker == null){
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}
				next = true;
			}else{
				// Any argument other than the literal "next" becomes the search text, so the word
				// "next" itself cannot be searched for.
				stringToFind = args[0];
			}
			
			BasicTable table = new BasicTable(new String[]{"String (or first 40 characters if longer)", "More info"});
			table.setColProperties(new int[]{1,1});
			
			IsolatePointer isolate = getIsolate();
			
			if(!next){
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				
				// The limit is reset only for a new search; a -l given with the new search
				// overrides the default.
				if(!specifiedMax){
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}
			
			HeapObjectPointer object = null;
			int icount =0;
			do {
				object = walker.next();
				if(object.isNull()) break;
				
				try {
					if(HeapObject.isString(object)) {
						StringHelper.StringResult result = StringHelper.toString(object);
						String str = result.getData();
						// indexOf gives a case-sensitive substring match.
						int index = str.indexOf(stringToFind);
						if(index != -1) {
							icount++;
							
							// Rows are cut at the first newline if it comes before 40 characters,
							// otherwise at 40 characters. For example, "ab\ncd" shows as "ab...",
							// and a 50-character string with no newline shows its first 40
							// characters plus "...".
							int lengthOfFirstLine = str.indexOf('\n');
							if(lengthOfFirstLine < 40 && lengthOfFirstLine > -1) {
								str = str.substring(0, lengthOfFirstLine) + "...";
							} else if(str.length() > 40) {
								str = str.substring(0, 40) + "...";
							}
							
							table.addRow(new Object[]{str,"!string " + FormattingUtils.toHexStringAddr(object.getAddress())});
						}
					}
				}catch(CorruptDataException e){
					// A corrupt string is logged at FINE level and is not counted.
					logger.log(Level.FINE, e.getMessage(), e);
				}
			}while(icount < maxCount);
			
			table.displayData(out);
			// The message for a full page points to "next", which continues from the walker's
			// current position.
			if(icount == maxCount){
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " strings containing \"" + stringToFind + "\", to see more run: !jsstringsearch next");
			}

			if(icount == 0){
				// After "next", this means no further matches were found in the rest of the heap.
				out.println("No strings found containing \"" + stringToFind + "\"");
			}
		}catch(CorruptDataException e){
			throw new CommandException(e);
		} catch (IsolateNotFoundException e) {
			throw new CommandException(e);
		}

	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
}
