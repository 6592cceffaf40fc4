package com.ibm.java.diagnostics.commands.ddr.node.node12;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.corereaders.memory.IProcess;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.node12.helpers.HeapObject;
import com.ibm.j9ddr.node12.helpers.JSFunction;
import com.ibm.j9ddr.node12.helpers.JavaScriptFrame;
import com.ibm.j9ddr.node12.helpers.Script;
import com.ibm.j9ddr.node12.helpers.SharedFunctionInfo;
import com.ibm.j9ddr.node12.helpers.StackFrame;
import com.ibm.j9ddr.node12.helpers.StringHelper;
import com.ibm.j9ddr.node12.pointer.AbstractPointer;
import com.ibm.j9ddr.node12.pointer.Address;
import com.ibm.j9ddr.node12.pointer.ObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.FixedArrayBasePointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.JSFunctionPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.ScriptPointer;
import com.ibm.j9ddr.node12.pointer.generated.v8.internal.SharedFunctionInfoPointer;
import com.ibm.j9ddr.node12.stackwalker.CombinedStackFrameIterator;
import com.ibm.j9ddr.node12.stackwalker.FrameType;
import com.ibm.j9ddr.node12.stackwalker.StackFrameIterator;
import com.ibm.j9ddr.node12.stackwalker.State;
import com.ibm.j9ddr.node12.structure.v8.internal.InstanceType;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.java.diagnostics.core.NumberUtils;
import com.ibm.java.diagnostics.core.NumberUtilsException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;

/**
 * Command for a single JavaScript frame, given either a frame pointer alone or a frame pointer
 * plus a stack pointer. The resolved frame is kept in state between parsing and printing.
 */
@NativePlugin(version = "12", pkg= "node")
public class FrameCommand extends BaseNode12Command {

	private static final String HELP = "Displays detailed information about a single JavaScript stack frame.";
	private State state;
	
	public FrameCommand() {
		addCommand("frame", "<frame address> [<stack pointer address>]", HELP);
		state = null;
	}
	
	/**
	 * Nothing is printed when parseArgs leaves state null, because parseArgs has already reported
	 * the reason (bad number, missing frame, or wrong argument count).
	 */
	public void subrun(String command, String[] args) throws CommandException {
		
		parseArgs(command,args);
		
		if(state != null)
		{
			if(isJavaScriptFrame())
			{
				try
				{
					//get the details of the function and the JavaScript stack frame
					printHeader(state, out, process);
					printArguments();
				}
				catch(Exception e)
				{
					//we have encountered some unspecified serious problem
					logger.log(Level.SEVERE,e.getMessage(),e);
					// A failure anywhere in the header or argument output is logged and reported
					// as one line, so a corrupt frame does not abort the command.
					out.println(new StringBuilder("Error encountered : ").append(e.getMessage()).toString());
				}
			}
			else
			{
				out.println("Error : the address specified is not a JavaScript frame.");
			}
		}
	}
	
	//parse the command arguments and initialise the local state object accordingly
	private void parseArgs(String command, String[] args) throws CommandException
	{
		// Reset on every call so that a frame found by an earlier invocation is never reused after
		// a parse failure.
		state = null;
		//determine which command syntax has been used
		switch(args.length)
		{
			case 0:  //not enough arguments so print the syntax description
						  out.println("Not enough arguments");
						  super.run(command, new String[]{"?"}, ctx, out);
						  break;
			// With one argument the frame has to be located by walking every thread's stack. state
			// is set only if a frame with that fp is found.
			case 1: try
						{
							//convert the first argument to a number 
							long addr = NumberUtils.toLong(args[0]);
							
							//attempt to find a frame with this address
							if(!findFrame(addr))
							{
								//unable to find the specified frame so let the user know
								out.println("Unable to find a frame with the specified address.");
							}
						}
						catch(NumberUtilsException nue)
						{
							out.println(new StringBuilder("Error : the parameter ").append(args[0]).append(" is not a valid number.").toString());
						}
						break;
			// argIndex records which argument is being converted, so the error message names the
			// one that failed to parse.
			case 2: //index of the argument currently being converted
						int argIndex = 0;
						try
						{
							//convert the first argument to a number 
							long addr = NumberUtils.toLong(args[argIndex]);
							
							//create a state object with this frame address
							state = new State();
							// state is assigned before the second argument is parsed. If the stack
							// pointer is invalid, state is left non-null with no sp set, and
							// subrun still goes on to inspect it.
							state.fp = Address.cast(addr);
							
							//convert the second argument to a number 
							argIndex = 1;
							addr = NumberUtils.toLong(args[argIndex]);
								
							//set the stack pointer address and null pc
							state.sp = Address.cast(addr);
							// With two arguments there is no program counter to use, so pc is left
							// NULL and frame typing relies on fp and sp only.
							state.pc = Address.NULL;
						}
						catch(NumberUtilsException nue)
						{
							out.println(new StringBuilder("Error : the parameter ").append(args[argIndex]).append(" is not a valid number.").toString());
						}
						break;
			default:  //too many arguments so print the syntax description
						  out.println("Too many arguments");
						  super.run(command, new String[]{"?"}, ctx, out);
						  break;
		}
	}
	
	//attempt to find a JavaScript stack frame with the specified address
	private boolean findFrame(long fp)
	{
		// Returns true and sets state to the first frame, across all threads, whose fp equals the
		// given address. Any failure while walking threads is reported and treated as not found.
		try
		{
			//search each native stack for the frame with the required address
			for(IOSThread thread : process.getThreads())
			{
				//construct a stack state object for this thread
				State threadstate = new State();
				threadstate.fp = Address.cast(thread.getBasePointer());
				threadstate.sp = Address.cast(thread.getStackPointer());
				
				//NB: attempt to construct a single V8 stack iterator to try and achieve maximum frame coverage
				try
				{
					// The plain V8 walker is tried first for each thread. Failures here fall
					// through to the combined iterator, so one thread can be walked twice.
					StackFrameIterator iterator = new StackFrameIterator(getIsolate(), threadstate);
					//check the frames for a match with the specified address
					while(!iterator.done())
					{
						// Matching is by frame pointer only. If two threads somehow share an fp
						// value, the first thread in process order wins.
						if(iterator.getState().fp.getAddress() == fp)
						{
							//we have found the frame so save the details and return
							state = iterator.getState();
							return true;
						}
						//continue onto the next frame
						iterator.advance();
					}
				}
				catch(Exception e)
				{
					//ignore any exceptions as we may be unable to create a single V8 iterator
					//without access to full symbol information
				}
				
				//attempt to create a combined iterator for this thread
				CombinedStackFrameIterator iterator = new CombinedStackFrameIterator(getIsolate(), thread);
				//check the frames for a match with the specified address
				while(!iterator.done())
				{
					// Same fp test as above, applied to frames produced by the combined native and
					// JavaScript walk.
					if(iterator.getState().fp.getAddress() == fp)
					{
						//we have found the frame so save the details and return
						state = iterator.getState();
						return true;
					}
					//continue onto the next frame
					iterator.advance();
				}
			}
			
			//if we reached this point then we have not found the frame so return false
			return false;
		}
		catch(Exception e)
		{
			// Reaching here means the whole search stopped, not just one thread, and no later
			// threads are checked.
			out.println(new StringBuilder("Unable to find the specified frame due to : ").append(e.getMessage()).toString());
			return false;
		}
	}
	
	//retrieve any additional commands that would be useful to execute
	private String getAdditionalOptions(AbstractPointer ptr)
	{
		//if the pointer is not a heap object then return no additional options
		if(!HeapObject.isHeapObject(ptr)) return "";
		
		//construct a hex representation of the address
		try
		{
			// Builds follow-up commands for an argument value: objtype and print always, plus
			// string, jsobject or array depending on the kind. Non-heap values such as small
			// integers get an empty string.
			String hexaddr = ptr.getHexAddress();
			if(HeapObject.isString(ptr))
			{
				return new StringBuilder("!objtype ").append(hexaddr).append("\n").
										  append("!string ").append(hexaddr).append("\n").
										  append("!print ").append(hexaddr).toString();
			}
			//if the instance type of the object is greater than the first JS object type
			//then it must be a subtype of one of this objects so allow this object to be
			//created as a JS object rather than a generic heap object.
			int itype = HeapObject.getInstanceType(ptr);
			// Instance types at or above FIRST_JS_OBJECT_TYPE are all JS objects, so this single
			// range test covers every subtype.
			if(itype >= InstanceType.FIRST_JS_OBJECT_TYPE)
			{
				return new StringBuilder("!objtype ").append(hexaddr).append("\n").
							        append("!jsobject ").append(hexaddr).append("\n").
							        append("!print ").append(hexaddr).toString();
			}
			//retrieve the object type of the object
			HeapObjectPointer type = HeapObject.getObjectType(HeapObjectPointer.cast(ptr));
			//construct the additional commands (if possible)
			if(type != null && FixedArrayBasePointer.class.isAssignableFrom(type.getClass()))
			{
				return new StringBuilder("!objtype ").append(hexaddr).append("\n").
											 append("!array ").append(hexaddr).append("\n").
											 append("!print ").append(hexaddr).toString();
			}
			return new StringBuilder("!objtype ").append(hexaddr).append("\n").
								      append("!print ").append(hexaddr).toString();
		}
		catch(Exception e)
		{
			// The error text takes the place of the option list, so it is shown in the argument's
			// Value cell.
			return new StringBuilder("No further options available due to : ").append(e.getMessage()).toString();
		}
	}
	
	//check whether this frame represents one created by the JavaScript engine
	private boolean isJavaScriptFrame()
	{
		try
		{
			// Anything other than a JAVA_SCRIPT frame is rejected. An exception counts as not
			// JavaScript and prints its own message.
			return FrameType.JAVA_SCRIPT.equals(StackFrame.ComputeType(getIsolate(), state));
		}
		catch(Exception e)
		{
			out.println(new StringBuilder("Error : unable to determine frame type at ").append(state.fp.getHexAddress()).toString());
			return false;
		}
	}

	@Override
	public void printHelp(PrintStream out) {
		out.println(HELP);
	}
	
	//output the details of the frame header
	protected static void printHeader(State state, PrintStream out, IProcess process) throws CorruptDataException {
		// The table is shown in finally, so the rows added before a CorruptDataException are still
		// printed ahead of the exception propagating.
		BasicTable table = new BasicTable( new String[] { "Item", "Value" } ); 
		try
		{
			//output the frame and stack pointer addresses
			table.addRow( new Object[] { "FP", state.fp.getHexAddress() });
			// sp is null for frames with no stack pointer, so that case prints NULL.
			table.addRow( new Object[] { "SP", state.sp == null ? "NULL" : state.sp.getHexAddress() });
			
			//construct the name of the function
			StringBuilder function = new StringBuilder();
			
			//if this frame is a constructor then note this in the function name
			if(JavaScriptFrame.isConstructor(state))
			{
				function.append("new ");
			}
			
			//retrieve the object which represents the function used to generate this frame
			ObjectPointer fun = ObjectPointer.cast(JavaScriptFrame.function_slot_object(state));
			
			//check to make sure that this object is actually a JavaScript function
			if(fun.IsJSFunction())
			{
				//retrieve the shared function info of this function
				JSFunctionPointer funcptr = JSFunctionPointer.cast(fun);
				// The debug name and the name both come from the shared function info rather than
				// from the closure, so all closures of one function show the same name.
				SharedFunctionInfoPointer shptr = JSFunction.shared(funcptr);
				
				//get the debug name of this function
				ObjectPointer objptr = ObjectPointer.cast(SharedFunctionInfo.DebugName(shptr));
				
				//record the name of the function
				String name = objptr.toString();
				// "new " is already present for constructors, so the length check below only sees
				// zero when the frame is not a constructor and both names are empty.
				function.append(name);
				
				//get the actual name of this function
				objptr = ObjectPointer.cast(SharedFunctionInfo.Name(shptr));
				//record this name
				String actualName = objptr.toString();
				
				//if the actual name is non empty and differs from the debug name then
				//ensure this is noted in the function name
				if(actualName.length() > 0 && !name.equalsIgnoreCase(actualName.toString()))
				{
					//if the names are different then note this in the function name
					function.append(new StringBuilder(" (aka ").append(actualName).append(")").toString());
				}
				
				//check to see if we were able to find any names
				if(function.length() == 0)
				{
					//we were unable to find a function name that we could print
					function.append("<anonymous>");
				}
				
				//print the function name
				table.addRow( new Object[] {"Function", function.toString()});
				
				//determine the script which contains the function
				ObjectPointer script = ObjectPointer.cast(SharedFunctionInfo.script(shptr));
				// The Script and Line rows are only added when the function has a real Script
				// object. Otherwise those rows are left out entirely.
				if(HeapObject.IsScript(script))
				{
					//output the name of the file which contains the script
					ScriptPointer scptr = ScriptPointer.cast(script);
					objptr = ObjectPointer.cast(Script.Name(scptr));
					table.addRow( new Object[] { "Script", objptr.toString() });
					
					//attempt to determine and print the line number
					try
					{
						//attempt to determine and print the line number
						int position = SharedFunctionInfo.start_position(shptr);
						// A line of -1 means the position could not be mapped to a line.
						int line = Script.getLineNumber(scptr, position);
						if(line == -1)
						{
							table.addRow( new Object[] { "Line", "<unavailable>" });
						}
						else
						{
							//attempt to retrieve the text from the line
							StringHelper.StringResult source = SharedFunctionInfo.getFullSource(shptr);
							// The default text is kept when the source cannot be read, or when the
							// line is past the end of the fetched source.
							String rowdata = new StringBuilder(String.valueOf(line)).append(" ").append("<unknown source>").toString();
							if(source != null)
							{
								// Lines are 1-based, so line 3 reads lines[2]. The line <=
								// lines.length test keeps the index in range. Note that split
								// drops trailing empty lines.
								String[] lines = source.getData().split("\n");
								
								//ensure that the line number is valid
								if(line <= lines.length)
								{
									//retrieve the required line
									rowdata = new StringBuilder(String.valueOf(line)).append(" [").append(lines[line - 1].trim()).append("]").toString();
								}
							}
							table.addRow( new Object[] { "Line", rowdata });
						}
					}
					catch(Exception e)
					{
						table.addRow( new Object[] {"Line", new StringBuilder("Error : ").append(e.getMessage()).toString()});
					}
				}
			}
			else
			{
				// The function slot holds something other than a JSFunction, so no name or script
				// can be derived.
				table.addRow( new Object[] { "Function", "Information not available" });
			}
		}
		finally
		{
			table.displayData(out);
		}
	}
	
	//print the arguments for this function
	private void printArguments()
	{
		//print an empty line
		out.println();
		
		// A failed count leaves argcount at 0, so the output then says there are no arguments.
		int argcount = 0;
		
		//get the number of arguments
		try
		{
			argcount = JavaScriptFrame.getArgumentsLength(state);
		}
		catch(CorruptDataException e)
		{
			//if we encounter an error then note this in the output
			out.println("Error : unable to determine the number of arguments for the frame.");
		}
		
		// Output is capped at 50 arguments, so for example 120 arguments show indices 0 to 49.
		BasicTable table = new BasicTable( new String[] { "Index", "Argument", "Value" } );
		
		//if the number of arguments is greater than 50 then just display the first 50
		if(argcount > 50)
		{
			//let the user know that only the first 50 are going to be displayed
			out.println(new StringBuilder(String.valueOf(argcount)).append(" arguments for this frame, displaying first 50.").toString());
			//print an empty line
			out.println();
			//just loop over the first 50
			argcount = 50;
		}
		
		try
		{
			for(int i=0 ; i < argcount ; i++)
			{
				//save the argument
				com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer arg = com.ibm.j9ddr.node12.pointer.generated.v8.internal.ObjectPointer.NULL;
				try
				{
					//attempt to get the parameter for this frame
					arg = JavaScriptFrame.GetParameter(state, i);
					StringHelper.StringResult result = HeapObject.toString(arg);
					
					// The string form appears to be "address,value". When a comma is present, the
					// part before it goes in the Argument column and the rest in Value. Only the
					// first comma splits.
					int pos = result.getData().indexOf(',');
					
					String options = getAdditionalOptions(arg);
					
					if(pos == -1)
					{
						table.addRow( new Object[] { i, arg.getHexAddress(), new StringBuilder(String.valueOf(result.getData())).append("\n").append(options).toString() });
					}
					else
					{
						String left = result.getData().substring(0,pos);
						String right = result.getData().substring(pos + 1);
						table.addRow( new Object[] { i, left, new StringBuilder(String.valueOf(right)).append("\n").append(options).toString() });
					}
				}
				catch(Exception e)
				{
					//if it is not possible to get the string data for a value then just print the address
					table.addRow( new Object[] { i, arg.getHexAddress(), e.getMessage()});
				}
			}
		}
		finally
		{
			// Runs even if the loop throws, so the rows gathered so far are still shown.
			if (table.getNumRows() == 0) out.println("No arguments for this frame");
			else table.displayData(out);
		}
	}
}
