/*
 * Parses a headless command-line argument array into input files, an output folder, a preference
 * template, an image size and two flags, passing values to subclass hooks as it goes. initialise
 * walks the arguments once, in any order; -f and -d feed files to addFile, -o goes to
 * setOutputFolder, -display to setImageSize, and -p imports preferences into the shared preference
 * store. A help request or a malformed option logs the help text and makes initialise return
 * false. If no -f or -d argument supplied input, handleNoFileArguments runs afterwards.
 * Unrecognised arguments are ignored.
 */
package com.ibm.java.diagnostics.visualizer.headless;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerParsedDataCorruptedException;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.logging.Logger;

/**
 * Parses arguments and sets up the output properties accordingly.
 * 
 */
public abstract class AbstractArgumentHandler {
	private static final String PREFERENCES_FILE_DOES_NOT_EXIST = Messages.getString("ArgumentHandler.preferences.do.not.exist");
	private static final String FILE_DOES_NOT_EXIST = Messages.getString("ArgumentHandler.file.does.not.exist");
	private static final String DASH = "-";
	private static final String TEMPLATE_OPTION = DASH + "p";
	private static final String OUTPUT_OPTION = DASH + "o";
	private static final String DIRECTORY_OPTION = DASH + "d";
	private static final String FILE_OPTION = DASH + "f";
	private static final String HELP_OPTION_SHORT = DASH + "h";
	private static final String RETURN_CODE_OPTION = DASH + "rc";
	private static final String DISPLAY = DASH + "display";
	private static final String HELP = DASH + "help";
	private static final String GENERATE_TABLE_DATA = DASH + "generateTableData";

	/**
	 * Set by -generateTableData for subclasses to read.
	 */
	protected boolean generateTableData = false;
	private String[] strings;
	protected OutputProperties outputProperties;
	
	protected boolean setReturnCodeOnError = false;
	private String template;
	/**
	 * Passing this name to -p records it as the template without importing any preferences.
	 */
	public static final String DEFAULT_TEMPLATES_OPTION = "DEFAULT_TEMPLATES";	

	/**
	 * Built once at class load from the message bundle; printHelp appends subclass help and the
	 * example text to it.
	 */
	private static final String HELP_TEXT = new StringBuilder().append(Messages.getString("ArgumentHandler.1")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.2")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.3")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.4")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.17")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.18")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.19")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.35")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.24")) //$NON-NLS-1$
			.append(Messages.getString("ArgumentHandler.25")) //$NON-NLS-1$
			.toString();

	private static final String EXAMPLE_TEXT = Messages.getString("ArgumentHandler.31"); //$NON-NLS-1$

	private final static Logger TRACE = LogFactory.getTrace(AbstractArgumentHandler.class);

	protected static final String EMPTY_STRING = "";
		
	/**
	 * Anything other than a String array, including null, gives an empty argument list, so
	 * initialise then finds no options and calls handleNoFileArguments. The array is cloned, so
	 * later changes by the caller do not affect parsing.
	 */
	public AbstractArgumentHandler(Object args) {
		if (args instanceof String[]) {
			this.strings = ((String[]) args).clone();
		} else {
			this.strings = new String[0];
		}
	}

	/**
	 * Argument order is not important
	 * 
	 * @return false if the arguments are invalid or help was requested, otherwise true
	 */
	public boolean initialise(OutputProperties props) {
		outputProperties = props;
		boolean fileArguments = false;
		for (int i = 0; i < strings.length; i++) {
			String arg = strings[i];
			if (HELP.equals(arg) || HELP_OPTION_SHORT.equals(arg)) {
				printHelp();
				return false;
			}
			if (FILE_OPTION.equals(arg)) {
				String nextArg = null;
				// Every following argument that does not start with a dash is taken as a file, up
				// to the next option or the end. nextArg starts as null, which isOption treats as
				// a non-option, so the loop is entered.
				while (i < strings.length - 1 && !isOption(nextArg)) {
					i++;
					nextArg = strings[i];
					if (!isOption(nextArg)) {
						fileArguments = true;
						File whole = new File(nextArg);
						if (whole.exists()) {
							try {
								addFile(whole);
							} catch (GCAndMemoryVisualizerParsedDataCorruptedException e) {
								TRACE.warning(MessageFormat.format(Messages.getString("ArgumentHandler.32"), //$NON-NLS-1$
										whole.getAbsolutePath(), e));
							}
						} else {
							// A path that does not exist is split on the platform path separator,
							// so "a.log:b.log" on Unix adds two files. One missing part stops
							// initialise with false, but files added before it stay added.
							String[] names = nextArg.split(File.pathSeparator);
							for (String n : names) {
								File f = new File(n);
								if (!f.exists()) {
									TRACE.warning(MessageFormat.format(FILE_DOES_NOT_EXIST, f.getAbsolutePath()));
									return false;
								}
								try {
									addFile(f);
								} catch (GCAndMemoryVisualizerParsedDataCorruptedException e) {
									TRACE.warning(MessageFormat.format(Messages.getString("ArgumentHandler.32"), //$NON-NLS-1$
											f.getAbsolutePath(), e));
								}
							}
						}
					}
				}
				// A -f with no value prints help, unless an earlier -f or -d already set
				// fileArguments. Otherwise i is stepped back so the outer loop revisits the option
				// that ended the list. For example, with "-f a.log -o out", the inner loop stops
				// at i=2 on "-o", i-- gives 1, and the for loop's i++ handles "-o".
				if (!fileArguments) {
					printHelp();
					return false;
				} else {
					i--;
				}
			} else if (DIRECTORY_OPTION.equals(arg)) {
				// A trailing -d with no value is silently ignored. A supplied directory counts as
				// input even if it holds no files.
				i++;
				if (i < strings.length) {
					String nextArg = strings[i];
					if (isOption(nextArg)) {
						printHelp();
						return false;
					}
					File file = new File(nextArg);
					addDirectory(file);
					fileArguments = true;
				}
			} else if (RETURN_CODE_OPTION.equals(arg)){
				this.setReturnCodeOnError = true;
			} else if (OUTPUT_OPTION.equals(arg)) {
				i++;
				if (i< strings.length) {
					String nextarg = strings[i];
					if(isOption(nextarg)) {
						printHelp();
						return false;
					}
					setOutputFolder(nextarg);
				}
			} else if(TEMPLATE_OPTION.equals(arg)) {
				// The template is stored even when it is DEFAULT_TEMPLATES. The result of
				// applyTemplate is ignored, so a failed import is only logged.
				i++;
				if (i >= strings.length) {
					printHelp();
					return false;
				}
				String nextArg = strings[i];
				if(isOption(nextArg)) {
					printHelp();
					return false;
				}
				template = nextArg;
				//If this is not default templates option.
				if(!DEFAULT_TEMPLATES_OPTION.equals(template)){
					applyTemplate();
				}
			} else if(DISPLAY.equals(arg)) {
				i++;
				boolean sizeOK = false;
				if (i < strings.length) {
					String nextArg = strings[i];
					// "800x600" gives a width of 800 and a height of 600. "800" throws on
					// sizes[1], a non-number throws on parsing, and "0x600" fails the positive
					// check; all three lead to help and false.
					String[] sizes = nextArg.split("x");
					try {
						int width = Integer.valueOf(sizes[0]);
						int height = Integer.valueOf(sizes[1]);
						if (width > 0 && height > 0) {
							setImageSize(width, height);
							sizeOK = true;
						}
					} catch (Exception e) {
						//fall through
					}
					
				}
				if (!sizeOK) {
					printHelp();
					return false;
				}
			} else if(GENERATE_TABLE_DATA.equals(arg)) {
				generateTableData = true;
			}
		}
		if (!fileArguments) {
			handleNoFileArguments();
		}
		return true;
	}

	/**
	 * Returns false for a null or empty template or a failed import. An existing regular file is
	 * imported first. Otherwise the name gets ".epf" appended and is loaded as a resource relative
	 * to TemplateList. A missing resource is only warned about and still returns true.
	 */
	private boolean applyTemplate() {
		if (template != null && template.length() != 0) {
			File preferencesFile = new File(template);
			if (preferencesFile.exists() && preferencesFile.isFile()) {
				SmartPreferences preferences = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
				try {
					preferences.importPreferences(preferencesFile);
				} catch (Exception e) {
					TRACE.warning(e.toString());
					return false;
				}
			} else {
				String templateName = template + ".epf";
				InputStream preferenceStream = TemplateList.class.getResourceAsStream(templateName);
				if (preferenceStream == null) {
					TRACE.warning(MessageFormat.format(PREFERENCES_FILE_DOES_NOT_EXIST, preferencesFile.getAbsolutePath()));
				}else{
					SmartPreferences preferences = GCAndMemoryVisualizerImplPreferenceInitalizer.getInstance().getPreferences();
					try {
						preferences.importPreferences(preferenceStream);
					} catch (Exception e) {
						TRACE.warning(e.toString());
						return false;
					}
				}
			}
			return true;
		}
		return false;
	}

	public String getTemplate() {
		return template;
	}

	/**
	 * Unlike -p, this applies DEFAULT_TEMPLATES like any other name, looking for a file or
	 * resource with that name.
	 */
	public boolean setTemplate(String template) {
		this.template = template;
		return applyTemplate();
	}

	protected abstract void setOutputFolder(String optionValue);
	

	/**
	 * The default ignores the size; subclasses override it to use -display.
	 */
	protected void setImageSize(int width, int height) {

	}

	protected void handleNoFileArguments() {
	}

	protected abstract void addFile(File file) throws GCAndMemoryVisualizerParsedDataCorruptedException;

	/**
	 * listFiles returns null when the path is not a readable directory, and nothing is added then.
	 * Only direct children that are not directories are added, with no recursion. Corrupted files
	 * are logged and skipped.
	 */
	protected void addDirectory(File directory) {
		File[] listFiles = directory.listFiles();
		if (listFiles == null) {
			return;
		}
		// Just iterate over plain files
		for (int j = 0; j < listFiles.length; j++) {
			File file = listFiles[j];
			try {
				if (!file.isDirectory()) {
					addFile(file);
				}
			} catch (GCAndMemoryVisualizerParsedDataCorruptedException e) {
				TRACE.warning(MessageFormat.format(Messages.getString("ArgumentHandler.34"), //$NON-NLS-1$
						file.getAbsolutePath(), e));
			}
		}

	}

	/**
	 * Any argument beginning with a dash counts as an option, so a file path or value starting
	 * with "-" cannot follow -f, -d, -o or -p.
	 */
	private boolean isOption(String nextArg) {
		if (nextArg != null && nextArg.startsWith(DASH)) {
			return true;
		}
		return false;
	}

	protected String getAdditionalHelp() {
		return EMPTY_STRING;
	}

	/**
	 * Help goes to the trace logger at INFO level.
	 */
	private void printHelp() {
		TRACE.info(HELP_TEXT + getAdditionalHelp() + EXAMPLE_TEXT);
	}
	
	/**
	 * True once -rc has been seen.
	 */
	public boolean setReturnCodeOnError() {
		return this.setReturnCodeOnError;
	}
}
