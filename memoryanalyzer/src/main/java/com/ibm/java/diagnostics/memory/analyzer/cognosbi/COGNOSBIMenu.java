/*
 * Defines the menu category paths for the Cognos Analytics extension queries as slash-separated
 * strings, all built from one root prefix, with the component subcategories nested one level
 * deeper under the Cognos Business Intelligence path.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

public class COGNOSBIMenu {
	
	public static final String BA_CATEGORY				= "IBM Extensions/Cognos Analytics Extensions";
	
	public static final String COGNOSBI_CATEGORY_OVERVIEW	= BA_CATEGORY + "/Overview";
	
	public static final String COGNOSBI_CATEGORY_SEARCH 	= BA_CATEGORY + "/Find";
	public static final String COGNOSBI_CATEGORY_SEARCH_REQUEST= BA_CATEGORY + "/Find/Request";
	public static final String COGNOSBI_CATEGORY_SEARCH_TIME 	= BA_CATEGORY + "/Find/Time";
	public static final String COGNOSBI_CATEGORY_SEARCH_CONVERSATION = BA_CATEGORY + "/Find/Conversation";
	
	public static final String COGNOSBI_CATEGORY_PERF       = BA_CATEGORY + "/Performance";
	
	public static final String COGNOSBI_CATEGORY_UTILS      = BA_CATEGORY + "/Utilities";
	public static final String COGNOSBI_CATEGORY_EXPORT     = BA_CATEGORY + "/Export";
	public static final String COGNOSBI_TEST_CATEGORY		= BA_CATEGORY + "/vTest";
	
	/**
	 * The component subcategories below extend this path. For example, the Dispatcher entry
	 * becomes "IBM Extensions/Cognos Analytics Extensions/Cognos Business
	 * Intelligence/Dispatcher".
	 */
	public static final String COGNOSBI_CATEGORY     		 = BA_CATEGORY + "/Cognos Business Intelligence";

	public static final String COGNOSBI_CATEGORY_DISP        = COGNOSBI_CATEGORY + "/Dispatcher";
	public static final String COGNOSBI_CATEGORY_CM          = COGNOSBI_CATEGORY + "/Content Manager";
	public static final String COGNOSBI_CATEGORY_VIEWER      = COGNOSBI_CATEGORY + "/Viewer";
	public static final String COGNOSBI_CATEGORY_DLS         = COGNOSBI_CATEGORY + "/Share Service";
	public static final String COGNOSBI_CATEGORY_REPORTSERVICE=COGNOSBI_CATEGORY + "/Report Service";
	public static final String COGNOSBI_CATEGORY_DATA_ACCESS = COGNOSBI_CATEGORY + "/Data Access";
	
	/**
	 * Unlike the other constants, this is a bare label with no category prefix.
	 */
	public static final String COGNOSBI_SUMMARY = "Summary";
	
	
}
