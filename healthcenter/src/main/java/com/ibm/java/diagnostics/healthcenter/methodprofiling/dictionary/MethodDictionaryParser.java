package com.ibm.java.diagnostics.healthcenter.methodprofiling.dictionary;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.MethodDictionaryDataImpl;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.sources.RequestableSource;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Parses method dictionary data.
 */
public class MethodDictionaryParser implements LineParser {

	private static final String HASH = "#"; //$NON-NLS-1$
	
	private static final String SOURCE_TAG = "MethodDictionarySource"; //$NON-NLS-1$

	private static final String L_BRACKET = "("; //$NON-NLS-1$
	
	private static final String DOT = "."; //$NON-NLS-1$
	
	private static final String F_SLASH = "/"; //$NON-NLS-1$
	
	private static final String EQUALS = "="; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(MethodDictionaryParser.class);
	
	/**
	 * Kept across parse calls, so once the marker has been seen, later batches are parsed without
	 * it.
	 */
	private boolean gotGoodData = false;
	
	private static final String CLASSNAME = MethodDictionaryParser.class.getName();

	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data,
			OutputProperties outputProperties) {
		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$
		DataBuilder dictionaryData = data.getData(ProfilingLabels.METHOD_DICTIONARY);
		// Whatever is stored under METHOD_DICTIONARY must be a MethodDictionaryDataImpl, or this
		// cast throws.
		MethodDictionaryDataImpl methodDicData = (MethodDictionaryDataImpl) dictionaryData;
		int byteCount = 0;
		int lineCount = 0;
		for (String line : lines) {
			// The marker is matched case-insensitively here, but the repeat check below is
			// case-sensitive.
			if (!this.gotGoodData && line.startsWith(HASH) && line.toLowerCase().contains(SOURCE_TAG.toLowerCase())) {
				this.gotGoodData = true;
				// The dictionary is created and added only once; later batches reuse the one
				// already stored in data.
				if (methodDicData == null) {
					methodDicData = new MethodDictionaryDataImpl(ProfilingLabels.METHOD_DICTIONARY);
					// The first time we see a source tag, add it to the log data
					data.addData(methodDicData);
				}
				// Store the source we are parsing if it is a RequestableSource
				if (source instanceof RequestableSource) {
					RequestableSource requestableSource = (RequestableSource)source;
					methodDicData.setRequestableSource(requestableSource);
				}
			} else if (gotGoodData && methodDicData != null) {
				// Lines starting with '#' after the marker are never treated as entries.
				if (!line.startsWith(HASH)) {
					boolean lineParsed = parseLine(line, methodDicData);
					if (!lineParsed) {
						String msgTemplate = Messages.getString("MethodDictionaryParser.unable.to.parse"); //$NON-NLS-1$
						TRACE.warning(MessageFormat.format(msgTemplate, line));
					}
				} else {
					if (line.contains(SOURCE_TAG)) {
						// We are double dipping here.  This should not really be occurring.
						String message = MessageFormat.format("Received MethodDictionarySource eyecatcher again.  Parsing line: ''{0}''", line); //$NON-NLS-1$
						TRACE.fine(message);
					}
				}
			}
			// If we are not parsing, or have a methodDicData object to parse, we want to monitor the progress
			if (!this.gotGoodData || (this.gotGoodData && methodDicData != null)) {
				// The byte count uses the platform default charset.
				byteCount += line.getBytes().length;
				lineCount++;
			}
		}
		ProgressIndicator indicator;
		if (this.gotGoodData) {
			indicator = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		} else {
			// No method dictionary data seen, hence we are not interested in the progress.
			indicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
		return indicator;
	}

	/**
	 * Parses the line into method name and method signature pairs
	 */
	private boolean parseLine(String line, DictionaryDataBuilder<Long, JavaMethod> data) {
		boolean succeeded = true;
		try {
			String trimmedLine = line.trim();
			// Valid entries are a hexadecimal id and a method signature separated by '='
			if (trimmedLine.length() == 0) {
				// Blank lines count as parsed, so they are not logged as failures.
				return succeeded;
			}
			if (trimmedLine.contains(EQUALS)) {
				// The limit of 2 keeps any further '=' inside the signature part.
				String[] keyPair = trimmedLine.split(EQUALS, 2);
				// The id is hexadecimal: "1a2b" gives 6699. A bad id throws, and the catch below
				// marks the line as unparsed.
				long methodId = Long.parseLong(keyPair[0], 16);
				JavaMethod javaMethod = data.get(methodId);
				// An entry that already has a name is replaced with a new object rather than
				// renamed in place. An unnamed placeholder is filled in.
				if ((javaMethod == null) || javaMethod.isNameKnown()) {
					javaMethod = new JavaMethod(methodId);
				}
				// Only update the dictionary when there is a signature part
				if (keyPair.length > 1) {
					updateMethodObject(keyPair[1], methodId, javaMethod);
					data.put(methodId, javaMethod);
				}
			} else {
				succeeded = false;
			}
		} catch (Exception e){
			succeeded = false;
		}
		return succeeded;
	}

	private void updateMethodObject(String methodSignature, long id, JavaMethod method) {
		String methodEyeCatcher = "@omr@"; //$NON-NLS-1$
		String infoEyeCatcher = "@@"; //$NON-NLS-1$
		
		if (methodSignature.startsWith(methodEyeCatcher)) {
			String methodPropertyString = methodSignature.substring(methodEyeCatcher.length());
			ArrayList<String> methodProperties = new ArrayList<String>();
			int infoIndex;
			// The text is split on "@@", and anything after the last "@@" is dropped. For example,
			// "@omr@a@@b@@c@@d@@" yields a, b, c and d.
			while ( (infoIndex =  methodPropertyString.indexOf(infoEyeCatcher)) != -1) {
				methodProperties.add(methodPropertyString.substring(0, infoIndex));
				methodPropertyString = methodPropertyString.substring(infoIndex + infoEyeCatcher.length());
			}
			
			// With four parts the class becomes "b::a" and the method becomes "@c:d"; the method
			// part is empty when c is empty. Other part counts leave the method unnamed without
			// failing.
			if (methodProperties.size() == 4) {
				String methodName = "";
				if (methodProperties.get(2).length() > 0) {
					methodName += "@" + methodProperties.get(2);
					if (methodProperties.get(3).length() > 0) {
						methodName += ":" + methodProperties.get(3);
					}
				}
				method.setName(methodProperties.get(1) + "::" + methodProperties.get(0), methodName, " ");
			} else if (methodProperties.size() == 3) {
				// With three parts ("a@@b@@c@@") the class is "b", the method is "a@c " and the
				// signature is "()".
				method.setName(methodProperties.get(1), methodProperties.get(0) + "@" + methodProperties.get(2) + " ", "()");
			}
		} else {
			int signatureStart = methodSignature.indexOf(L_BRACKET);
			// For "java/lang/String.valueOf(I)V" this finds the class/method dot before '('. With
			// no '(' both indexes are -1, and substring then throws.
			int methodStart = methodSignature.lastIndexOf(DOT, signatureStart);
			
			// Convert the classname to use dots
			methodSignature = methodSignature.replace(F_SLASH, DOT);			
			
			String className = methodSignature.substring(0, methodStart);
			// methodStart + 1 to ignore the full stop
			String methodName = methodSignature.substring(methodStart + 1, signatureStart);
			String signatureName = methodSignature.substring(signatureStart);
			method.setName(className, methodName, signatureName);
		}		
	}

}
