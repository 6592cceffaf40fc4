package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Boiler-plate code for extracting the "variant" part of a Health Center resource
 * name.
 * 
 */
public class NameAnalyser {
	
	private static final Random RANDOM = new Random();
	private static final String FILE = "file";
	private static final int UNSET = 0;
	/**
	 * Group 2 is the text before the first digit in the last path segment. It cannot contain a dot
	 * or hyphen.
	 */
	private static final Pattern STRING_WITH_NUMBERS = Pattern.compile("(.*/)?([^\\.-]*)([0-9])[^/]"); //$NON-NLS-1$
	private static final Pattern STRING = Pattern.compile("(.*/)?([^\\.-]*)"); //$NON-NLS-1$
	/**
	 * Group 3 is the trailing run of digits, and group 2 must end in a non-digit.
	 */
	private static final Pattern NUMBERS = Pattern.compile("(.*/)?(..*[^0-9])([0-9][0-9]*)"); //$NON-NLS-1$
	private static final Pattern NUMBERS_PRECEDED_BY_HYPHEN = Pattern.compile("(.*/)?(..*[^0-9])-([0-9][0-9]*)"); //$NON-NLS-1$
	/**
	 * Greedy match, so group 1 runs up to the last dot: "a/b-2.xml" gives "a/b-2".
	 */
	private static final Pattern BASENAME = Pattern.compile("(.*)\\.");
	/**
	 * Static and shared by every caller, so clash detection spans all names seen since the last
	 * reset.
	 */
	private static Map<String,String> variants = new HashMap<String, String>();
	
	public static void resetClashDetection(){
		variants = new HashMap<String, String>();
	}
	
	/**
	 * Gets the "variant" part of a resource name. For example 
	 * /..../accesspaths-2.xml -> accesspaths
	 * /..../APIUsage-7.xml -> APIUsage
	 * /blah/cossub-3.trace -> cossub
	 */
	public static String getVariantIdentifier(String name){
		String variant = FILE;
		try {	
			Matcher expression = NUMBERS_PRECEDED_BY_HYPHEN.matcher(name);
			boolean hasString = expression.find();
			if (hasString){
				variant = expression.group(2);
			} else {
				expression = STRING_WITH_NUMBERS.matcher(name); 
				hasString = expression.find();
				if (hasString){
					variant = expression.group(2);
				} else {
					expression = STRING.matcher(name);
					hasString = expression.find();
					if (hasString){
						variant = expression.group(2);
					}
				}
			}
		} catch (Throwable t){
			variant = FILE;
		}
		variant = disambiguateVariantName(name, variant);
		return variant;
	}
	
	/**
	 * A second name that gives the same variant and the same run number gets a random number
	 * appended. A different run number keeps the variant unchanged.
	 */
	private static String disambiguateVariantName(String fullName, String variant){
		String name;
		Matcher matcher = BASENAME.matcher(fullName);
		boolean hasBasename = matcher.find();
		if (hasBasename){
			name = matcher.group(1); // incl path, excl extension
		} else {
			name = fullName; 
		}
		
		
		if (variants.containsKey(variant)){
			Object otherName = variants.get(variant);
			if (!name.equals(otherName)){
				// this is different from the one we have seen with this name
				// check whether it has the same run identifier
				int thisRun = getRunIdentifier(name);
				int otherRun = getRunIdentifier((String) otherName);
				// Names with no run number both give 0, so they are treated as the same run and
				// clash.
				if (thisRun == otherRun){
					// we have a clash. Uniquify this one.
					variant = variant+RANDOM.nextInt();
					variants.put(variant, name);
				}
			}
		} else {
			// this is a distinct new name. No need to disambiguate.
			variants.put(variant, name);
		}
		return variant;
	}
	
	/**
	 * Retrieves the run identifier from a resource name.
	 */
	public static int getRunIdentifier(String name){
		int result = UNSET;
		Matcher expression = NUMBERS_PRECEDED_BY_HYPHEN.matcher(name);
		boolean hasTimeStamp = expression.find();
		try {
			if (hasTimeStamp){
				String stamp = expression.group(3);
				result = Integer.parseInt(stamp);
			} else {
				expression = NUMBERS.matcher(name); 
				hasTimeStamp = expression.find();
				if (hasTimeStamp){
					String stamp = expression.group(3);
					result = Integer.parseInt(stamp);
				}				
			}
		} catch (NumberFormatException  e) {
			result = UNSET;
		} catch (Throwable t){
			result = UNSET;
		}
		return result;
	}
	
}
