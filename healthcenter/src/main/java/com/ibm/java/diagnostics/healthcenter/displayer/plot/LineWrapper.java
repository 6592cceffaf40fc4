/*
 * Splits a string into lines that fit a pixel width as measured by an SWT GC, breaking only at
 * single spaces. wrap asks findLongestStringWhichFits for the longest fitting prefix, emits it,
 * then drops it and the following space, so the GC must stay usable while wrap runs.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class LineWrapper
{
	private static final String SPACE = " "; //$NON-NLS-1$
	
	private final String string;
	private final GC gc;

	public LineWrapper(String string, GC gc)
	{
		this.string = string;
		this.gc = gc;
	}

	/**
	 *Wraps lines to specified width.
	 *If it cannot wrap it further, it gives the rest of the string
	 */

	public List<String> wrap(int width)
	{
		List<String> wrappedString = new ArrayList<String>();
		String currentSubstring = string;
		while ((currentSubstring != null) && (currentSubstring.length() > 0))
		{
			String firstPart = findLongestStringWhichFits(currentSubstring, width);
			if (firstPart != null)
			{
				wrappedString.add(firstPart);
				int length = firstPart.length();
				// The +1 skips the space the break fell on; when nothing is left after it, the
				// loop ends.
				if ((length + 1) < currentSubstring.length())
				{
					currentSubstring = currentSubstring.substring(length + 1);
				}
				else
				{
					currentSubstring = null;
				}
			}
			else
			{
				currentSubstring = null;
			}
		}

		return wrappedString;
	}

	private String findLongestStringWhichFits(String string, int width)
	{
		int index = string.length();
		Point point = gc.textExtent(string);
		int extent = point.x;
		String bestSubstring = string;
		// Tries the whole string, then each prefix ending just before a space, each shorter than
		// the last. With no space left, index becomes -1 and the last prefix tried is returned
		// even if it is still too wide, so one long word becomes its own line.
		while ((index >= 0) && (extent > width))
		{
			String substring = string.substring(0, index);
			point = gc.textExtent(substring);

			extent = point.x;
			bestSubstring = substring;
			index = string.lastIndexOf(SPACE, index-1);
		}
		return bestSubstring;

	}
}
