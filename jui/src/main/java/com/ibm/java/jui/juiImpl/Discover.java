package com.ibm.java.jui.juiImpl;

import com.ibm.java.jui.pojo.UpdateDataInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class Discover extends Option
{
	String m_osName 						= System.getProperty("os.name");  
	Hashtable m_mappedDrives  	= null;   
	Vector m_excludeDirectoryList = null;  
	String m_searchJarFileName 			= "core.jar";  
	String m_searchJar60FileName    = "ibmxmlcrypto.jar"; 
	String m_searchTimeZoneDirName  = "zi";
	Vector sdkList 								= new Vector(); 
	File m_previousDir;  
	int count = 0;
			
	/* Constructors */
	public Discover(PrintWriter Logger, String pathOfUpdateJar_OrALL)
	{
		super(Logger, pathOfUpdateJar_OrALL);
	}

	/** 
	 * Takes path of a UPDATE or ALL as the input 
	 * and discovers those SDKs to which that UPDATE is applicable if the input is valid UPDATE(.jar)
	 * and lists all SDK on the system if the input is ALL
  * Determines whether the contents is an Update or ALL by checking for .jar at the end of its name
  * If the contents is an UPDATE calls the functionality which discovers all SDKs to which the update can be applied
  * Else if the contents is ALL calls the functionality which discovers all SDKs on the system
  */
	public void discover()
	{
		if (pathOfUpdateJar_OrALL.endsWith(".jar"))
		{
			log("Searches the hardisk, discovers only those Java installations on the system that can be updated" +
			" with the specified update and lists them in the SDKList.txt file.", juiSDKUtil.RESULT);
		}
		else if(pathOfUpdateJar_OrALL.equals("all"))
		{
			log("Searches the hardisk, discovers all the Java installations on the system and" +
			" lists them in the SDKList.txt file.\n", juiSDKUtil.RESULT);
		}
		else
		{
			log("Please pass valid 3rd argument", juiSDKUtil.RESULT);
			return;
		} 
		
		log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
	
		/* Searches the hard-disk/those particular directories specified and 
			 lists those SDKs to which this update can be applied in SDKList.txt */
			searchDirectoryList(); 
	}

/** Reads DirectorySearch.txt and searches the appropriate set of directories. */
	public void searchDirectoryList()
	{
		Vector searchDirectoryList = null;
		File directorySearch 			 = new File("DirectorySearch.txt");
		boolean searchAll 			 = false;

		if (!directorySearch.exists())
		{
			log("DirectorySearch.txt file doesn't exist.\n", juiSDKUtil.RESULT);
			log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
			searchAll = true;
		}
		else
		{
			log("Scanning DirectorySearch.txt file ...", juiSDKUtil.RESULT);
			BufferedReader reader = null;
			
			try
			{
				String directoryName 	= null;
				File 	 searchDirectory  = null;
				File 	 excludeDirectory = null;
				reader 								= new BufferedReader(new FileReader(directorySearch));
				String line						= null;
				line 									= reader.readLine(); 
				
				/*checking for valid line */
				if (line != null)
				{
					line = line.trim();
					
					while (line != null && line.length() <= 0)
					{
    				line = reader.readLine();
    	      line = (line == null) ? null : line.trim();
					}
					
					if (line == null)
					{
						/* DirectorySearch.txt file contains only blank lines, this case by default == searchHardDisk*/
						searchAll = true;
					}
					else if (line.equals("all"))
					{ 
						/* Will search entire harddisk except excluded directories*/
						searchAll = true;
						log("DirectorySearch.txt file contains \nall", juiSDKUtil.RESULT);
						
						while ((line = reader.readLine()) != null)
						{	
							line = line.trim();

							if (line.length() > 0)
							{
								log(line, juiSDKUtil.RESULT);
								
								/* Input line 1st character should be a '-', 
								indicating that next character sequence upto the end of line represents a directory */
								if (line.charAt(0) == '-')
								{
									/* directory Path present after character '-' */
									directoryName = line.substring(1);	
									log("directoryName = " + directoryName, juiSDKUtil.LOG);
									
									/* Creating a file in memory.this file can be a directory or a file.*/
									excludeDirectory = new File(directoryName);

									/* Checking for validity of the directory specified in the DirectorySearch.txt file */
									if (excludeDirectory.exists() && excludeDirectory.isDirectory())
									{			
										/* Creating a vector and putting the directory specified inside it.*/
										if (m_excludeDirectoryList == null)
										{
											m_excludeDirectoryList = new Vector();
										}
						
										m_excludeDirectoryList.add(excludeDirectory);
										log(excludeDirectory + "", juiSDKUtil.LOG);
									}
									else 
									{
										log("Exclude Directory specified -> " + excludeDirectory + " is invalid", juiSDKUtil.RESULT);
									}
								}
								else if (line.charAt(0) == '+')
								{
									/* In this case, the search all flag is ON and hence the line prefixed by a '+' should be 
									considered invalid and skipped. */
									log("Since there exists 'all' keyword, the above line prefixed with '+' is considered invalid and ignored.", juiSDKUtil.RESULT);
								}
								else
								{
									/* Invalid directory maked by any other character other than - or +. skip this line and scan the next one*/
									log("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.", juiSDKUtil.RESULT);
								}
							}
						}
					}
					else
					{
						log("DirectorySearch.txt file contains", juiSDKUtil.RESULT);
						/* user has specified directory name
						 -------------------------------------------*/
						do
						{				 
							line = line.trim();
							
							if (line.length() > 0)
							{
								log(line, juiSDKUtil.RESULT);
	
								/* Input line 1st character should be atleast a '-' or a '+'.
								indicating that next character sequence upto the end of line represents a directory */
								if (line.charAt(0) == '-')
								{
									/* directory Path present after character '-' */
									directoryName 	 = line.substring(1);
									log("directoryName = " + directoryName, juiSDKUtil.LOG);
									
									/* Creating a file in memory.this file can be a directory or a file.*/
									excludeDirectory = new File(directoryName);
									if (excludeDirectory.exists() && excludeDirectory.isDirectory()) 
									{
										/* Creating a vector and putting the directory specified inside it.*/
										if (m_excludeDirectoryList == null)
										{
											m_excludeDirectoryList = new Vector();
										}
						
										m_excludeDirectoryList.add(excludeDirectory);
										log(excludeDirectory + "", juiSDKUtil.LOG);
									}
									else
									{
										log("Exclude Directory specified -> " + excludeDirectory + " is invalid", juiSDKUtil.RESULT);
									}
								}
								else if (line.charAt(0) == '+')
								{
									/* directory Path present after character '+' */
									directoryName 	 = line.substring(1);
									
									/* Creating a directory File object */
									searchDirectory  = new File(directoryName);
									
									/* Checking for validity of the directory specified in the DirectorySearch.txt file */
									if (searchDirectory.exists() && searchDirectory.isDirectory()) 
									{
										/* Creating a vector and putting the directory specified inside it.*/
										if (searchDirectoryList == null)
										{
											searchDirectoryList = new Vector();
										}
						
										searchDirectoryList.add(searchDirectory);
										log(searchDirectory + "", juiSDKUtil.LOG);
									}
									else 
									{
										log("Search Directory specified -> " + searchDirectory + " is invalid", juiSDKUtil.RESULT);
									}
								}
								else
								{
									/* Invalid directory maked by any other character other than - or +. skip this line and scan the next one*/
									log("The above line is neither prefixed by '+' nor by '-', hence it is considered invalid and ignored.", juiSDKUtil.RESULT);
								}
							}
						}
						while ((line = reader.readLine()) != null);
						
						log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
					}
				}
				else
				{  
					/* DirectorySearch.txt file exists but is Empty, this case by default == searchHardDisk*/
					searchAll = true;  
				}
			}
			catch (Exception e)
			{
				log("Error occurred while reading DirectorySearch.txt " + e.getMessage(), juiSDKUtil.RESULT);
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (reader != null)
					{
						reader.close();
					}
				}
				catch (IOException ex)
				{
					log("Error occurred while closing the file DirectorySearch.txt " + ex.getMessage(), juiSDKUtil.RESULT);
					ex.printStackTrace();
				}
			}
		}

		if (searchAll)
		{
			/* searchAll is set in any of the following cases
			1] if 'all' is seen in DirectorySearch.txt 
			2] if DirectorySearch.txt is empty 
			3] if DirectorySearch.txt is not present at all */
				
			if (m_excludeDirectoryList != null)
			{
				/* There are directories which are to be excluded from the hard-disk search */
				log("The tool will search the entire hard disk for SDK/JREs except"
						+ " any excluded directories specified.\n", juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
			}
			else
			{
				log("The tool will search the entire hard disk for SDK/JREs.", juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
			}
			searchHardDisk();
			log("\n\nSearch is complete.\n", juiSDKUtil.RESULT);
			log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);

			if (sdkList.size() == 0)
			{
				log("\nThere were no SDKs found to update in this system.", juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
			}
			else
			{
				writeSDKListtoFile(pathOfUpdateJar_OrALL);
			}
		}
		else
		{ 
			/* user has specified directory names and not the keyword 'all' */
			if (searchDirectoryList == null)
			{
				if (m_excludeDirectoryList == null)
				{
					log("The DirectorySearch.txt file contains no or invalid directories." +
					" Please enter proper directory names in DirectorySearch.txt and re-run the tool.", juiSDKUtil.RESULT);
				}
				else
				{
					log("The DirectorySearch.txt file contains only the directories to be skipped/excluded." +
					" Please enter the directory names that you want to search or all keyword to search" +
					" the entire hard disk in DirectorySearch.txt and re-run the tool.", juiSDKUtil.RESULT);
				}
				return;
			}
				
			if (searchDirectoryList != null && searchDirectoryList.size() > 0)
			{   /* Search only the user entered directories */
				log("The tool will search the user specified directories for SDK/JREs" +
				" and skip any excluded directories.\n", juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
				searchUserSpecifiedDirectories(searchDirectoryList);
				log("\n\nSearch is complete.\n", juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
				if (sdkList.size() == 0)
				{
					log("There were no SDKs found in this system.", juiSDKUtil.RESULT);
					log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
				}
				else
				{
					writeSDKListtoFile(pathOfUpdateJar_OrALL);
				}
			}
		}
	}

	/**
 *  Takes a directory and lists the directories and files in that directory.
 * Looks for java runtime files like (core.jar, ibmxmlcrypto.jar) 
 * and java time files (zi folder) in a directory. 
 * If they are found then the java runtime environment is validated and is 
 * added to the sdkList.If the directory does not have the above files then 
 * it recursively searches the files and directories in the directory searching for java runtime files. 
 * This function is used for searching the targeted directory recursively until 
 * it reaches its first level of sub directories which does not have java runtime files.
 */

	public void searchDirectories(File dir)
	{
		boolean excludeDirectorySearch = false; 
		String[] children;

		if (m_excludeDirectoryList != null)
		{
			/* if the current directory is present in the exclude list */
			String directoryName = dir.getAbsolutePath();
							
			for (int dirnum = 0; dirnum < m_excludeDirectoryList.size(); dirnum++)
			{
				/* Check whether the current directory is a subdirectory of an excluded directory */
				File excludeDirectory = (File) m_excludeDirectoryList.get(dirnum);
				String excludeDirectoryName = excludeDirectory.getAbsolutePath();
								
				/* In case of Windows, just compare these two strings by ignoring the case */
				if (m_osName.startsWith("Windows"))
				{
					directoryName 				= directoryName.toLowerCase();
					excludeDirectoryName  = excludeDirectoryName.toLowerCase();
				}
								
				/* To check whether the first directory is one of the sub-directories of the second 	*/
				if (isSubDirectory(directoryName, excludeDirectoryName)) 
				{
					excludeDirectorySearch = true;
					log("\n\n" + dir + " is excluded from searching.\n", juiSDKUtil.RESULT);
				}
			}
		}
		
		if (excludeDirectorySearch == false)
		{ 
			m_previousDir = dir;
			
			/* If this file is a directory then look for the jar files(java runtime files like core.jar)
			in that directory */
			children = dir.list();
			if (children != null)
			{
				for (int i = 0; i < children.length; i++)
				{
					String filename = children[i];
					File   file = new File(dir +	 m_fileSeparator +	filename);
					/* Check if the file is a not a link/mapped */
					if (!(m_previousDir.equals(file)) && isLink(file))
					{
						if (file.isDirectory())
						{
					    if((count % 500) == 0)
					    {
					      System.out.print("\rSearched " + count + " files.  Still Searching ...");
					    }
					    count++;
							/* If the os is solaris then look for time zone files in the path
							../lib/zi directory 
							*/
							if (m_osName.startsWith("SunOS") || m_osName.startsWith("HP-UX"))
							{
								if (filename.equals(m_searchTimeZoneDirName))
								{
									validateandAddSDK(file);
								}
							}
							/* If the file is a directory then recursively look for the jar files that is the java   
							* runtime files in a directory
							*/
							searchDirectories(file);
						}
						/* On other platforms look for the java runtime jar files */
						if (!(m_osName.startsWith("SunOS")) && !(m_osName.startsWith("HP-UX")))
						{
							if ((filename.equals(m_searchJarFileName) || filename.equals(m_searchJar60FileName)))	
							{
								validateandAddSDK(file);
							}
						}
					} /* end of not equal */
				} /* end of for */
			}
		}
	}

/*	Detects all mapped drives on the system using the DOS command "net use" and stores them */
/*  Works only on Windows and OS/2 
		Takes no arguments. Returns nothing.
    Reads the output of the DOS command "net use" and treats every token ending with ':' 
		as a mapped drive. The drive mapping is stored in m_mappedDrives to be referred 
		later during drive enumeration */
  
	private void detectMappedDrives()
	{
		String[]     command 	 = new String [2];
		command[0] = "net";
		command[1] = "use";
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringTokenizer st;
			String line;	
			int i = 1;							/* counter variable */
			while ((line = in.readLine()) != null)
			{
				log(line, juiSDKUtil.LOG);
				st = new StringTokenizer(line," ");
				String token = "";
				while (st.hasMoreTokens()) 
				{
					token = st.nextToken();

					/* A token ending with ':' is a drive name */
					if (token.endsWith(":"))
					{
						/* Initialize the Hashtable */
						if (m_mappedDrives == null)
						{
							m_mappedDrives = new Hashtable();
						}
					
						/* The drive root path is stored as the key with a running number */
						String drive = token + m_fileSeparator;
						log(drive + " is found to be mapped", juiSDKUtil.LOG);
						m_mappedDrives.put(drive, new Integer(i++));
					}
				}
			}
			
			/* Check the Error Stream for any problems */
			in = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			while ((line = in.readLine()) != null)
			{
				log(line, juiSDKUtil.LOG);
			}
		}
		catch (Exception e) 
		{	
			e.printStackTrace();
			log(e.getMessage(), juiSDKUtil.RESULT);
		} 
	}	

	/**
	 * Sees if the given is a mapped drive
	 */

	private boolean isMappedDrive(File drive)
	{
		/* calling detectMappedDrives method only for Windows and 
			 OS/2 systems Mapped drives are only present Windows systems */
				if (m_mappedDrives == null)
				{
					detectMappedDrives();
				}
		
				if (m_mappedDrives != null)
				{
					String mappedDrive 			= drive.getPath();
					Integer driveNumber 		= (Integer) m_mappedDrives.get(mappedDrive);

					if (driveNumber != null)
					{
							log(drive + " is mapped", juiSDKUtil.RESULT);
							return true;  
					}
					else
					{
						log(drive + " is not mapped", juiSDKUtil.LOG);
						return false;
					}
				}
				return false;
	}
	
	/**
	 * Searches all root devices on the system, skipping any mapped drives
	 */
	private void searchHardDisk()
	{
		File[] roots = File.listRoots();	
		
		for (int i = 0; i < roots.length; i++)
		{ 
			/***
			* Making sure Windows/OS2 clients do not search
			* Mapped Drives if any
			*********************************************************************/
			if ((m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) && isMappedDrive(roots[i]))
			{
	      	log("Skipping the Mapped Drive - " + roots[i], juiSDKUtil.RESULT);
			}
			else
			{
				searchDirectories(roots[i]);
			}
		}
	}

	/**
	 * Writes the list of SDKs where update in the path "UpdatePath" can be installed.
	 */
	
	private void writeSDKListtoFile(String updateJarPath_OrALL)
	{
		PrintWriter pwSDKList           = null;
		List applicableSDK = new java.util.ArrayList();
		String updateName 							= "";
	
		try
		{
			/* if the second argument is ALL then print the list of all java sdks found */
			pwSDKList = new PrintWriter(new FileWriter("SDKList.txt"));
			
			if(updateJarPath_OrALL.equals("all")) 
			{
				log("The following SDKs were found on the system.\n", juiSDKUtil.RESULT);
				
				log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
				
				Iterator iterator = sdkList.iterator();

				while (iterator.hasNext())
				{
					String sdkPath = (String) iterator.next();
					log(sdkPath, juiSDKUtil.RESULT);
					pwSDKList.println(sdkPath);
				}
			
				log("------------------------------------------------------------------------------\n", juiSDKUtil.LOG_CONSOLE);
			
				log("Number of SDKs found is : " + sdkList.size(), juiSDKUtil.LOG_CONSOLE);
			
				log("------------------------------------------------------------------------------\n", juiSDKUtil.LOG_CONSOLE);
				
				return;
			}
				
			/* if the second argument is a jar file then open the jar file, parse the jui input file and list the sdks that update applies to */
			else if(updateJarPath_OrALL.endsWith(".jar"))
			{
				log("Determining the SDKs that are applicable to the update " + updateJarPath_OrALL + " ...\n", juiSDKUtil.LOG_CONSOLE);
				
				if(!unZipUpdate(updateJarPath_OrALL))
				{
					log("Could not unzip the update " + updateJarPath_OrALL, juiSDKUtil.RESULT);
				}
				else
				{
					/* initialize the jui input xml */
					UpdateDataInfo updateDataInfo = juiXMLUtil.readJUIInputXml(getUpdateDirectoryPath());
					
					if ( updateDataInfo != null )
					{
						List sdkVersionListFromJUIInput = null;
						String sdkVersion							  = null;
						sdkVersionListFromJUIInput 		= updateDataInfo.getSdkVersionLists();
						updateName                		= updateDataInfo.getUpdateName();
						
						Iterator iterator = sdkList.iterator();
						
						while (iterator.hasNext())
						{
							/* if the update applies to all sdk versions, every sdk found is applicable */
							sdkVersion = (String) sdkVersionListFromJUIInput.get(0);
							if ("all".equalsIgnoreCase(sdkVersion))
							{
								iterator = sdkList.iterator();
								while (iterator.hasNext())
								{
									String sdkPathAll = (String) iterator.next();
									pwSDKList.println(sdkPathAll);
									applicableSDK.add(sdkPathAll);
								}
								break;
							}
							
							String sdkPath = (String) iterator.next();
							/* to check whether the sdk version is applicable or not from the jui input */
							for(int i=0;i<sdkVersionListFromJUIInput.size();i++) {
								sdkVersion = (String) sdkVersionListFromJUIInput.get(i);
								
							 boolean sdkMatched = juiSDKUtil.isSDKVersionCompatible(sdkPath, sdkVersion);
 	
							if(sdkMatched)
							{
								pwSDKList.println(sdkPath);
								applicableSDK.add(sdkPath);
								break;
							} else
							{
								if(i==sdkVersionListFromJUIInput.size() - 1)
								{						
									log("The " + updateName + " is not applicable to SDK - " + sdkPath 
									+ ". \nUpdate " + updateName + " can be installed to JDK " +
									"with version(s)\n", juiSDKUtil.LOG);
									int appVersion = 0;
									for(int number=1;appVersion<sdkVersionListFromJUIInput.size();number++,appVersion++) {
										log(number + "." + sdkVersionListFromJUIInput.get(appVersion), juiSDKUtil.LOG);
									}
								}
							}
							}
						}
						
						log("Deleting the directory " + getUpdateDirectoryPath() + " where the " +
						"update has been unjarred.", juiSDKUtil.LOG);
						
						if (!juiFileUtil.deleteDirectory(new File(getUpdateDirectoryPath())))
						{
							log("Error occurred while deleting the directory " +
							getUpdateDirectoryPath(), juiSDKUtil.LOG);
						}
						
						if(applicableSDK.size()!=0)
					    { 
					    	log("List of SDKs found on the system that can be updated with " + updateName + " are:\n",juiSDKUtil.RESULT);
					    	log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);
					    	for(int i=0;i<applicableSDK.size();i++ )
					    	{
					    		log(applicableSDK.get(i) + "", juiSDKUtil.RESULT);
					    		
					    	}
					    	log("------------------------------------------------------------------------------\n", juiSDKUtil.LOG_CONSOLE);
					    	log("Number of applicable SDKs found is : " + applicableSDK.size(), juiSDKUtil.RESULT);
					    }
					    else
					    {
					    	log("There were no SDKs found to which the update "+updateName+ " is applicable.\n",juiSDKUtil.RESULT);
					    }  
					}
			    }	
				return;
			}
			else
			{
				log("Pass Either the update or all as 2nd argument ", juiSDKUtil.RESULT);
				return;
			}
		}
		catch (Exception e)
		{
			log("Error while creating or writing the list of SDKs to SDKList.txt "
					+ e.getMessage(), juiSDKUtil.RESULT);
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				if (pwSDKList != null)
				{
					pwSDKList.close();
				}
			}
			catch (Exception ex)
			{
				log("Error occurred while closing the file SDKList.txt after writing " +
				" " + ex.getMessage(), juiSDKUtil.RESULT);
				ex.printStackTrace();
			}
		}
	}

	/**
	 * This function takes a file as an input and returns whether the file is a valid file
	 * by checking for symbolic links
	 */
	private boolean isLink(File file)
	{
		String cnnPath  = null;
		String absPath  = null; 
		
		try
		{
			cnnPath = file.getCanonicalPath();
			absPath = file.getAbsolutePath(); 
			/* Check that the canonical and absolute have the same path */
			if (m_osName.startsWith("Windows") || m_osName.startsWith("OS/2")) 
			{
				return (absPath.equalsIgnoreCase(cnnPath));
			}
        else 
        { 
				/* Unix and other platforms */
        return (absPath.equals(cnnPath));
        }
        
			
		}
		catch (IOException ex)
		{
			System.err.println(ex);
			return true;
		}
	}
	
	/**
	 * Takes a found java runtime file (core.jar, ibmxmlcrypto.jar or the zi directory) and 
	 * adds the sdk three levels above it to the sdk list if it is a valid sdk.
	 */
	private void validateandAddSDK(File file)
	{
		String sdkCandidate = null;
		File parentDirectory1 = null;
		File parentDirectory2 = null;
		File sdkHomeDirectory	= null;
		log("Check if the file " + file + " found is part of a SDK", juiSDKUtil.LOG);
		
		parentDirectory1 = file.getParentFile();
		
		if (parentDirectory1 != null)
		{
			parentDirectory2 = parentDirectory1.getParentFile();
			
			if (parentDirectory2 != null)
			{
				sdkHomeDirectory = parentDirectory2.getParentFile();
				
				if (sdkHomeDirectory != null)
				{
					sdkCandidate = sdkHomeDirectory + "";
					
					/* Add to sdk list if it is not present */
					if (juiSDKUtil.isSDKPathValid(sdkCandidate))
					{
						log("Found a valid SDK/JRE - ", juiSDKUtil.LOG);
						addSDKDirectory(sdkCandidate);
					}
				}
			}
		}
	}

	private void  addSDKDirectory(String sdkPath) 
	{
		int fileCount = 0;
		for (fileCount = 0; fileCount < sdkList.size(); fileCount++)
		{
			if (sdkPath.equals(sdkList.get(fileCount)))
			{
				return;
			}
		}
		sdkList.add(sdkPath);
	}

	/**
	 * Searches the UserSpecific Directories for a valid SDK to be added to the sdkList
	 */
	private void searchUserSpecifiedDirectories(Vector searchDirList)
	{
	    int i;

	    /* go through each of the search directories */
	    for (i = 0; i < searchDirList.size(); i++)
	    {
	        boolean excludeDirectorySearch = false;
	
	        if (m_excludeDirectoryList!=null)
	        {
	            /* if the current search directory is present in the exclude list */

	            File searchDirectory = (File)searchDirList.get(i);
	            String searchDirectoryName = searchDirectory.getAbsolutePath();

	            for (int dirnum=0; dirnum < m_excludeDirectoryList.size(); dirnum++)
	            {
	                /* Check whether each directory in the searchDirectoryList is subdirectory of excludeDirectoryList  */
	                File excludeDirectory = (File)m_excludeDirectoryList.get(dirnum);
	                String excludeDirectoryName = excludeDirectory.getAbsolutePath();
	
	                /* In case of Windows and OS/2, just compare these two strings by ignoring the case */
	                if(m_osName.startsWith("Windows") || m_osName.startsWith("OS/2"))
	                {
                    searchDirectoryName  	 = searchDirectoryName.toLowerCase();
	                  excludeDirectoryName   = excludeDirectoryName.toLowerCase();
	                }

	                /* To check whether the first directory is one of the sub-directories of the second 	*/
	                if (isSubDirectory(searchDirectoryName,excludeDirectoryName)) 
	                {
	                    log("\n" + searchDirectoryName + " is excluded from searching.\n", juiSDKUtil.RESULT);
	                    excludeDirectorySearch = true;
	                }
	            }
	        }
	        if (excludeDirectorySearch == false)
	            searchDirectories((File)searchDirList.get(i));
	    }
	}

	/**
	 * To check whether the first directory is a sub-directory of the second directory, 
 *	by traversing each of its parent directories till root is reached or a match found.
	 */
	private boolean isSubDirectory(String dirName,String excludeDirName) 
	{
		boolean subDirectory         = false; 
		File dirFile                 = new File(dirName);
		File excludeDirFile          = new File(excludeDirName);	
		                                            	
		if (!dirFile.equals(excludeDirFile))
		{
			/*  if the directory is not the same as the excluded directory. */
			File currentParentDirectory = dirFile.getParentFile();
			/* currentParentDirectory is the parent directory of the directory */
			
			File nextParentDirectory    = null;
	  
			/* Take the parent of the parent repeatedly until the excluded directory 
			 * or root of the filesystem is reached or there is no parent for the current parent  */
			while (currentParentDirectory != null)
			{ 
				/* to test the parent directory reached  */
				if (currentParentDirectory.equals(excludeDirFile))
				{
					/* one of the parents of the directory is the excluded directory */
					subDirectory = true;
					break;
				}
				else
				{
					nextParentDirectory = currentParentDirectory.getParentFile();
		  
					if (nextParentDirectory != null )
					{
						/* Break from the loop if the parent of the current parent is equal to the current parent
							because if this is true then it means that this directory is root and there are no more parents   */
						if (nextParentDirectory.equals(currentParentDirectory))
						{
							break;
						}
						else currentParentDirectory = nextParentDirectory;
					}
					else
					{
						currentParentDirectory = nextParentDirectory;
					}
				}
			}
		}
		else
		{ 
			subDirectory = true;
		}
		return subDirectory;
	}
}
