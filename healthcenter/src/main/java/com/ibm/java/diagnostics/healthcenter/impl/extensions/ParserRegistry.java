/*
 * Builds one instance of each parser class named by ParserList, loading each by reflection in list
 * order. getInstance hands out a single shared registry that is created on its first call and
 * reused after that.
 */
package com.ibm.java.diagnostics.healthcenter.impl.extensions;

import com.ibm.java.diagnostics.common.extensions.parsers.Parser;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.parser.ParserList;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParserRegistry {
	private static Logger LOG = LogFactory.getTrace(ParserRegistry.class);
	
	private static ParserRegistry registry=null;	
	
	public static ParserRegistry getInstance() {
		if (registry==null) {
			registry = new ParserRegistry();
		}
		return registry;
	}
	
	public Parser[] instantiateParsers() {
		List<Parser> parsers = new ArrayList<Parser>();
		
		String[] parserNames = ParserList.getParserList();
		
		for (String name : parserNames) {
			Class<?> clazz = null;
			try {
				LOG.finer("Loading parser " + name);
				clazz = Class.forName(name);
				// The class needs an accessible no-argument constructor. The cast to Parser is not
				// among the caught exceptions, so a listed class that is not a Parser throws
				// ClassCastException out of this method.
				parsers.add((Parser) clazz.newInstance());
			} catch (IllegalAccessException e) {
				// Stack traces go to standard error rather than through the logger, and only when
				// WARNING is enabled.
				if (LOG.isLoggable(Level.WARNING)) {
					e.printStackTrace();
				}
			} catch (IllegalAccessError e) {
				if (LOG.isLoggable(Level.WARNING)) {
					e.printStackTrace();
				}
			} catch (InstantiationException e) {
				if (LOG.isLoggable(Level.WARNING)) {
                    e.printStackTrace();
                }
			} catch (ClassNotFoundException e) {
                // Parsers whose class cannot be found are skipped
			}
		}

		// If no parser loads, the result is an empty array, not null.
		Parser[] ret = parsers.toArray(new Parser[parsers.size()]);
		
		return ret;
	}
}
