package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.ManifestInfoHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Jar")
@Category("IBM Extensions/Cognos Analytics Extensions/Find")
@Help("Search java class jar location\n\n")
@CommandName("search_java_class_jar_location")
public class SearchJar implements IQuery
{
	private  static final String JAR_FILE_NAME = "jarFileName";
	private  static final String FULL_CLASS_NAME = "FullClassName";
	/**
	 * Starts empty and nothing in this class adds to it, so getJarLocation returns null and
	 * isKnownName excludes no directory.
	 */
	private List<String> cognosJarLocation = Arrays.asList(new String[0]);	
	private static String COGNOSROOT = "";
	private static String DECOMPILERCMD = "";
	/**
	 * Serves both as the default jar name when no class matches and as the marker
	 * createJarFileLinks looks for to tell that nothing was found.
	 */
	private String unknownComponent = "unknown, report to Cognos Extension development";	
	@Argument
	public ISnapshot snapshot;
	@Argument(isMandatory = false)
	public IObject object;
	@Argument(isMandatory = false)
	public String promptClassName = "";
	@Argument(isMandatory = false)
	public boolean seachAllInstances = false;

	public IResult execute(IProgressListener listener) throws Exception
	{		
	 // With no class name given, the selected object must be set; a class object's name comes as
	 // "class com.a.B" and is cut to "com.a.B".
	 if ("".equalsIgnoreCase(promptClassName)){
		 promptClassName = MATHelper.getClassName(object);
		 if (promptClassName.indexOf(" ")>0 && promptClassName.contains("class "))
			 promptClassName = promptClassName.substring(promptClassName.indexOf(" ")+1);
	 }	
	 String[] searchResultTitle = new String[]{"ClassName", "Full Class Name and Jar File "};
	 SectionSpec results = new SectionSpec("Java class Location: ");
	 List<BITableResultData> list = new ArrayList<BITableResultData>();
	
	 List<String> jarFilenames = getJava8JarFile(promptClassName, seachAllInstances);
	 HashMap<String, String> jarFileInfo = new HashMap<String, String>();
	 ManifestInfoHelper manifest = new ManifestInfoHelper(snapshot);
	
	 // The legacy search runs only when the class-object path found nothing; it then adds exactly
	 // one name, possibly the unknown marker, and fills jarFileInfo.
	 if (jarFilenames.isEmpty())
		jarFileInfo = getLegacyJarFileNames(jarFilenames);
		 
	 createJarFileLinks(list, jarFilenames, jarFileInfo, manifest);
	 results.add(new QuerySpec("Object location ", new BITableResult(list, snapshot, false, searchResultTitle)));		
	 return results;
}

	/**
	 * Adds to the caller's list in place, as well as returning the class and jar map.
	 */
	private HashMap<String, String> getLegacyJarFileNames(
			List<String> jarFilenames) throws Exception {
		HashMap<String, String> jarFileInfo;
		jarFileInfo = getJarFile(promptClassName);
		String jarFilename = jarFileInfo.get(JAR_FILE_NAME);
		jarFilenames.add(jarFilename);
		return jarFileInfo;
	}

	private void createJarFileLinks(List<BITableResultData> list,
			List<String> jarFilenames, HashMap<String, String> jarFileInfo,
			ManifestInfoHelper manifest) {
		COGNOSROOT = System.getProperty("COGNOSROOT");
		for (String jarFilename:jarFilenames)
		{			
			String jarfileLink = jarFilename;
			// File links are built only when the root property is set and the jar name is
			// non-empty; otherwise the row shows the raw jar name.
			if (COGNOSROOT != null && !"".equalsIgnoreCase(COGNOSROOT) &&
					!"".equalsIgnoreCase(jarFilename)){
				// Keeps the part after the last '/', e.g. "/opt/app/lib/a-1.2.jar" gives
				// "a-1.2.jar".
				String jarShortName = jarFilename.substring(jarFilename.lastIndexOf("/")+1);
				File f = new File(COGNOSROOT);				
				if (f.isDirectory()){
					String cognosLocation = getJarLocation(jarShortName);
					if (cognosLocation!=null){
						jarfileLink = getJarFileLink(cognosLocation, jarShortName, "");
					}
					else if (!"".equalsIgnoreCase(jarShortName)){
						StringBuilder newLocation = new StringBuilder();
						List<String> names = new ArrayList<String>();
						// Fills names with absolute paths of directories up to four levels below
						// the root.
						getNestedDirectory(COGNOSROOT, 0, names, cognosJarLocation, COGNOSROOT);
						// An empty root is passed because the scanned names are already absolute;
						// newLocation receives the directory of the first match and stays empty
						// when none is found.
						String matchFileName = findSimilarFile(jarShortName, names, "", newLocation);
						jarfileLink = getJarFileLink(newLocation.toString(), matchFileName, jarShortName);
					}
				}					
			}
			// jarFileInfo is only non-empty on the legacy path; then the row shows either "X is
			// <unknown text>" or "X@jar" before the link.
			if (jarFileInfo.size()>0){
				if (jarfileLink.contains(unknownComponent))
					jarfileLink =  jarFileInfo.get(FULL_CLASS_NAME) +" is " + jarFileInfo.get(JAR_FILE_NAME);
				else
					jarfileLink = jarFileInfo.get(FULL_CLASS_NAME)+"@"+jarFileInfo.get(JAR_FILE_NAME)+ " " + jarfileLink;
			}
			
			// The version is appended only when the manifest helper returns a non-empty string.
			String version = manifest.getVersion(jarFilename);
			if (!"".equalsIgnoreCase(version))
				jarfileLink +=  " (version:"+version+")";
			
			COGNOSBIHelper.addRow(Arrays.asList(promptClassName, jarfileLink), list);			
		}
	}
	/**
	 * @param pathname input directory
	 * @param level control nested level to scan the directory. control not to scan too deeper if it is too deeper
	 * @param names returned directory list
	 * @param knownNames known directory, knownNames and sub-directory will not be scaned
	 * @param COGNOSROOT Cognos ROOT directory
	 */
	private void getNestedDirectory(String pathname, int level, List<String> names, List<String> knownNames, String COGNOSROOT)
	{
		// Starting at level 0, the increment makes the root call level 1 and the fifth nested call
		// returns at once, so directories from depth 1 to 4 below the root are listed.
		File f = new File(pathname);
		File[] listfiles = f.listFiles();
		if (++level > 4) return;
		if (listfiles == null) return;
		for (int i=0; i<listfiles.length; i++){			
			if (listfiles[i].isDirectory()  && !isKnownName(COGNOSROOT, listfiles[i].getAbsolutePath(), knownNames)){
				names.add(listfiles[i].getAbsolutePath());
				getNestedDirectory(listfiles[i].getAbsolutePath(), level, names, knownNames, COGNOSROOT);
			}
		}
	}

	/**
	 * Known names are relative to the root and compared case-insensitively after plain
	 * concatenation, e.g. root "/c" with entry "/lib" matches "/c/lib".
	 */
	private boolean isKnownName(String COGNOSROOT, String name, List<String> knownNames) {
		for (String nam: knownNames){
			if ((COGNOSROOT+nam).equalsIgnoreCase(name))
				return true;
		}
		return false;
	}

	/**
	 * Only class objects count; the path followed is
	 * <protectionDomain>.codesource.location.file.value. Without searchAllInstances it returns
	 * after the first class object even if that object gave no jar name.
	 */
	private List<String> getJava8JarFile(String promptClassName, boolean searchAllInstances) throws Exception {
		List<String> ret = new ArrayList<String>();
		int[] ids = COGNOSBIHelper.getObjectIDs(promptClassName, snapshot);
		if (ids != null){
			for (int i=0; i< ids.length; i++){
				IObject obj = snapshot.getObject(ids[i]);
				if (MATHelper.isClassObject(obj)){
					String jarName= MATHelper.resolveValueRefString(obj, 
							Arrays.asList("<protectionDomain>", "codesource", 
									"location", "file"), "value");					
					if (jarName != null)
						ret.add(jarName);
					if (!searchAllInstances)
						return ret;
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the root plus the first known sub-path that holds the jar as a regular file, or
	 * null.
	 */
	private String getJarLocation(String jarShortName) {
		for (String loc: cognosJarLocation){
			String lookingLocation = COGNOSROOT + loc + jarShortName;
			File f = new File(lookingLocation);
			if (f.exists() && !f.isDirectory())
				return COGNOSROOT + loc;
		}
		return null;
	}

	/**
	 * Get the jar file of a class. The class name may be the full class name or its trailing part;
	 * the first matching class found is returned together with its jar file.
	 */
	@SuppressWarnings("unused")
	private HashMap<String, String> getJarFile(String className) throws Exception {
		HashMap<String, String> ret = new HashMap<String, String>();
		ret.put(FULL_CLASS_NAME, className);
		ret.put(JAR_FILE_NAME, unknownComponent);
		boolean found = false;
		HashMap<String, HashSet<String>> classJarFiles = getJarClassCount();
		for (Map.Entry<String, HashSet<String>> entry : classJarFiles.entrySet()) {
			HashSet<String> classNames = entry.getValue();
			for (String cname: classNames){
				if (cname.equalsIgnoreCase(className) || 
						cname.endsWith(className)){
						if (!found){	
							ret.put(FULL_CLASS_NAME, cname);
							ret.put(JAR_FILE_NAME, entry.getKey());	
							found = true;
						}
					}
			}
		}
		return ret;
	}
	
	/**
	 * Builds a map from jar path to the class names loaded from it. For each non-class CodeSource
	 * with a non-empty location.file.value, it takes referrers whose type is one of the listed
	 * protection-domain types, compared in lower case, then those domains' referrers whose names
	 * hold "class ". Jars with no such class are left out, and a jar seen again has its names
	 * merged.
	 */
	private HashMap<String, HashSet<String>> getJarClassCount() throws Exception {
		HashMap<String, HashSet<String>> classCount = new HashMap<String, HashSet<String>>();
		List<String> domainclasses = Arrays.asList(
				"org.apache.harmony.security.fortress.DefaultPolicy$ProtectionDomainCache".toLowerCase(), 
				"org.eclipse.osgi.framework.adaptor.BundleProtectionDomain".toLowerCase(), 
				"org.eclipse.osgi.internal.loader.ModuleClassLoader$GenerationProtectionDomain".toLowerCase(),
				"org.eclipse.osgi.framework.internal.core.BundleProtectionDomainImpl".toLowerCase(), 
				"java.security.ProtectionDomain[]".toLowerCase(), 
				"java.security.ProtectionDomain".toLowerCase());
		int[] ids = COGNOSBIHelper.getObjectIDs("java.security.CodeSource", snapshot);
		if (ids != null){
			for (int i =0;  i< ids.length; i++){
				IObject obj = snapshot.getObject(ids[i]);
				if (!MATHelper.isClassObject(obj))
				{
					//jar path is the value of location.file
					String jarFile = MATHelper.resolveValueRefString(obj, Arrays.asList("location","file"), "value");
					if (jarFile != null && !"".equalsIgnoreCase(jarFile)){
						int[] inboundRef = snapshot.getInboundRefererIds(obj.getObjectId());
						HashSet<String> classNames = new HashSet<String>();
						for (int j=0; j< inboundRef.length; j++){
							IObject inboundObj = snapshot.getObject(inboundRef[j]);
							String classNameDomain = MATHelper.getClassName(inboundObj);
							if (domainclasses.contains(classNameDomain.toLowerCase()))
							{
								int[] classNameIds = snapshot.getInboundRefererIds(inboundObj.getObjectId());
								for (int k=0; k< classNameIds.length; k++ ){
									IObject classNameObj = snapshot.getObject(classNameIds[k]);
									String className = MATHelper.getClassName(classNameObj);
									if (className.contains("class "))
										classNames.add(className.substring(6));
								}
							}
						}
						if (!classCount.containsKey(jarFile)){
							if (classNames.size()>0)
								classCount.put(jarFile, classNames);
						}
						else {
							HashSet<String> oldOnes = classCount.get(jarFile);
							if (classNames.size() >0){
								oldOnes.addAll(classNames);
								classCount.put(jarFile, oldOnes);
							}
						}					
					}	
				}			
			}	
			return classCount;
		}
		else {
			return classCount;
		}
	}
	
	/**
	 * Same walk as getJarClassCount, except that any referrer whose class name contains
	 * java.security.ProtectionDomain is taken as a domain, with a null name skipped.
	 */
	private HashMap<String, HashSet<String>> getJarClassCount1() throws Exception {
		HashMap<String, HashSet<String>> classCount = new HashMap<String, HashSet<String>>();
		int[] ids = COGNOSBIHelper.getObjectIDs("java.security.CodeSource", snapshot);
		if (ids != null){
			for (int i =0;  i< ids.length; i++){
				IObject obj = snapshot.getObject(ids[i]);
				if (!MATHelper.isClassObject(obj))
				{
					//jar path is the value of location.file
					String jarFile = MATHelper.resolveValueRefString(obj, Arrays.asList("location","file"), "value");
					if (jarFile != null && !"".equalsIgnoreCase(jarFile)){
						int[] inboundRef = snapshot.getInboundRefererIds(obj.getObjectId());
						HashSet<String> classNames = new HashSet<String>();
						for (int j=0; j< inboundRef.length; j++){
							IObject inboundObj = snapshot.getObject(inboundRef[j]);
							String inboundClassName = MATHelper.getClassName(inboundObj);
							if (inboundClassName!=null && inboundClassName.indexOf("java.security.ProtectionDomain") >= 0)
							{
								int[] classNameIds = snapshot.getInboundRefererIds(inboundObj.getObjectId());
								for (int k=0; k< classNameIds.length; k++ ){
									IObject classNameObj = snapshot.getObject(classNameIds[k]);
									String className = MATHelper.getClassName(classNameObj);
									if (className.contains("class "))
										classNames.add(className.substring(6));
								}
							}
						}
						if (!classCount.containsKey(jarFile)){
							if (classNames.size()>0)
								classCount.put(jarFile, classNames);
						}
						else {
							HashSet<String> oldOnes = classCount.get(jarFile);
							if (classNames.size() >0){
								oldOnes.addAll(classNames);
								classCount.put(jarFile, oldOnes);
							}
						}					
					}	
				}			
			}	
			return classCount;
		}
		else {
			return classCount;
		}
	}

	/**
	 * Builds an HTML snippet: a button labelled with the full file name that, through a Windows
	 * Script Host shell object, runs the chosen command on that path. original is shown as a note
	 * only when it is non-empty and differs from the matched name.
	 */
	private String getJarFileLink(String cognosLocation, String jarShortName, String original)
	{
		DECOMPILERCMD = System.getProperty("DECOMPILERCMD");
		if (DECOMPILERCMD!=null && !"".equalsIgnoreCase(DECOMPILERCMD) ||
				jarShortName.endsWith(".war"))
			DECOMPILERCMD = "7zFM.exe";
		else	
			DECOMPILERCMD = "jd-gui";
		String originalDesc = "";
		if (!"".equalsIgnoreCase(original) && original !=null &&
				!jarShortName.equalsIgnoreCase(original))
			originalDesc = " [Orginal:" + original + "] ";
		String fullFileName = cognosLocation + File.separator+jarShortName;
		// For a .war the backslashes are doubled, e.g. "C:\x\a.war" becomes "C:\\x\\a.war"; for
		// other files they become forward slashes.
		if (fullFileName.contains(File.separator)&& jarShortName.endsWith(".war"))
			fullFileName = fullFileName.replaceAll("\\\\", "\\\\\\\\");
		else if (fullFileName.contains("\\"))
			fullFileName = fullFileName.replaceAll("\\\\", "/");
		String link = "<script type=\"text/javascript\" language=\"javascript\">" +
				" function OpenFile(cmd) {" +
				"WshShell = new ActiveXObject(\"WScript.Shell\");" +
				"WshShell.Run(cmd, 1, false);" +
				"}" +
				"</script>" +
				"<input type=\"button\"\" value=\""+ escapeHtml(fullFileName  
				+ originalDesc)
				+" \" onclick=\"OpenFile('" + escapeScriptString(DECOMPILERCMD+" "+ fullFileName)
				+ "');\"/>";
		return link;
	}

	/**
	 * Replaces the five HTML special characters with entities, e.g. "a&b" becomes "a&amp;b"; all
	 * other characters pass unchanged.
	 */
	private static String escapeHtml(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch (c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Backslashes are already doubled or replaced when the file name is built
	private static String escapeScriptString(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			if (c < 0x20 || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Turns the jar name into a pattern and returns the first file in the listed directories that
	 * matches it, or "".
	 */
	private String findSimilarFile(String fileName, List<String> dirList, String COGNOSROOT, StringBuilder newLocation){
		Pattern fileExp = getFileNameExpresssion(fileName);
		String matchFileName = getExistingWarEarFile(dirList, fileExp, newLocation,COGNOSROOT);
		return matchFileName;
	}
	
	private String getExistingWarEarFile(List<String> directories, Pattern pp, StringBuilder newLocation, String cognosRoot) 
	{
		String ret = "";
		for (String directory:directories){
			File dir = new File(cognosRoot+directory);
			if (!dir.exists())continue;
			String children[] = dir.list();
			if (children != null && pp != null){
				for (int i = 0; i< children.length; i++){
					String filename = children[i];
					Matcher m1 = pp.matcher(filename);
					if (m1.find()) {
						newLocation.append(directory);
						ret = filename;
						break;
					}
				}
			}
			if (!"".equalsIgnoreCase(ret)){
				break;
			}
		}
		return ret;
	}
	
	//Generate the expression to find similar file in the folder
	private Pattern getFileNameExpresssion(String fileName){
		// A trailing run of digits and dots before the extension becomes a wildcard, e.g.
		// "app-10.2.1.jar" gives prefix "app-" and pattern "app-[0-9\.].*\.jar". A name without
		// such a run is compiled as a pattern unchanged, and a name without a dot yields null.
		Pattern pp = null;
		int lastDot = fileName.lastIndexOf('.');
		if (lastDot >= 0){
			String extension = fileName.substring(lastDot);
			String fname = fileName.substring(0,lastDot);
			Pattern p = Pattern.compile("[0-9\\.]+$");
			Matcher m = p.matcher(fname);
			String result = "";
			if (m.find()) {
				result = m.group();
				pp = Pattern.compile(fileName.substring(0, fileName.indexOf(result))+"[0-9\\.].*\\"+extension);
			}
			else
				pp = Pattern.compile(fileName);
		}		
		return pp;
	}
}
