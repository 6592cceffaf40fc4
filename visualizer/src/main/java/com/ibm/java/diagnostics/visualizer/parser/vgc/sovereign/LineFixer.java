package com.ibm.java.diagnostics.visualizer.parser.vgc.sovereign;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is used to wrap BufferedReaders used by the sovereign parser.
 * Calls to readLine() are passed back through the fix up code before appearing to the
 * body of the parser.
 *
 */
public abstract class LineFixer { 
	
	/**
	 * Fixers run in this order on every line, each receiving the previous one's output, so the
	 * EBCDIC fixer sees lines already rewritten by the AF fixer.
	 */
	private static LineFixer[] fixers = new LineFixer[] {
		new LostCountAFLineFixer(),
		new MisConvertedEBCDICFixer(),
	};
	
	public static BufferedReader wrapReader(BufferedReader r) {
		return new FixingBufferedReader(r);
	}
	
	protected abstract String fixLine(String line,FixingBufferedReader r);
	
	/**
	 * End of stream (null) is returned before any fixer runs, so no fixer is handed null from
	 * here.
	 */
	private static String fixUpLine(String line, FixingBufferedReader r) {
		if (line==null) {
			return null;
		}
		for (int i=0;i<fixers.length;i++) {
			line = fixers[i].fixLine(line, r);
		}
		return line;
	}
	
	private static class FixingBufferedReader extends BufferedReader {
		
		private int fix_count=0;
		
		FixingBufferedReader(BufferedReader r) {
			super(r);
		}
		public String readLine() throws IOException {
			return fixUpLine(super.readLine(),this);
		}
	}

	
	/**
	 * <p>Detects and fixes a badly formed verbose GC entry.
	 * </p>
	 * <p>
	 * An allocation failure line whose count has lost its square brackets,
	 * such as <code>&lt;AF123: ...</code>, is rewritten as <code>&lt;AF[123]: ...</code>.
	 * </p>
	 *
	 */
	private static class LostCountAFLineFixer extends LineFixer {
		
		/**
		 * Zero or more digits, so "<AF: x" becomes "<AF[]: x". A line already holding "<AF[123]:"
		 * does not match, because '[' is not a digit.
		 */
		static final Pattern brokenAF = Pattern.compile("(^ *<AF)([0-9]*)(:.*$)");
		
		public String fixLine(String line, FixingBufferedReader r) {
			if (line==null) {
				return null;
			}
			Matcher matchBrokenAF = brokenAF.matcher(line);
			if (matchBrokenAF.matches()) {
				String newline = matchBrokenAF.group(1) + "[" + matchBrokenAF.group(2) + "]" + matchBrokenAF.group(3);
				r.fix_count++;
				return newline;
			}
			return line;
		}
	}
	
	/**
	 * <p>This is a fixer for the character encoding problem occasionally found
	 * in badly formed verbosegc files. It should be invoked by wrapping the buffered reader
	 * with the <code>wrapReader()</code> method.
	 * </p>
	 * <p>
	 * Lines containing both mis-converted square bracket characters have them
	 * replaced by '[' and ']'.
	 * </p>
	 *
	 */
	private static class MisConvertedEBCDICFixer extends LineFixer {
		
		static final String openSquareBracket = new Character( (char)221 ).toString();
		static final String closeSquareBracket = new Character( (char)168 ).toString();
		static final Pattern openPattern =  Pattern.compile(".*" + openSquareBracket + ".*");
		static final Pattern closePattern =  Pattern.compile(".*" + closeSquareBracket + ".*");
		
		public String fixLine(String originalLine, FixingBufferedReader r) {
			String line = originalLine;
			Matcher openMatcher = openPattern.matcher(originalLine);
			Matcher closeMatcher = closePattern.matcher(originalLine); 
			// Replacement happens only when both characters occur on the line; a line with just
			// one of them passes through unchanged.
			if (openMatcher.matches() && closeMatcher.matches() ) {
				line = originalLine.replaceAll(openSquareBracket , "[");
				line = line.replaceAll(closeSquareBracket , "]");
				// One line can raise fix_count twice, once for each fixer that changed it.
				r.fix_count++;
			}
			return line;
		}
	
	}
}
