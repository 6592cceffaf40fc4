/*
 * Reads the lines of a method dictionary feed into a dictionary object that maps method IDs to
 * Method entries. parse skips lines until a '#' line contains the source tag in any letter case.
 * It then reuses or creates the dictionary, attaches a requestable source, and passes each line
 * not starting with '#' to parseLine. The gotGoodData flag lives on the instance and is never
 * reset, so later batches are parsed without needing the tag again. parseLine splits
 * "hexId=descriptor", and updateMethodObject turns the descriptor into name parts.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.dictionary;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.profiling.MethodDictionaryDataImpl;
import com.ibm.java.diagnostics.healthcenter.profiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Logger;

public class MethodDictionaryParser implements LineParser {
	private static final String HASH = "#"; //$NON-NLS-1$
	private static final String SOURCE_TAG = "MethodDictionarySource"; //$NON-NLS-1$
	private static final String L_BRACKET = "("; //$NON-NLS-1$
	private static final String DOT = "."; //$NON-NLS-1$
	private static final String F_SLASH = "/"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(MethodDictionaryParser.class);

	/**
	 * Shared across parse calls. Once set, every later batch is treated as dictionary data.
	 */
	private boolean gotGoodData = false;

	private static final String CLASSNAME = MethodDictionaryParser.class.getName();

	@SuppressWarnings("boxing")
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder builder, OutputProperties props) {

		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$

		MethodDictionaryDataImpl data = (MethodDictionaryDataImpl) builder.getData(ProfilingLabels.METHOD_DICTIONARY);
		
		int totalBytes = 0;
		int linesRead = 0;

		for (String line : lines) {
			
			// The tag test here ignores case, while the repeated-tag check below is
			// case-sensitive.
			if (gotGoodData == false && line.startsWith(HASH) && line.toLowerCase().contains(SOURCE_TAG.toLowerCase())) {
				gotGoodData = true;

				// Reusing an existing dictionary lets successive batches add to one object instead
				// of replacing it.
				if (data == null) {
					data = new MethodDictionaryDataImpl(ProfilingLabels.METHOD_DICTIONARY);
					builder.addData(data);
				}
				
				if (source instanceof RequestableSource) {
					data.setRequestableSource((RequestableSource) source);
				}
			}
			
			else if(gotGoodData == true && data != null) {
				if(line.startsWith(HASH) == false) {
					boolean parsedOK = parseLine(line, data);
					if (!parsedOK) {
						final String string = Messages.getString("MethodDictionaryParser.unable.to.parse"); //$NON-NLS-1$
						TRACE.warning(MessageFormat.format(string,line));	
					}
				}
				else {
					if (line.contains(SOURCE_TAG)) {

						final String message = MessageFormat.format("Received {0} eyecatcher again.  Parsing line: '{1}'",SOURCE_TAG,line); //$NON-NLS-1$
						TRACE.fine(message);
					}
				}
			}
			
			// Lines are counted both while waiting for the tag and after it is found. The totals
			// only reach a real progress indicator once the tag has been seen.
			if (gotGoodData == false || (gotGoodData == true && data != null)) {
				totalBytes += line.getBytes().length;
				linesRead++;
			} 
		}
		
		// don't show a progress bar if we're ignoring the input because we haven't found our source tag yet
		ProgressIndicator result;
		if (gotGoodData) {
			result = new ProgressIndicatorImpl(linesRead, totalBytes, 1000);
		}
		else {
			result = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		
		
		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
		return result;
	}

	/**
	 * Blank lines count as success. A line with no '=' returns false, and so does any exception,
	 * such as a non-hex ID or a descriptor that cannot be sliced.
	 */
	private boolean parseLine(String line, DictionaryDataBuilder<Long, Method> data) {

		boolean parsedOK = true;

		try {
			String trimmedLine = line.trim();
			if(trimmedLine.length() == 0) {
				return parsedOK;
			}

			if (trimmedLine.contains(EQUALS)) {
					
				// The limit of 2 keeps any further '=' inside the descriptor. For example,
				// "1a2b=java/lang/String.length()I" gives ID 0x1a2b, which is 6699.
				final String[] split = trimmedLine.split(EQUALS, 2);
				final long methodId = Long.parseLong(split[0], 16);
					
				Method methodObject = data.get(methodId);
				// An entry whose name is already known is replaced by a fresh Method, so a
				// redefinition overwrites it. An unnamed existing entry is updated in place.
				if(methodObject == null || methodObject.isNameKnown()) {
					//create the new object if we don't know about it, or we know it's already known
					final Long key = Long.valueOf(methodId);
					methodObject = new Method(key);
				}			
					
				if (split.length > 1) {
					updateMethodObject(split[1], methodId, methodObject);
					data.put(methodId, methodObject);
				}
			}
			else {
				parsedOK = false;
			}
		} catch (Exception e) {
			parsedOK = false;
		}

		return parsedOK;
	}

	private void updateMethodObject(String descriptor, long id, Method methodObject) {

		final String eyeCatcher = "@omr@"; //$NON-NLS-1$
		final String delim = "@@"; //$NON-NLS-1$
		if(descriptor.startsWith(eyeCatcher)) {
			String tempLine = descriptor.substring(eyeCatcher.length());

			//get name components by splitting on delimiter
				
			ArrayList<String> tokens = new ArrayList<String>();
			int delim_ix;
			// A token is only taken before each "@@", so any text after the last delimiter is
			// dropped. For example, "@omr@Cls@@meth@@f.c@@42@@" yields four tokens: Cls, meth, f.c
			// and 42.
			while ((delim_ix = tempLine.indexOf(delim)) != -1) {
				tokens.add(tempLine.substring(0, delim_ix));
				tempLine = tempLine.substring(delim_ix+delim.length());
			}


			if(tokens.size() == 4) {
				//we have a class, a method, a filename and a line number
				String lineNumber = ""; //$NON-NLS-1$
				// The line number is only appended when a file name is present. The example above
				// gives "meth::Cls" with "@f.c:42".
				if(tokens.get(2).length() > 0) {
					lineNumber += "@" + tokens.get(2); //$NON-NLS-1$
					if(tokens.get(3).length() > 0) {
						lineNumber += ":" + tokens.get(3); //$NON-NLS-1$
					}
				}
				methodObject.setName(tokens.get(1) + "::" + tokens.get(0), lineNumber, " "); //$NON-NLS-1$ //$NON-NLS-2$

			} else if(tokens.size() == 3) {
				//we have a class, a method and a filename
				methodObject.setName(tokens.get(1), tokens.get(0) + "@" + tokens.get(2) + " ", "()"); //$NON-NLS-1$ //$NON-NLS-2$

			}

		} else {
			//get name components manually
			final int lBracketIx = descriptor.indexOf(L_BRACKET);
			// The search runs on the original slash form, so the last dot before '(' is the
			// class/method separator. The indices still fit packageName because the replace keeps
			// the length. For "java/lang/String.length()I", the values are '(' at 23 and '.' at
			// 16, giving "java.lang.String", "length" and "()I". If there is no '(', the substring
			// throws and parseLine reports failure.
			final int classMethodSepIx = descriptor.lastIndexOf(DOT, lBracketIx);
			final String packageName = descriptor.replace(F_SLASH, DOT);
			methodObject.setName(packageName.substring(0, classMethodSepIx),packageName.substring(classMethodSepIx+1, lBracketIx),packageName.substring(lBracketIx));
		}
	}
}
