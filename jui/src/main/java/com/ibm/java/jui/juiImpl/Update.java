package com.ibm.java.jui.juiImpl;

import com.ibm.java.jui.pojo.FileInfo;
import com.ibm.java.jui.pojo.UpdateDataInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Update extends Option
{

	public Update(PrintWriter Logger)
	{
		super(Logger);
	}

	public void install(String updatePath, List sdkPathList, String force)
	{

		//STEP1:
		// Unzip the update. The contents of the update end up in the update directory.
		//

		if(!unZipUpdate(updatePath))
		{
			log("Could not unzip the update " +updatePath,juiSDKUtil.RESULT);
			return;
		}

		//STEP2:
		// Read update data from JUIInput.xml. This method reads all the information about the update and populates
		// the update data information.
		//

		UpdateDataInfo juiInput = null; //Class responsible for data related to File from JUIInput.xml
		juiInput = juiXMLUtil.readJUIInputXml(getUpdateDirectoryPath());
		if(juiInput == null)
		{
			return;
		}

		//STEP3:
		// Get the list of SDK from sdkPathList which can be applied with this update
		//

		List applicableSDK = null;
		applicableSDK = juiXMLUtil.getApplicableSDK(juiInput,sdkPathList);
		if(applicableSDK != null && applicableSDK.size() > 0)
		{

			String updateName = null; //Update Name
			List fileList = null; //Update file information list
			String relativeBackupPath = null;
			updateName = juiInput.getUpdateName();
			fileList = juiInput.getFileList();

			//Check version of update needed
			String patchVersion = juiInput.getUpdateVersion();
			// An empty version skips the check. Otherwise it must parse as a number, and only
			// values up to 0.1 are accepted: "0.1" passes and "0.2" is rejected for every SDK.
			if ( !patchVersion.equals(""))
			{
				double pVersion = Double.parseDouble(patchVersion);
				if ( pVersion > 0.1 )
				{
					log("Update " + updateName + " requires a newer version of the Update Installer. Please use a newer update version\n",juiSDKUtil.RESULT);
					return;
				}
			}

			//Backup Path where the original files for this update will be stored.
			relativeBackupPath = "BackUpDirectory"+m_fileSeparator+updateName;

			//Update the applicable SDKs
			log("Installing the update to applicable SDKs",juiSDKUtil.LOG);
			for(int noOfSdk=0;noOfSdk<applicableSDK.size();noOfSdk++)
			{
				String sdkPath = (String)applicableSDK.get(noOfSdk);

				//Check whether the update can be compatible to the SDK
				boolean updateCompatible = false;
				// Any non-null value turns on force mode, which skips the OS check and the
				// compatible-list check.
				if(force != null)
				{
					updateCompatible = isForceUpdateCompatible(updateName,juiInput,sdkPath);
				}
				else
				{
					updateCompatible = isUpdateCompatible(updateName,juiInput,sdkPath);
				}

				// The file check runs only for SDKs that pass the compatibility check, because &&
				// short-circuits.
				if(updateCompatible && isFileCompatible(updateName,fileList,sdkPath))
				{
					log("Installing the update " + updateName + " to the SDK: "+ sdkPath +" ...\n",juiSDKUtil.RESULT);
					String backUpLocation = sdkPath+m_fileSeparator+relativeBackupPath;
					File backupDirectory = new File(backUpLocation);
					if(!backupDirectory.isDirectory())
					{
						backupDirectory.mkdirs();
					}
					// Files are backed up before anything is overwritten. Every rollback below
					// restores from backUpLocation, so a failed backup means this SDK is skipped
					// without changes.
					if (juiFileUtil.takeBackup(fileList,sdkPath,backUpLocation))
					{
						boolean isJava6 = false;
						//Retrieve the JAVA version properties string so the SDK's version string can be updated after installing.
						String javaVersion = "";
						// The version string is read from rt.jar before installUpdate runs,
						// because the update may replace rt.jar. It is later written back together
						// with the update name.
						if(juiSDKUtil.isIBMJava6AndAbove(sdkPath))
						{
							isJava6 = true;
							log("Version of SDK is JAVA6. So getting the java version from the properties file",juiSDKUtil.LOG);
							String rtJARPath = "";
							if(juiSDKUtil.isZOSSpecialSDK(sdkPath))
							{
								// This z/OS layout keeps rt.jar directly under lib rather than
								// under jre/lib.
								rtJARPath = sdkPath+m_fileSeparator+"lib"+m_fileSeparator+"rt.jar";
							}
							else
							{
								rtJARPath = sdkPath+m_fileSeparator+"jre"+m_fileSeparator+"lib"+m_fileSeparator+"rt.jar";
							}
							javaVersion = juiFileUtil.getSDKVersionFromPropertiesFile(rtJARPath);
							log("The java version from the properties file is "+javaVersion,juiSDKUtil.LOG);

							// When the SDK has no update recorded yet, a copy of rt.jar is kept
							// under BackUpDirectory/Original. This copy is separate from the
							// per-update backup.
							if(juiXMLUtil.hasNoUpdate(sdkPath))
							{
								String backupRTJARPath = sdkPath+m_fileSeparator+"BackUpDirectory"+m_fileSeparator+"Original";
								File rtJarBackupDirectory = new File(backupRTJARPath);
								rtJarBackupDirectory.mkdirs();
								juiFileUtil.copyFile(new File(rtJARPath),new File(backupRTJARPath+m_fileSeparator+"rt.jar"));
							}
						}
						//Step 4: Update the update files to SDK one by one
						if(!installUpdate(fileList,sdkPath,getUpdateDirectoryPath()))
						{
							log("\nProblem occurred while updating. Hence rolling back changes installed to SDK ...\n",juiSDKUtil.RESULT);
							if(!juiFileUtil.rollbackChangesToSDK(fileList, sdkPath, backUpLocation))
							{
								log("Problem occurred while rolling back changes installed to SDK.",juiSDKUtil.RESULT);
							}
							else
							{
								log("Changes are rolled back successfully and SDK is reverted back to its previous state.",juiSDKUtil.RESULT);
							}
							log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
							// A failure here undoes only this SDK and moves on, so the other
							// applicable SDKs are still attempted.
							continue;
						}

						//Step 5: Update the UpdateData and History xml files
						String sdkVersionString = juiSDKUtil.retrieveSDKVersionString(sdkPath);
						juiInput.setUpdateInstalledSDKVersion(sdkVersionString);
						
						if(!juiXMLUtil.updateUpdateDataAndHistoryFiles(sdkPath,relativeBackupPath,juiInput,true))
						{
							log("Problem occurred while updating the JUIUpdateData.xml and JUIHistory.xml. Hence rolling back changes installed to SDK ... \n",juiSDKUtil.RESULT);
							if(!juiFileUtil.rollbackChangesToSDK(fileList,sdkPath,backUpLocation))
							{
								log("Problem occurred while rolling back changes installed to SDK.",juiSDKUtil.RESULT);
							}
							else
							{
								log("Changes are rolled back successfully and SDK is reverted back to previous state.",juiSDKUtil.RESULT);
							}
							log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
							continue;
						}
						// At this point both the files and the XML records have changed, so a
						// failure must roll back both.
						if(isJava6)
						{
							log("Version of SDK is JAVA6. So updating the java version properties with the update",juiSDKUtil.LOG);
							if(!juiSDKUtil.updateJavaVersionString(sdkPath,javaVersion,updateName,"updateJavaVersion"))
							{
								log("Rolling back changes installed to SDK ...\n",juiSDKUtil.RESULT);
								if(!juiFileUtil.rollbackChangesToSDK(fileList,sdkPath,backUpLocation))
								{
									log("Problem occurred while rolling back changes installed to SDK.",juiSDKUtil.RESULT);
								}
								if(!juiXMLUtil.rollbackChangesToUpdateDataAndHistoryFiles(sdkPath,updateName))
								{
									log("\nProblem occurred while rolling back changes to UpdateData and UpdateHistory files for the update "+updateName,juiSDKUtil.RESULT);
								}
								else
								{
									log("Changes are rolled back successfully and SDK is reverted back to previous state.",juiSDKUtil.RESULT);
								}
								log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
								continue;

							}
						}
						log(updateName + " has been successfully installed to SDK "+sdkPath+"\n",juiSDKUtil.RESULT);
						log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
					}
				}
			}
		}

		//Delete the temporary directory
		log("Deleting the directory "+getUpdateDirectoryPath(),juiSDKUtil.LOG);
		File updateDirectory = new File(getUpdateDirectoryPath());
		if(updateDirectory.exists())
		{
			if(!juiFileUtil.deleteDirectory(updateDirectory))
			{
				return;
			}
		}
	}

	private boolean isUpdateCompatibleOnCurrentOS(String updateName)
	{
		//Check compatible OS of update. If it is not compatible to the current OS skip and continue to next.
		//if contains HP and hybrid then ok.
		//if contains HP and not sol and not hybrid then problem
		//if contains Sol and not HP and not hybrid then problem
		boolean hybridUpdate = updateName.indexOf("HYB") > 0?true:false;
		boolean solarisUpdate = updateName.indexOf("SOL") > 0?true:false;
		boolean hpUpdate = updateName.indexOf("HP") > 0?true:false;
		boolean solarisOS = m_osName.startsWith("SunOS")?true:false;
		boolean hpOS = m_osName.startsWith("HP-UX")?true:false;
		// The first two checks reject a plain update on Solaris or HP-UX, and the next three
		// reject a tagged update on the wrong OS. A hybrid name passes only on Solaris or HP-UX.
		if(solarisOS && !solarisUpdate && !hybridUpdate)
		{
			log("The update " + updateName + " is not compatible with the Solaris runtimes. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		if(hpOS && !hpUpdate && !hybridUpdate)
		{
			log("The update " + updateName + " is not compatible with the HP-UX runtimes. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		if(hybridUpdate && !solarisOS && !hpOS)
		{
			log("The update " + updateName + " is compatible with the Solaris and HP-UX runtimes only. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		if(hpUpdate && !hpOS)
		{
			log("The update " + updateName + " is compatible with the HP-UX runtimes only. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		if(solarisUpdate && !solarisOS)
		{
			log("The update " + updateName + " is compatible with the Solaris runtimes only. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}

		// z/OS updates must not be applied to other platforms and vice versa
		boolean zosUpdate = updateName.indexOf("ZOS") > 0?true:false;
		boolean zosOS = m_osName.startsWith("z/OS")?true:false;
		if(zosOS && !zosUpdate)
		{
			log("The update " + updateName + " is not compatible with the ZOS runtime. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		if(!zosOS && zosUpdate)
		{
			log("The update " + updateName + " is compatible with the ZOS runtimes only. Please use the correct update.\n",juiSDKUtil.RESULT);
			return false;
		}
		return true;

	}

	/**
	 * Each of the four path parts is checked on its own. A null part counts as clean, so entries
	 * with no container still pass.
	 */
	private boolean containsParentReference(FileInfo fileInfo)
	{
		return containsParentReference(fileInfo.getFilePath())
				|| containsParentReference(fileInfo.getFileName())
				|| containsParentReference(fileInfo.getFileContainerPath())
				|| containsParentReference(fileInfo.getFileContainer());
	}

	private boolean containsParentReference(String path)
	{
		if(path == null)
		{
			return false;
		}
		// The path is split on both '/' and '\\' so that ".." is found whichever separator the
		// update uses. "lib/../x" matches, but a name such as "a..b" does not, because only a
		// whole segment equal to ".." counts.
		String[] segments = path.split("[/\\\\]");
		for(int i=0;i<segments.length;i++)
		{
			if(segments[i].equals(".."))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether the update is compatible with the SDK or not.
	 * An update is NOT compatible with the SDK if
	 * 1.It is not meant for the current OS
	 * 2.If the update has already been installed
	 * 3.If the update is incompatible with previously installed updates
	 *
	*/
	public boolean isUpdateCompatible(String updateName,UpdateDataInfo juiInput,String sdkPath)
	{
		//Check whether the update can be applied to this platform
		boolean osCompatible = isUpdateCompatibleOnCurrentOS(updateName);
		if(!osCompatible)
		{
			return false;
		}

		//Open the JUIUpdateData file to read the updates already installed
		String juiUpdateDataxmlPath = sdkPath+m_fileSeparator+"JUIUpdateData.xml";
		File JUIUpdateDataFile = new File(juiUpdateDataxmlPath);
		// With no JUIUpdateData.xml, nothing has been installed by this tool, so the update is
		// accepted.
		if(!JUIUpdateDataFile.exists())
		{
			log("This SDK is being updated for the first time.",juiSDKUtil.LOG);
			return true;
		}

		log("JUIUpdateData.xml file exist. Now reading the JUIUpdateData.xml to check the compatibilty",juiSDKUtil.LOG);
		//File exist. Now get the list of update Data Info
		List updateDataInfoList = juiXMLUtil.getUpdateDataList(juiUpdateDataxmlPath);
		List updateNameList = new ArrayList();  // To get the list of update names
		//If there are no updates earlier, then the update can be installed
		if(updateDataInfoList != null )
		{
			if(updateDataInfoList.size() == 0)
			{
				//Size is ZERO. Hence the updates installed earlier are removed. Currently no updates.
				log("Updates installed earlier have been removed. Currently no updates exist in this SDK.",juiSDKUtil.LOG);
				return true;
			}

			for(int j=0;j<updateDataInfoList.size();j++)
			{
				UpdateDataInfo updateData = (UpdateDataInfo)updateDataInfoList.get(j);
				String updatedName = updateData.getUpdateName();
				updateNameList.add(updatedName);

				//Check whether this update had already been installed to this SDK.
				if(updatedName.equals(juiInput.getUpdateName()))
				{
					//Compare the current SDK version with the one recorded when the update was installed.
					String sdkVersionString = juiSDKUtil.retrieveSDKVersionString(sdkPath);
					String updateInstalledSDKVersionString = updateData.getUpdateInstalledSDKVersion();
					if((sdkVersionString != null ) && (sdkVersionString.equals(updateInstalledSDKVersionString)))
					{
						String message = "Update " +juiInput.getUpdateName() + " has already been installed "+
								"to the SDK "+sdkPath+".\n";
						log(message,juiSDKUtil.RESULT);
						log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
						return false; 
					}

					String message = "The sdk version "+sdkVersionString+" of sdk "+sdkPath+ " does not match with sdk version " +
					updateInstalledSDKVersionString + " in the update " + updatedName;
					log(message,juiSDKUtil.LOG);
					//warning.notify updater.
					String message1 = "WARNING: The "+sdkPath+" has been modified since "+
					"the tool was used to install the update(s) previously."+" Please clean up the "+
							sdkPath + " and try to install the update again.";
					log(message1,juiSDKUtil.RESULT);
					return false;
				}
			}
		}

		//There are updates already installed. Now check the compatibility of the update being installed with the previously installed updates.
		// If there are no updates, then update.
		if(updateNameList.size() == 0)
		{
			return true;
		}
		else
		{
			//There are updates. Now check the compatible list of the update for the previously installed updates
			if(juiInput.getCompatibleList().size() == 0)
			{
				//The update is not compatible with any other update. Hence the update has to be installed only manually.
				log("The update "+juiInput.getUpdateName()+" is not compatible with any other update", juiSDKUtil.LOG);
				log("The update "+juiInput.getUpdateName() + " is not compatible with "+
						"updates already installed to " +sdkPath + ".\n",juiSDKUtil.RESULT);
				log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
				return false;
			}
			else
			{
				List compatibleList = new ArrayList();
				for(int i=0;i<juiInput.getCompatibleList().size();i++)
				{
					String compatibleUpdateName = (String)juiInput.getCompatibleList().get(i);
					compatibleList.add(compatibleUpdateName);
				}

				//The first entry of the compatible list decides the outcome
				for(int i=0;i<juiInput.getCompatibleList().size();i++)
				{
					String compatibleUpdate = (String)juiInput.getCompatibleList().get(i);
					if(compatibleUpdate == null || compatibleUpdate.equals(""))
					{
						log("Update doesn't contain any compatible list but there are testFixes installed earlier to this SDK. So setting the compatible to false",juiSDKUtil.LOG);
						log("The update "+juiInput.getUpdateName() + " is not compatible with "+
								"updates already installed to " +sdkPath + ".\n",juiSDKUtil.RESULT);
						log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
						return false;
					}

					if(compatibleList.containsAll(updateNameList))
					{
						log("Compatible List of the update contains all the updates installed earlier to this SDK. So setting the compatible to true",juiSDKUtil.LOG);
						return true;
					}
					else
					{
						log("Compatible List of the update doesn't contain all the updates installed earlier to this SDK. So setting the compatible to false",juiSDKUtil.LOG);
						log("The update "+juiInput.getUpdateName() + " is not compatible with "+
								"updates already installed to " +sdkPath + ".\n",juiSDKUtil.RESULT);
						log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
						return false;
					}
				}
				// This is reached only if the compatible list is non-empty and the loop never
				// runs, which the size check above rules out.
				return true;
			}
		}
	}


/**
 * Check whether the files provided in the update are compatible to the files provided in the SDK or not.
 * If there are files in the update which are not in the SDK then the update cannot be installed
 */
	public boolean isFileCompatible(String updateName,List fileList,String sdkPath)
	{
		String filePath = null; //Stores file path to check whether its exists or not
		String message = "Checking if the files provided in the update  are compatible to the SDK "+ sdkPath;
		log(message,juiSDKUtil.LOG);

		// An empty file list or an empty update name is treated as compatible without checking the
		// SDK.
		if(fileList != null && fileList.size() > 0 && updateName != null && !updateName.equals(""))
		{
			//Go through each file and check whether it exists in the SDK or not.
			String fileName = null;
			for(int j=0;j<fileList.size();j++)
			{
				FileInfo fileInfo = (FileInfo)fileList.get(j);

				if(containsParentReference(fileInfo))
				{
					message = "The file "+fileInfo.getFileName()+" of the update "+updateName+" has an invalid path. " +
					"Hence the update "+updateName+" is not applicable to SDK "+sdkPath + "\n";
					log(message,juiSDKUtil.RESULT);
					log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
					return false;
				}

				//Check whether the file provided in the update is inside a container
				if(fileInfo.getFileContainerPath() != null && !fileInfo.getFileContainerPath().equals(""))
				{
					// File inside a container. Check whether the container exists in the SDK or not
					filePath = sdkPath+m_fileSeparator+fileInfo.getFileContainerPath()+m_fileSeparator+fileInfo.getFileContainer();
					fileName = fileInfo.getFileContainer();
				}
				else
				{
					//Plain file. Hence check whether the file exist in the corresponding location or not
					filePath = sdkPath+m_fileSeparator+fileInfo.getFilePath()+m_fileSeparator+fileInfo.getFileName();
					fileName = fileInfo.getFileName();
				}
				File file = new File(filePath);
				if(!file.exists())
				{
					//The file does not exist in the SDK. Hence return false
					message = "The file "+fileName+" is not in the SDK "+sdkPath+". " +
					"Hence the update "+updateName+" is not applicable to SDK "+sdkPath + "\n";
					log(message,juiSDKUtil.RESULT);
					log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/** This method is responsible for applying the update to the SDK.
	 * fileList: List of files to be updated.
	 * sdkPath : Path to the SDK to be updated.
	 * updateDirectoryName: Unzipped temporary location of the update.
	 *
	 */
	public boolean installUpdate(List fileList, String sdkPath, String updateDirectoryName)
	{
		// Keys are container names only, so entries sharing a container name are merged even if
		// their container paths differ.
		Map containerMap= new HashMap(); //Map of container & its list of class files to which the classes need to be updated
		List fileInfoList = null;    //list of files inside a container
		try
		{
			if(fileList != null)
			{
				//Copy plain files directly and group the files inside containers by container.
				for(int j=0;j<fileList.size();j++)
				{
					FileInfo fileInfo = (FileInfo)fileList.get(j);
					if(containsParentReference(fileInfo))
					{
						log("Invalid path for the update file "+fileInfo.getFileName(),juiSDKUtil.LOG);
						return false;
					}
					String containerName = fileInfo.getFileContainer();
					String fileType = fileInfo.getFileType();

					if(containerName == null || containerName.equals(""))
					{
						String updateFileName = updateDirectoryName+m_fileSeparator+fileInfo.getFileName();
						String sdkFileName = sdkPath+m_fileSeparator+fileInfo.getFilePath()+m_fileSeparator+fileInfo.getFileName();
						log("Deleting the file "+sdkFileName+" from the SDK "+sdkPath,juiSDKUtil.LOG);
						// A failed delete is only logged. The copy that follows decides success.
						boolean deleteSucceed = new File(sdkFileName).delete();
						if(deleteSucceed)
							log("Deleted the original file in the SDK "+sdkFileName, juiSDKUtil.LOG);
						else
							log("Error occurred while deleting the original file in the SDK "+sdkFileName, juiSDKUtil.LOG);

						log("Copying the Update File "+updateFileName+" to SDK",juiSDKUtil.LOG);
						if(!juiFileUtil.copyFile(new File(updateFileName),new File(sdkFileName)))
						{
							log("Error occured while copying file from update to SDK",juiSDKUtil.LOG);
							return false;
						}
					}

					//File under Container. Hence insert the file into the List
					//of files in a container that needs to be updated.
					//Only entries of the class, properties or other type are updated in a container.
					if (containerName != null && !containerName.equals("")) {
						if (fileType.equalsIgnoreCase("class")
								|| fileType.equalsIgnoreCase("properties")
								|| fileType.equalsIgnoreCase("other")) {
							if (containerMap.containsKey(containerName)) {
								//get prev list of files and add the other file to it
								fileInfoList = (List) containerMap.get(containerName);
								fileInfoList.add(fileInfo);
							} else {
								//first time entry, create new list of files and add the fileinfo to it.
								fileInfoList = new ArrayList();
								fileInfoList.add(fileInfo);
							}

							//Now update the container's list of files in the map
							containerMap.put(fileInfo.getFileContainer(), fileInfoList);
						}
					}
				}
			}

			//Updating all the files under Container.
			Set containerSet = containerMap.keySet(); //Get the container names

			if(containerSet != null)
			{
				Iterator iterator = containerSet.iterator();
				while(iterator.hasNext())
				{
					String container = (String)iterator.next();
					//Get the list of files for each container
					List containerFileInfoList = (List)containerMap.get(container);
					String containerPath = null; //Path of the container inside SDK

					if(containerFileInfoList != null && containerFileInfoList.size() > 0)
					{
						// The container path is taken from the first entry, so all entries of one
						// container are expected to share it.
						containerPath = ((FileInfo)containerFileInfoList.get(0)).getFileContainerPath();
					}

					//Create the temp directory in which the container is updated
					String tempDir = "Temp";
					if( !juiFileUtil.createTempDirectory(tempDir))
					{
						return false;
					}

					String containerName = sdkPath+m_fileSeparator+containerPath+m_fileSeparator+container;
					String updateFiles[] = new String[containerFileInfoList.size()];  //Files to be updated to the container
					//Copy the updates to temp directory.
					for(int i=0;i<containerFileInfoList.size();i++)
					{
						FileInfo fileInfo = (FileInfo)containerFileInfoList.get(i);

						String updateFileName = updateDirectoryName+m_fileSeparator+fileInfo.getFileName();
						String toBeUpdatedFileName = tempDir+m_fileSeparator+fileInfo.getFilePath()+m_fileSeparator+fileInfo.getFileName();
						File toBeUpdatedFile = new File(toBeUpdatedFileName);
						File parentFile = toBeUpdatedFile.getParentFile();
						parentFile.mkdirs();

						if(!juiFileUtil.copyFile(new File(updateFileName),toBeUpdatedFile))
						{
							log("Error occured while copying file from Update Directory "+updateFileName+" to Temp Directory "+toBeUpdatedFileName, juiSDKUtil.LOG);
							if(!juiFileUtil.deleteDirectory(new File(tempDir)))
							{
								return false;
							}
							return false;
						}
						updateFiles[i] = fileInfo.getFilePath()+m_fileSeparator+fileInfo.getFileName();

						// Entry names inside the container use '/' as separator
						updateFiles[i] = updateFiles[i].replace(
								File.separatorChar, '/');
						log("Update File - "+(i+1)+". "+updateFiles[i],juiSDKUtil.LOG);
					}

					//Copy the jar to Temp Directory
					String toBeUpdatedContainer = tempDir+m_fileSeparator+container;
					if(!juiFileUtil.copyFile(new File(containerName),new File(toBeUpdatedContainer)))
					{
						log("Error occured while copying JAR from SDK to Temp Directory "+toBeUpdatedContainer, juiSDKUtil.LOG);
						if(!juiFileUtil.deleteDirectory(new File(tempDir)))
						{
							return false;
						}
						return false;
					}

					//Update the JAR with updates
					boolean updateJARSucceed = juiFileUtil.updateJARWithFiles(container,tempDir+m_fileSeparator,updateFiles);
					if(!updateJARSucceed)
					{
						log("Error Occurred while updating the container - "+toBeUpdatedContainer, juiSDKUtil.LOG);
						return false;
					}

					//Copy the JAR from temp location to original location in the SDK
					if(!juiFileUtil.copyFile(new File(toBeUpdatedContainer),new File(containerName)))
					{
						if(!juiFileUtil.deleteDirectory(new File(tempDir)))
						{
							return false;
						}
						return false;
					}

					if(!juiFileUtil.deleteDirectory(new File(tempDir)))
					{
						return false;
					}
				}
				return true;
			}
			return true;
		}
		catch(Exception e)
		{
			//Installing failed at some step; the caller restores the files from backup
			e.printStackTrace();
			log("Error while updating fix "+updateDirectoryName,juiSDKUtil.LOG);
			log(e.toString(),juiSDKUtil.LOG);
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Check whether the update is compatible with the SDK when installing with force.
	 * Only an update that has already been installed to the SDK is NOT compatible.
	 *
	*/
	public boolean isForceUpdateCompatible(String updateName,UpdateDataInfo juiInput,String sdkPath)
	{
		//Open the JUIUpdateData file to read the updates already installed
		String juiUpdateDataxmlPath = sdkPath+m_fileSeparator+"JUIUpdateData.xml";
		File JUIUpdateDataFile = new File(juiUpdateDataxmlPath);
		if(!JUIUpdateDataFile.exists())
		{
			log("This SDK is being updated for the first time.",juiSDKUtil.LOG);
			return true;
		}

		log("JUIUpdateData.xml file exist. Now reading the JUIUpdateData.xml to check the compatibilty",juiSDKUtil.LOG);
		//File exist. Now get the list of update Data Info
		List updateDataInfoList = juiXMLUtil.getUpdateDataList(juiUpdateDataxmlPath);
		List updateNameList = new ArrayList();  // To get the list of update names
		//If there are no updates earlier, then the update can be installed
		if(updateDataInfoList != null )
		{
			if(updateDataInfoList.size() == 0)
			{
				//Size is ZERO. Hence the updates installed earlier are removed. Currently no updates.
				log("Updates installed earlier have been removed. Currently no updates exist in this SDK.",juiSDKUtil.LOG);
				return true;
			}

			for(int j=0;j<updateDataInfoList.size();j++)
			{
				UpdateDataInfo updateData = (UpdateDataInfo)updateDataInfoList.get(j);
				String updatedName = updateData.getUpdateName();
				updateNameList.add(updatedName);

				//Check whether this update had already been installed to this SDK.
				if(updatedName.equals(juiInput.getUpdateName()))
				{
					// The update has already been applied to this SDK. hence do not update the SDK.
					String message = "Update " +juiInput.getUpdateName() + " has already been installed "+
					"to the SDK "+sdkPath+".\n";
					log(message,juiSDKUtil.RESULT);
					log("------------------------------------------------------------------------------\n",juiSDKUtil.RESULT);
					return false;
				}
			}
		}
		return true;
	}
}
