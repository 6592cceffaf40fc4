/*
 * Searches the heap for string objects whose text contains a given substring and lists them in a
 * table with a "!string" address for each. Each string object from the HeapIterator is turned into
 * Java text and matched; matches are cut to their first line or 40 characters. The walker and the
 * search text are kept in fields, so "next" resumes the same walk from where the previous run
 * stopped. A normal search must run first; "next" without one is refused.
 */
package com.ibm.java.diagnostics.idde.commands.ddr.node.node6;

import com.ibm.dtfj.tools.jdmpview.extensions.BasicTable;
import com.ibm.j9ddr.CorruptDataException;
import com.ibm.j9ddr.node6.helpers.FormattingUtils;
import com.ibm.j9ddr.node6.helpers.HeapObject;
import com.ibm.j9ddr.node6.helpers.StringHelper;
import com.ibm.j9ddr.node6.iterators.HeapIterator;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.HeapObjectPointer;
import com.ibm.j9ddr.node6.pointer.generated.v8.internal.IsolatePointer;
import com.ibm.j9ddr.plugins.NativePlugin;
import com.ibm.j9ddr.tools.ddrinteractive.CommandUtils;
import com.ibm.java.diagnostics.commands.ddr.node.IsolateNotFoundException;
import com.ibm.java.diagnostics.utils.commands.CommandException;

import java.io.PrintStream;
import java.util.logging.Level;
import java.util.logging.Logger;

@NativePlugin(version = "6", pkg = "node")
public class JSStringSearchCommand extends BaseNode6Command
{
	private static final int DEFAULT_MAX_ICOUNT = 25;
	private static final String HELP = "Search for strings on the heap, with optional limit (default is " + DEFAULT_MAX_ICOUNT + ")."; //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Kept between runs so that "next" without -l reuses the limit of the search it continues.
	 */
	private int maxCount = DEFAULT_MAX_ICOUNT;
	private final Logger logger = CommandUtils.getLogger();
	/**
	 * Holds the walk's position between runs; it is null until the first search.
	 */
	private HeapIterator walker;
	private String stringToFind;

	public JSStringSearchCommand()
	{
		super();
		addCommand("jsstringsearch", "<search for|next> [-l<limit>]", HELP);
	}

	@Override
	public void printHelp(PrintStream out)
	{
		out.println(HELP);
	}

	@Override
	public void subrun(String command, String[] args) throws CommandException
	{
		try
		{
			boolean next = false;
			boolean specifiedMax = false;
			switch (args.length)
			{
			case 1:
				// Defaults are fine
				break;
			case 2:
			case 3:
				if (args[1].equals("-l") && args.length == 3) //$NON-NLS-1$
				{
					maxCount = Integer.parseInt(args[2]);
					specifiedMax = true;
				}
				else if (args[1].startsWith("-l")) //$NON-NLS-1$
				{
					maxCount = Integer.parseInt(args[1].substring(2));
					specifiedMax = true;
				}
				else
				{
					out.println("Invalid 2nd argument, should start with \"-l\""); //$NON-NLS-1$
					return;
				}
				break;
			default:
				out.println("Invalid number of arguments. Please use quotes if the string you are searching for contains spaces."); //$NON-NLS-1$
				super.run(command, new String[] { "?" }, ctx, this.out); //$NON-NLS-1$
				return;
			}

			// The argument "next" is always treated as the continue command, so the literal text
			// "next" cannot be searched for.
			if (args[0].equals("next"))
			{
				if (walker == null)
				{
					out.println("Invalid argument: 'next', there is no search currently in progress.");
					return;
				}

				next = true;
			}
			else
			{
				stringToFind = args[0];
			}

			BasicTable table = new BasicTable(new String[] { "String (or first 40 characters if longer)", "More info" });
			table.setColProperties(new int[] { 1, 1 });
			IsolatePointer isolate = getIsolate();

			// Only a new search builds a new iterator; "next" keeps the old one and the old
			// stringToFind.
			if (!next)
			{
				walker = new HeapIterator(isolate.heap_());
				walker.init();
				if (!specifiedMax)
				{
					// A new search starts from the default limit
					maxCount = DEFAULT_MAX_ICOUNT;
				}
			}

			HeapObjectPointer object = null;
			int icount = 0;
			do
			{
				object = walker.next();
				if (object.isNull())
				{
					break;
				}

				try
				{
					if (HeapObject.isString(object))
					{
						StringHelper.StringResult result = StringHelper.toString(object);

						String text = result.getData();
						// A case-sensitive substring match against the whole decoded string.
						int index = text.indexOf(stringToFind);
						if (index != -1)
						{
							icount++;
							// Example: "abc\ndef" has its newline at 3, so "abc..." is shown; a
							// 100-character text with no newline, or with its first newline at 50,
							// is cut to 40 characters plus "...".
							int lengthOfFirstLine = text.indexOf('\n');
							if (lengthOfFirstLine < 40 && lengthOfFirstLine > -1)
							{
								text = text.substring(0, lengthOfFirstLine) + "...";
							}
							else if (text.length() > 40)
							{
								text = text.substring(0, 40) + "...";
							}
							table.addRow(new Object[] { text, "!string " + FormattingUtils.toHexStringAddr(object.getAddress()) });
						}
					}
				}
				catch (CorruptDataException e)
				{
					// A string that cannot be read is logged and skipped and does not count
					// towards the limit.
					logger.log(Level.FINE, e.getMessage(), e);
				}
			} while (icount < maxCount);

			table.displayData(out);

			// Reaching the limit suggests more matches may remain, so the user is pointed to
			// "next", which continues from this point.
			if (icount == maxCount)
			{
				out.println();
				String firstOrNext = next ? "next " : "first ";
				out.println("Displaying the " + firstOrNext + maxCount + " strings containing \"" + stringToFind + "\", to see more run: !jsstringsearch next");
			}

			if (icount == 0)
			{
				out.println("No strings found containing \"" + stringToFind + "\"");
			}
		}
		catch (CorruptDataException e)
		{
			throw new CommandException(e);
		}
		catch (IsolateNotFoundException e)
		{
			throw new CommandException(e);
		}
	}
}
