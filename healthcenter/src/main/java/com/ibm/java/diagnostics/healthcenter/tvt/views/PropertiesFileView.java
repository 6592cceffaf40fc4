/*
 * Eclipse view for checking translations: it scans a directory tree for plug-in jars, lists each
 * translated .properties file inside them, including those in nested language-pack jars, and on
 * selection shows that file's values beside the untranslated file's in a three-column table.
 * createPartControl builds the widgets and starts the first scan of the install location.
 * changeDirectory runs fillDirectory in a progress dialog, and fillDirectory uses
 * extractFileListFromJar to fill both the list and propertyFileMap. comparePropertyFiles later
 * reads that map to find the jar holding each file, so a scan must come before any comparison.
 * Selecting a table row copies its two values into the text boxes below.
 */
package com.ibm.java.diagnostics.healthcenter.tvt.views;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class PropertiesFileView extends ViewPart {
		
	/**
	 * Root directory to scan; pressing Enter in it starts a rescan.
	 */
	private Text sourceDir;
	/**
	 * Entries read "<jar short name> <entry path>", the same strings used as keys of
	 * propertyFileMap.
	 */
	private org.eclipse.swt.widgets.List translatedFileList;
	/**
	 * Columns are key, untranslated value and translated value, in that order.
	 */
	private Table propertiesTable;
	/**
	 * Shows the full untranslated value of the single selected table row, or a blank.
	 */
	private Text untranslatedStatusLine;
	private Text translatedStatusLine;
	/**
	 * Maps every .properties entry found by a scan, translated or not, to the path of the jar or
	 * extracted temp jar holding it; scans only add to it.
	 */
	private Map<String,String> propertyFileMap = new HashMap<String,String>();
	/**
	 * Set while the resize handler changes column widths, so resize events it triggers itself are
	 * ignored; being static, it is shared by every instance.
	 */
	private static boolean inResize = false;
	
	public PropertiesFileView() {
		
	}
	
	
	public void setFocus() {
		sourceDir.setFocus();
	}
	
	/**
	 * Rebuilds the table for the selected list entry: strips the default language's suffix to get
	 * the untranslated name, loads both files, and adds one row per key from the sorted union of
	 * both key sets, showing "not found" where a file lacks the key. With default language de,
	 * "core msgs/text_de.properties" pairs with "core msgs/text.properties". A file whose suffix
	 * is not the default language's keeps its name, so the same file fills both columns.
	 */
	private void comparePropertyFiles(SelectionEvent e) {
		String[] translatedSourceFiles = translatedFileList.getSelection();
		String unTranslatedFile = translatedSourceFiles[0];
		// Chinese and Portuguese files carry region suffixes, so only _zh_CN and _pt_BR are
		// stripped; under zh a _zh_TW file keeps its name.
		if (Locale.getDefault().getLanguage().equals("zh")) {
			unTranslatedFile = unTranslatedFile.replace("_zh_CN.properties", ".properties");
		} else if (Locale.getDefault().getLanguage().equals("pt")) {
			unTranslatedFile = unTranslatedFile.replace("_pt_BR.properties", ".properties");
		} else {
			unTranslatedFile = unTranslatedFile.replace("_" + Locale.getDefault().getLanguage() + ".properties", ".properties");
		}
		SortedSet<String> sortedSet = new TreeSet<String>();
		untranslatedStatusLine.setText(" ");
		translatedStatusLine.setText(" ");
		// Shows the 1-based position, so selection index 0 of 12 items reads "File 1 of 12: ...".
		getViewSite().getActionBars().getStatusLineManager().setMessage("File " + (translatedFileList.getSelectionIndex()+1) + " of " + translatedFileList.getItemCount() + ": " + translatedFileList.getSelection()[0]);
		propertiesTable.setVisible(false);
		// Rows are disposed from the end so the index passed to getItem is always valid.
		while (propertiesTable.getItemCount()>0) {
			propertiesTable.getItem(propertiesTable.getItemCount()-1).dispose();
		}
		propertiesTable.removeAll();
		propertiesTable.setVisible(true);
				
		Properties properties1 = loadPropertiesFile(unTranslatedFile);	   
		Properties properties2 = loadPropertiesFile(translatedSourceFiles[0]);
		
		// A size mismatch only replaces the status message; the comparison still goes ahead.
		if (properties1.size() != properties2.size()){
			getViewSite().getActionBars().getStatusLineManager().setMessage("Files do not have the same number of values");
		}

		// The TreeSet merges keys present in both files into one row and keeps rows in key order.
		Enumeration<?> enuma = properties1.propertyNames();
		while (enuma.hasMoreElements()) {
			sortedSet.add((String)enuma.nextElement());
		}
		
		enuma = properties2.propertyNames();
		while (enuma.hasMoreElements()) {
			sortedSet.add((String)enuma.nextElement());
		}


		Iterator<String> i = sortedSet.iterator();
		while (i.hasNext()) {
			String key = i.next();
			TableItem tableItem = new TableItem(propertiesTable, SWT.NONE);
			String value1 = properties1.getProperty(key,"not found");
			String value2 = properties2.getProperty(key,"not found");
			String[] row = {key, value1, value2};
			tableItem.setText(row);
		}			
	
	}



	/**
	 * Finds the jar recorded for this entry during the scan; untranslated files are in the map
	 * because every .properties entry is recorded. An unscanned name gives a null jar name, which
	 * fails inside getProperties and yields empty Properties.
	 */
	private Properties loadPropertiesFile(String messageFile) {
		String jarFileName = propertyFileMap.get(messageFile);
		return getProperties(jarFileName, messageFile);
	}
	
	private Properties getProperties(String jarFileName, String messageFile) {
		Properties properties = new Properties();
		// The entry path is everything after the first space, so "core msgs/text.properties" gives
		// "msgs/text.properties".
		String tempString = messageFile.substring(messageFile.indexOf(" ")).trim();
		JarFile jf;
		try {
			jf = new JarFile(jarFileName);
			JarEntry je = jf.getJarEntry(tempString);
			properties.load(jf.getInputStream(je));
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		// On any caught failure the stack trace is printed and the Properties loaded so far,
		// possibly empty, is returned.
		return properties;
	}

	/**
	 * Runs on the progress dialog's worker thread. It keeps subdirectories and jar files whose
	 * names match the filter's prefix, gathers each jar's list entries off the UI thread, then
	 * appends them through syncExec because SWT widgets may only be touched on the display thread.
	 * It recurses into subdirectories when recursive is true and checks for cancellation on entry
	 * and before each file.
	 */
	private void fillDirectory(String path, final org.eclipse.swt.widgets.List fileList, boolean recursive, IProgressMonitor monitor) {
		if (monitor.isCanceled()) return;
		final File directory = new File(path);
		java.util.List<File> listFiles = Arrays.asList(directory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				if (pathname.isDirectory() || pathname.getName().startsWith("com.ibm.java") && pathname.getName().endsWith(".jar")) {
					return true;
				} else {
					return false;
				}
			}
		}));
			
		Iterator<File> i = listFiles.iterator();
		while (i.hasNext() && !monitor.isCanceled()) {
			// Single-element final arrays let the anonymous classes reach the current values.
			final File[] fileArray = new File[1];
			final List[] fileListArray = new List[1];
			fileArray[0] = i.next();
			fileListArray[0] = fileList;
			if (fileArray[0].isDirectory()) {
				// Shows the directory being searched as the dialog's sub-task text.
				monitor.subTask(fileArray[0].getAbsolutePath());
			}
			if (fileArray[0].isFile()) {
				final java.util.List<String> propertyFilesList = extractFileListFromJar(fileArray[0].getAbsolutePath(),true);
				final Runnable runx = new Runnable() {
					public void run() {
						Iterator<String> pflIterator = propertyFilesList.iterator();
						while (pflIterator.hasNext()) {
							fileListArray[0].add(pflIterator.next());
						}
					}
				};
				// syncExec blocks until the entries are added, so propertyFilesList is not read
				// after this iteration moves on.
				fileList.getDisplay().syncExec(runx);
				continue;
			} else if (recursive && fileArray[0].isDirectory()) {
				fillDirectory(fileArray[0].getAbsolutePath(), fileListArray[0], recursive, monitor);	
			}
		}
	}
	
	/**
	 * Scans one jar's entries. Every .properties entry is mapped in propertyFileMap under "<short
	 * name> <path>" to this jar, but only names with a translation suffix are returned for the
	 * list. Entries ending "nl1.jar" are copied to a temp file and scanned the same way, their map
	 * values pointing at that temp file.
	 */
	private java.util.List<String> extractFileListFromJar(String jarFileName, boolean englishOnly) {
		java.util.List<String> propertyFilesList = new ArrayList<String>();
		try {
			FileInputStream fis = new FileInputStream(jarFileName);
			// The short name starts at the package prefix, or is the bare file name, and is cut at
			// the first underscore with a trailing ".nl1" removed. "/p/abc.nl1_2.0.jar" becomes
			// "abc.nl1" and then "abc", so a language pack and its plug-in jar share a prefix.
			int prefixIndex = jarFileName.indexOf("com.ibm.java.diagnostics");
			String jarFileShortName = prefixIndex >= 0 ? jarFileName.substring(prefixIndex) : new File(jarFileName).getName();
			if (jarFileShortName.indexOf("_") >= 0) {
				jarFileShortName = jarFileShortName.substring(0,jarFileShortName.indexOf("_"));
			}
			if (jarFileShortName.endsWith("nl1")) {
				jarFileShortName = jarFileShortName.substring(0, jarFileShortName.indexOf(".nl1"));
			}
			BufferedInputStream bis = new BufferedInputStream(fis);
			JarInputStream jis = null;
			try {
				jis = new JarInputStream(bis);
				JarEntry je = null;
				while ((je=jis.getNextJarEntry())!=null) {						
					if (!je.isDirectory()) {
						if (je.getName().endsWith(".properties")) {
							if (thisIsATranslatedMessageFile(je.getName())) {
								propertyFilesList.add(jarFileShortName + " " + je.getName());
							}							
							// Untranslated files are mapped too, so comparePropertyFiles can load
							// the counterpart of a listed file.
							propertyFileMap.put(jarFileShortName + " " + je.getName(), jarFileName);
						}
						
						// Language pack jars nested inside the plugin jar are extracted and scanned too
						if (je.getName().endsWith("nl1.jar")) {
							
							// The nested jar goes to a temp file because getProperties later opens
							// the mapped path with JarFile.
							String extractedJar =  extractNestedJarFile(jarFileName, je);
							
								FileInputStream fisA = new FileInputStream(extractedJar);
								BufferedInputStream bisA = new BufferedInputStream(fisA);
								JarInputStream jisA = null;
								try {
									jisA = new JarInputStream(bisA);										
									JarEntry jeA = null;
									while ((jeA=jisA.getNextJarEntry())!=null) {						
										if (!jeA.isDirectory()) {
											if (jeA.getName().endsWith(".properties")) {
												if (thisIsATranslatedMessageFile(jeA.getName())) {
													propertyFilesList.add(jarFileShortName + " " + jeA.getName());
												}												
												propertyFileMap.put(jarFileShortName + " " + jeA.getName(), extractedJar);
											}
										}
									}
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (jisA!=null) jisA.close();
								}						
						}
					}
				}
			} finally {
				if (jis!=null) jis.close();
			}
		} catch (NullPointerException e) {
		
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Whatever was collected before a failure is returned; a NullPointerException is dropped
		// without output.
		return propertyFilesList;
	}
	
	/**
	 * A substring test anywhere in the path, so a directory containing "_de" also matches, while
	 * "_zh" alone or "_pt" without "_BR" does not.
	 */
	private boolean thisIsATranslatedMessageFile(String fileName) {
		if (fileName.contains("_cs") ||
			fileName.contains("_de") ||
			fileName.contains("_es") ||
			fileName.contains("_fr") ||
			fileName.contains("_hu") ||
			fileName.contains("_it") ||
			fileName.contains("_ja") ||
			fileName.contains("_ko") ||
			fileName.contains("_pt_BR") ||
			fileName.contains("_ru") ||
			fileName.contains("_zh_CN") ||
			fileName.contains("_zh_TW") ) {
			
			return true;
		}
		return false;
	}
	/**
	 * Copies the nested entry in 8192-byte chunks to a temp file named after the entry, marks the
	 * file for deletion when the JVM exits, and returns its absolute path.
	 */
	private String extractNestedJarFile(String jarFileName,
			JarEntry je) throws IOException,
			FileNotFoundException {
		JarFile jftemp = new JarFile(jarFileName);
		jftemp.getInputStream(je);
		File extractedJarFile = File.createTempFile(je.getName(), null);
		BufferedInputStream bistemp = null;
		try {
			bistemp = new BufferedInputStream(jftemp.getInputStream(je));
			BufferedOutputStream bostemp = new BufferedOutputStream(new FileOutputStream(extractedJarFile));
			byte[] dataread = new byte[8192];
			int count;
			while ((count = bistemp.read(dataread)) != -1) {
				bostemp.write(dataread, 0, count);
			}
			bostemp.flush();
			bostemp.close();
			extractedJarFile.deleteOnExit();
		} finally {
			if (bistemp!=null) bistemp.close();
		}
		
		return extractedJarFile.getAbsolutePath();

	}


	/**
	 * Clears the list, then runs the recursive scan in a modal, cancellable progress dialog on a
	 * forked thread; cancellation and failures are ignored. A path that is not an existing
	 * directory only shows a warning and leaves the list as it was.
	 */
	private void changeDirectory(String path, final List fileList) {
		File directory = new File(path.trim());
		if (directory.exists() && directory.isDirectory()) {
			try {
				final File[] directoryArray = new File[1];
				final List[] fileListArray = new List[1];
				directoryArray[0] = directory;
				fileListArray[0] = fileList;
				fileList.removeAll();
				IRunnableWithProgress op = new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {				
						// -1 is IProgressMonitor.UNKNOWN, which shows an indeterminate progress
						// bar.
						monitor.beginTask("Searching...", -1);
						PropertiesFileView.this.fillDirectory(directoryArray[0].getAbsolutePath(), fileListArray[0], true, monitor);
					}
				};

				new ProgressMonitorDialog(null).run(true, true, op);
			} catch (InvocationTargetException e1) {
			} catch (InterruptedException e1) {
			}
			// Sorting through a TreeSet also removes duplicates: "abc_1.0.jar" and "abc_2.0.jar"
			// both shorten to "abc", so their identical entries collapse to one, and the map keeps
			// whichever jar was scanned last.
			SortedSet<String> sortedSet = new TreeSet<String>();
			sortedSet.addAll(Arrays.asList(fileList.getItems()));
			fileList.setItems(sortedSet.toArray(new String[sortedSet.size()]));
		} else {
			MessageDialog.openWarning(null,"Properties File Comparison", "Path \""+ directory.getAbsolutePath() + "\" does not exist or is not a directory.");
		}		
	}


	
	/**
	 * Every widget spans both grid columns, so they stack vertically: label, directory field, file
	 * list, table, then the two value boxes. It ends by scanning the install location.
	 */
	public void createPartControl(Composite shell) {
		
		Color labelForeground = Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
		
		GridLayout gridLayout = new GridLayout();
		GridData gridData;
		gridLayout.numColumns = 2;
		shell.setLayout(gridLayout);
		
		final Label label = new Label(shell, SWT.NONE);
		label.setText(com.ibm.java.diagnostics.healthcenter.tvt.views.Messages.getString("PropertiesFileView.root.directory")); //$NON-NLS-1$
		label.setForeground(labelForeground);
		gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.horizontalAlignment = GridData.HORIZONTAL_ALIGN_BEGINNING;
		label.setLayoutData(gridData);
		
		sourceDir = new Text(shell, SWT.SINGLE | SWT.BORDER | SWT.FILL);
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		sourceDir.setLayoutData(gridData);
		// The starting directory is the file part of the platform's install location URL.
		String eclipseHome = Platform.getInstallLocation().getURL().getFile();
		sourceDir.setText(eclipseHome);
		sourceDir.addSelectionListener(new SelectionAdapter() {
			// widgetDefaultSelected fires when Enter is pressed in the single-line field.
			public void widgetDefaultSelected(SelectionEvent arg0) {
				changeDirectory(sourceDir.getText(), translatedFileList);
			}
		});
		sourceDir.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				sourceDir.selectAll();
			}
		});


		translatedFileList = new org.eclipse.swt.widgets.List(shell, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FILL);
		gridData = new GridData(GridData.FILL_BOTH);
		// The height hint is ten list rows plus the list's trim; the table reuses the same hint.
		int listHeight = translatedFileList.getItemHeight() * 10;
		Rectangle trim = translatedFileList.computeTrim(0, 0, 0, listHeight);
		gridData.heightHint = trim.height;
		gridData.horizontalSpan = 2;
		translatedFileList.setLayoutData(gridData);
		translatedFileList.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			// Every selection change rebuilds the table for the newly selected file.
			public void widgetSelected(SelectionEvent e) {
				comparePropertyFiles(e);				
			}
			
		});
		
		
		propertiesTable = new Table(shell, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = trim.height;
		gridData.horizontalSpan = 2;
		propertiesTable.setLayoutData(gridData);
		propertiesTable.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN));
		propertiesTable.setHeaderVisible(true);
		propertiesTable.setLinesVisible(true);
		propertiesTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Guard against re-entry while the column widths are being changed
				if (inResize==false) {
					inResize = true;
					// Columns get 20%, 40% and 40% of the client width, so 500 pixels gives 100,
					// 200 and 200.
					int width = propertiesTable.getClientArea().width;
					propertiesTable.getColumns()[0].setWidth(width*20/100);
					propertiesTable.getColumns()[1].setWidth(width*40/100);
					propertiesTable.getColumns()[2].setWidth(width*40/100);
					inResize = false;
				}
			}
		});
		propertiesTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The boxes show values only when exactly one row is selected and are blanked
				// otherwise.
				if (propertiesTable.getSelectionCount()==1) {
					untranslatedStatusLine.setText(propertiesTable.getSelection()[0].getText(1));
					translatedStatusLine.setText(propertiesTable.getSelection()[0].getText(2));
				} else {
					untranslatedStatusLine.setText(" ");
					translatedStatusLine.setText(" ");
				}
			}
		});
		
		TableColumn tableColumn;
		
		tableColumn = new TableColumn(propertiesTable, SWT.NONE);
		tableColumn.setText(com.ibm.java.diagnostics.healthcenter.tvt.views.Messages.getString("PropertiesFileView.key.column")); //$NON-NLS-1$
		tableColumn.setResizable(true);
		tableColumn.setWidth(100);

		tableColumn = new TableColumn(propertiesTable, SWT.NONE);
		tableColumn.setResizable(true);
		tableColumn.setWidth(200);
		tableColumn.setText(com.ibm.java.diagnostics.healthcenter.tvt.views.Messages.getString("PropertiesFileView.english.language")); //$NON-NLS-1$

		
		tableColumn = new TableColumn(propertiesTable, SWT.NONE);
		tableColumn.setResizable(true);
		tableColumn.setWidth(200);
		// The header appends the default locale and its display language, so the column names the
		// language under test.
		tableColumn.setText(com.ibm.java.diagnostics.healthcenter.tvt.views.Messages.getString("PropertiesFileView.testing.language") + Locale.getDefault() + " " + Locale.getDefault().getDisplayLanguage()); //$NON-NLS-1$ //$NON-NLS-2$
	
		untranslatedStatusLine = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL);
		untranslatedStatusLine.setText(" ");
		untranslatedStatusLine.setForeground(labelForeground);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		untranslatedStatusLine.setLayoutData(gridData);
		
		translatedStatusLine = new Text(shell, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL);
		translatedStatusLine.setText(" ");
		translatedStatusLine.setForeground(labelForeground);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		translatedStatusLine.setLayoutData(gridData);

		// The first scan runs as soon as the widgets exist, using the install location in
		// sourceDir.
		changeDirectory(sourceDir.getText(), translatedFileList);
	}

}
