/*
 * Reads batches of text lines into the method dictionary, which maps numeric method ids to
 * JavaMethod names. Lines are ignored until one starts with "#" and contains the source tag in any
 * letter case. That line creates the dictionary in the data builder if it is absent, and attaches
 * the source when it is a RequestableSource. After it, each line not starting with "#" is parsed
 * as hexId=signature, and lines that fail to parse are only logged. The state flag survives across
 * parse calls, so an instance keeps parsing later batches once it has seen the tag.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.dictionary;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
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
	private static final String HASH = "#";
	private static final String SOURCE_TAG = "MethodDictionarySource";

	private static final String L_BRACKET = "(";
	private static final String DOT = ".";
	private static final String F_SLASH = "/";
	private static final String EQUALS = "=";
	private static final Logger TRACE = LogFactory
			.getTrace(MethodDictionaryParser.class);

	/**
	 * Set when the tag line is seen and never reset afterwards.
	 */
	private boolean gotGoodData = false;

	private static final String CLASSNAME = MethodDictionaryParser.class
			.getName();

	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines,
			DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");

		// This can be null when no dictionary exists yet; one is created only when the tag line
		// arrives.
		DataBuilder mDData = data.getData(ProfilingLabels.METHOD_DICTIONARY);

		MethodDictionaryDataImpl methodDicData = (MethodDictionaryDataImpl) mDData;
		int byteCount = 0;
		int lineCount = 0;
		for (String line : lines) {
			// The first tag check ignores letter case, while the repeat check further down is
			// case-sensitive.
			if (!gotGoodData && line.startsWith(HASH)
					&& line.toLowerCase().contains(SOURCE_TAG.toLowerCase())) {
				gotGoodData = true;

				if (methodDicData == null) {
					methodDicData = new MethodDictionaryDataImpl(
							ProfilingLabels.METHOD_DICTIONARY);
					data.addData(methodDicData);
				}

				if (source instanceof RequestableSource) {
					RequestableSource requestableSource = (RequestableSource) source;
					methodDicData.setRequestableSource(requestableSource);
				}
			} else if (gotGoodData && methodDicData != null) {
				// After the tag, lines starting with "#" are skipped; only an exact-case repeat of
				// the tag is traced.
				if (!line.startsWith(HASH)) {
					boolean lineParsed = parseLine(line, methodDicData);
					if (!lineParsed) {
						String msgTemplate = com.ibm.java.diagnostics.healthcenter.profiling.dictionary.Messages
								.getString("MethodDictionaryParser.unable.to.parse"); //$NON-NLS-1$
						TRACE.warning(MessageFormat.format(msgTemplate, line));
					}
				} else if (line.contains(SOURCE_TAG)) {
					String message = MessageFormat
							.format("Received MethodDictionarySource eyecatcher again.  Parsing line: '{0}'",
									line);
					TRACE.fine(message);
				}
			}
			// Lines before the tag are always counted. After it, a line counts only while a
			// dictionary exists, and the totals are used only if the tag was seen. Byte sizes use
			// the platform default charset.
			if (!gotGoodData || (gotGoodData && (methodDicData != null))) {
				byteCount += line.getBytes().length;
				lineCount++;
			}
		}

		ProgressIndicator indicator;
		// Without the tag, the whole batch is reported as not of interest.
		if (gotGoodData) {
			indicator = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		} else {
			indicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}

		TRACE.exiting(CLASSNAME, "parse");
		return indicator;
	}

	/**
	 * Parses an individual line of data and adds the method details to the method dictionary
	 * 
	 * @param line
	 * @param data
	 * @return false if the line could not be parsed
	 */
	private boolean parseLine(String line,
			DictionaryDataBuilder<Long, JavaMethod> data) {
		boolean succeeded = true;
		try {
			String trimmedLine = line.trim();

			// Blank lines count as parsed, so they never produce a warning.
			if (trimmedLine.length() == 0) {
				return succeeded;
			}

			if (trimmedLine.contains(EQUALS)) {
				String[] keyPair = trimmedLine.split(EQUALS, 2);
				// The text before the first "=" is read as hex, so "1a2f=..." gives id 6703. A bad
				// number throws and is turned into false by the catch below.
				long methodId = Long.parseLong(keyPair[0], 16);

				JavaMethod m = data.get(methodId);
				// An existing entry is reused only while its name is still unknown. Once named, it
				// is replaced by a fresh object rather than renamed in place.
				if (m == null || m.isNameKnown()) {
					m = new JavaMethod(methodId);
				}
				if (keyPair.length > 1) {
					updateMethodObject(keyPair[1], methodId, m);
					data.put(methodId, m);					
				}
			} else {
				succeeded = false;
			}
		} catch (Exception e) {
			succeeded = false;
		}
		return succeeded;
	}

	private void updateMethodObject(String methodSignature, long id,
			JavaMethod method) {

		String methodEyeCatcher = "@omr@"; //$NON-NLS-1$
		String infoEyeCatcher = "@@"; //$NON-NLS-1$
		if (methodSignature.startsWith(methodEyeCatcher)) {
			String methodPropertyString = methodSignature.substring(methodEyeCatcher.length());
			ArrayList<String> methodProperties = new ArrayList<String>();
			int infoIndex;
			// Splits the text after "@omr@" at each "@@" and drops whatever follows the last "@@".
			// For example, "a@@b@@c" yields only a and b.
			while ((infoIndex = methodPropertyString.indexOf(infoEyeCatcher)) != -1) {
				methodProperties.add(methodPropertyString.substring(0, infoIndex));
				methodPropertyString = methodPropertyString.substring(infoIndex + infoEyeCatcher.length());
			}
			// With four properties, "run@@file@@src.c@@12@@" gives the class name "file::run" and
			// the method name "@src.c:12". The ":12" part is added only when the third property is
			// non-empty.
			if (methodProperties.size() == 4) {
				String methodName = ""; //$NON-NLS-1$
				if (methodProperties.get(2).length() > 0) {
					methodName += "@" + methodProperties.get(2); //$NON-NLS-1$
					if (methodProperties.get(3).length() > 0) {
						methodName += ":" + methodProperties.get(3); //$NON-NLS-1$
					}
				}
		    	method.setName(methodProperties.get(1) + "::" + methodProperties.get(0), methodName, " "); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (methodProperties.size() == 3) {
		    	method.setName(methodProperties.get(1), methodProperties.get(0) + "@" + methodProperties.get(2) + " ", "()"); //$NON-NLS-1$ //$NON-NLS-2$
			}	
			return;
		}

		// For "java/lang/String.length()I", "(" is at 23 and the last dot before it is at 16. That
		// gives class "java.lang.String", name "length" and signature "()I". Swapping "/" for "."
		// keeps the length the same, so the indices stay valid, and it also rewrites slashes
		// inside the signature.
		int signatureStart = methodSignature.indexOf(L_BRACKET);
		int methodStart = methodSignature.lastIndexOf(DOT, signatureStart);

		methodSignature = methodSignature.replace(F_SLASH, DOT);

		String className = methodSignature.substring(0, methodStart);
		String methodName = methodSignature.substring(methodStart + 1,
				signatureStart);
		String signatureName = methodSignature.substring(signatureStart);

		method.setName(className, methodName, signatureName);
	}

}
