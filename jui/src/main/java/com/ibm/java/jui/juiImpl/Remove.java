/*
 * Removes installed updates from an SDK directory by copying each replaced file back from the
 * backup made when the update was installed, then rewriting the records in JUIUpdateData.xml.
 * remove() handles one named update and refuses when an update listed after it touched the same
 * files; removeAll() walks the records from last to first and stops at the first failure. Both
 * hand the real work to removeUpdate(), which first copies the current SDK files into
 * BackupBeforeRemove so that any failure can be rolled back. When the last update goes, rt.jar may
 * be restored and the backup tree and record files are removed.
 */
package com.ibm.java.jui.juiImpl;

import com.ibm.java.jui.pojo.FileInfo;
import com.ibm.java.jui.pojo.UpdateDataInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class Remove extends Option {

	/**
	 * Set to true by removeUpdate() when the SDK is IBM Java 6 and above; nothing in this class
	 * sets it back to false, so it stays true for later calls on the same instance, such as each
	 * pass of removeAll().
	 */
	boolean isJava6 = false;
	
	/**
	 * Read from rt.jar's properties in removeUpdate(); after a removal that leaves other updates
	 * installed, it is handed to updateJavaVersionString with the "removeJavaVersion" mode.
	 */
	String javaVersion = "";

	/**
	 * Constructor of Remove which calls the Super Class Option.
	 * 
	 * @param Logger Print writer initialization.
	 */
	public Remove(PrintWriter Logger) {
		super(Logger);
	}

	/**
	 * This method removes the specified update from the SDK supplied in the command line option "SDK-Path". The method
	 * accepts two arguments update, sdkPath.
	 * 
	 * @param update JUI update to be removed.
	 * @param sdkPath Absolute path to SDK.
	 */
	public void remove(String update, String sdkPath) {

		boolean removeSucceed = false;
		log("Removes the specified update from the SDK specified through the SDK-Path option, if feasible.", juiSDKUtil.RESULT);
		log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);

		// The record file sits at the SDK root; its absence is taken to mean that nothing has been
		// installed.
		String updateDataFilePath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateData.xml")
				.toString();

		log(
				new StringBuffer("Determining if ").append(updateDataFilePath).append(" exists in the SDK or not.\n")
						.toString(),
				juiSDKUtil.LOG);

		// Nothing is removed here; the user-facing message goes to both log and console, and the
		// explanation goes to the log only.
		if (!new File(updateDataFilePath).exists()) {
			log(
					new StringBuffer("The update ").append(update).append(" is not installed to the SDK").append(sdkPath)
							.append(".").toString(),
					juiSDKUtil.LOG_CONSOLE);
			log(
					new StringBuffer("The SDK ").append(sdkPath).append(" doesn't contain JUIUpdateData.xml ")
							.append("which implies no update has been installed.").toString(),
					juiSDKUtil.LOG);
			return;
		}

		// allFiles gathers the target update's file keys, and listUpdateRemove gathers the names
		// of the later updates that share any of those keys.
		List listOfUpdateData = juiXMLUtil.getUpdateDataList(updateDataFilePath);
		List allFiles = new ArrayList();
		List listUpdateRemove = new ArrayList();
		if (listOfUpdateData != null) {
			/* check if the update matches with any update in the Update data file */
			for (int i = 0; i < listOfUpdateData.size(); i++) {
				UpdateDataInfo updateInfo = (UpdateDataInfo) listOfUpdateData.get(i);
				String updateToRemove = updateInfo.getUpdateName();
				if (update.equals(updateToRemove)) {
					List fileList = updateInfo.getFileList();
					/* get all the function files and full bins in one list */
					for (int j = 0; j < fileList.size(); j++) {
						FileInfo fileInfo = (FileInfo) fileList.get(j);
						// A FileInfo that has a container is keyed by the container name,
						// otherwise by its own file name, so allFiles can hold both kinds of
						// names.
						if (fileInfo.getFileContainer() != "") {
							allFiles.add(fileInfo.getFileContainer());
						} else {
							allFiles.add(fileInfo.getFileName());
						}
					}
					/* check if any update has been updated .. later thn this update */
					for (int k = listOfUpdateData.size() - 1; k > i; k--) {
						UpdateDataInfo updateInfo1 = (UpdateDataInfo) listOfUpdateData.get(k);
						List fileList1 = updateInfo1.getFileList();
						// there may be files updated by later  installed updates
						for (int k1 = 0; k1 < fileList1.size(); k1++) {
							FileInfo fileInfo1 = (FileInfo) fileList1.get(k1);
							// A later entry matches on either its container or its file name,
							// because allFiles mixes both kinds of key; the break adds each later
							// update at most once.
							if (allFiles.contains(fileInfo1.getFileContainer())
									|| allFiles.contains(fileInfo1.getFileName())) {
								listUpdateRemove.add(updateInfo1.getUpdateName());
								break;
							}
						}
					}

					// Only the first entry with the requested name is checked; a duplicate name
					// further down the list is ignored.
					break;
				}
			}
		}

		// When any blocker is found, nothing is touched; the blockers are printed numbered from 1,
		// in reverse list order.
		if (listUpdateRemove.size() > 0) {
			log(
					new StringBuffer("The update ").append(update).append(" cannot be removed as there are other updates")
							.append(" which were installed later and have ").append("modified the same files. Please remove ")
							.append("the below updates before you remove the Update ").append(update)
							.append(" or use \"-remove all\" option to remove all ")
							.append("the updates and install the required updates.").toString(),
					juiSDKUtil.RESULT);
			log("------------------------------------------------------------------------------\n",
					juiSDKUtil.RESULT);
			for (int i = 0; i < listUpdateRemove.size(); i++) {
				log(new StringBuffer(Integer.toString(i + 1)).append(".").append(listUpdateRemove.get(i))
						.toString(), juiSDKUtil.RESULT);
			}
			return;
		}

		// removeUpdate() reads the records again and logs its own failures, so only success needs
		// reporting here.
		removeSucceed = removeUpdate(update, sdkPath);
		if (removeSucceed) {
			log(new StringBuffer("Update ").append(update).append(" has been successfully removed from the SDK ")
					.append(sdkPath).append("\n").toString(), juiSDKUtil.RESULT);
			log("------------------------------------------------------------------------------\n",
					juiSDKUtil.RESULT);
		}
		else {
			return;
		}
	}
		

	/**
	 * This method removes the specified update from the SDK.
	 * 
	 * @param update JUI update to be removed.
	 * @param sdkPath Absolute path to SDK.
	 * @return true on Succeed
	 * 
	 */
	public boolean removeUpdate(String update, String sdkPath) {
		
		// The rt.jar location depends on the layout: sdkPath/lib/rt.jar when isZOSSpecialSDK is
		// true, otherwise sdkPath/jre/lib/rt.jar.
		if (juiSDKUtil.isIBMJava6AndAbove(sdkPath)) {
			isJava6 = true;
			log("Version of SDK is JAVA6. So getting the java version from the properties file", juiSDKUtil.LOG);
			String rtJARPath;
			if (juiSDKUtil.isZOSSpecialSDK(sdkPath)) {
				rtJARPath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("lib").append(m_fileSeparator).append(
						"rt.jar").toString();
			} else {
				rtJARPath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("jre").append(m_fileSeparator).append(
						"lib").append(m_fileSeparator).append("rt.jar").toString();
			}
			javaVersion = juiFileUtil.getSDKVersionFromPropertiesFile(rtJARPath);
			log(new StringBuffer("The java version from the properties file is ").append(javaVersion).toString(), juiSDKUtil.LOG);
		}
		
		String updateDataFilePath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateData.xml")
				.toString();
		// Every name seen in the loop is added here before it is compared, so the check after the
		// loop can tell an update that is not installed apart from one that was handled.
		List updateListInJUIUpdateData = new ArrayList();
		List listOfUpdateData = juiXMLUtil.getUpdateDataList(updateDataFilePath);
		// A path relative to the SDK: it is joined to sdkPath before the update's own backup
		// directory is deleted, and passed as it stands to the records rollback.
		String updateBackupPath = new StringBuffer("BackUpDirectory").append(m_fileSeparator).append(update).toString();
		
		if (listOfUpdateData != null) {
			/* check if the update matches with any update in the Update data file */
			for (int i = 0; i < listOfUpdateData.size(); i++) {
				UpdateDataInfo updateInfo = (UpdateDataInfo) listOfUpdateData.get(i);
				String updateToRemove = updateInfo.getUpdateName();
				String backUpLocation = null;
				String removeLocation = null;
				boolean deleteSucceed = false;
				boolean copySucceed = false;
				updateListInJUIUpdateData.add(updateToRemove);
				if (update.equals(updateToRemove)) {

					// The SDK must still report the version recorded at install time; a null
					// version from the SDK counts as a mismatch, and in that case nothing is
					// changed and false is returned.
					String sdkVersionString = juiSDKUtil.retrieveSDKVersionString(sdkPath);
					String updateInstalledSDKVersionString = updateInfo.getUpdateInstalledSDKVersion();
					if (sdkVersionString != null && sdkVersionString.equals(updateInstalledSDKVersionString)) {
						log(
								new StringBuffer("Removing the update ").append(update).append(" from the SDK ").append(sdkPath)
										.append(" ...\n").toString(),
								juiSDKUtil.RESULT);
						List fileList = updateInfo.getFileList();
						// Take Backup in Temporay Directory called BackupBeforeRemove
						String backUpPath = "BackupBeforeRemove";

						// The directory name is not joined with sdkPath, unlike the update's
						// backup location. It holds copies of the files as they are now, so
						// rollbackChangesToSDK can put them back; the failure paths below delete
						// it before returning false.
						if (!juiFileUtil.createTempDirectory(backUpPath)) {
							return false;
						}
						if (!juiFileUtil.takeBackup(fileList, sdkPath, backUpPath)) {
							/* delete the backupbeforeremove Directory before returning */
							log(
									new StringBuffer(
											"Failure in taking the backup of the file to be removed for the update : ").append(
											update).append(" from ").append("the SDK ").append(sdkPath).append(" ...\n")
											.toString(),
									juiSDKUtil.RESULT);
							log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
									juiSDKUtil.LOG);
							if (!juiFileUtil.deleteDirectory(new File(backUpPath))) {
								return false;
							}

							return false;
						}
						for (int j = 0; j < fileList.size(); j++) {
							FileInfo fileInfo = (FileInfo) fileList.get(j);
							String fileName = null;
							// For a container entry, the source is
							// sdkPath/backupLocation/container and the target is
							// sdkPath/containerPath/container, so on '/' a container "rt.jar" with
							// path "jre/lib" is copied back to sdkPath/jre/lib/rt.jar.
							if (fileInfo.getFileContainer() != "") {
								backUpLocation = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
										updateInfo.getBackupLocation()).append(m_fileSeparator).append(
										fileInfo.getFileContainer()).toString();
								removeLocation = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
										fileInfo.getFileContainerPath()).append(m_fileSeparator).append(
										fileInfo.getFileContainer()).toString();
								fileName = fileInfo.getFileContainer();
							} else {
								backUpLocation = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
										updateInfo.getBackupLocation()).append(m_fileSeparator).append(
										fileInfo.getFilePath()).append(m_fileSeparator).append(fileInfo.getFileName()).toString();
								// an update installed while backups were kept by file name alone
								if (!new File(backUpLocation).exists()) {
									backUpLocation = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
											updateInfo.getBackupLocation()).append(m_fileSeparator).append(fileInfo.getFileName()).toString();
								}
								removeLocation = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
										fileInfo.getFilePath()).append(m_fileSeparator).append(fileInfo.getFileName()).toString();
								fileName = fileInfo.getFileName();
							}

							File sourceLocation = new File(backUpLocation);
							File targetLocation = new File(removeLocation);
							// copy the original file from the backup location back into the sdk
							copySucceed = juiFileUtil.copyFile(sourceLocation, targetLocation);
							// A copy can fail after earlier files in fileList were already
							// replaced, so the whole list is rolled back from BackupBeforeRemove;
							// the records have not been changed at this point.
							if (!copySucceed) /* copy failed.So rolling back.*/ {

								log(
										new StringBuffer("Failure in copying original file ").append(fileName).append(" to the sdk .Hence rolling")
												.append(" back  changes made to SDK.").toString(),
										juiSDKUtil.RESULT);
								if (!juiFileUtil.rollbackChangesToSDK(fileList, sdkPath, backUpPath)) {
									log("Problem occurred while rolling back changes made to SDK.",
											juiSDKUtil.RESULT);
								}

								log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
										juiSDKUtil.LOG);

								if (!juiFileUtil.deleteDirectory(new File(backUpPath))) {
									return false;
								}

								return false;
							}
							log(new StringBuffer(String.valueOf(fileName)).append(" successfully replaced.\n").toString(),
									juiSDKUtil.LOG);
						}
						// update the sdk successfull..So update history and
						// updatedata
						if (!juiXMLUtil.updateUpdateDataAndHistoryFiles(sdkPath, null, updateInfo, false)) {
							// Every file was copied back, but the records could not be rewritten,
							// so the SDK files are restored from BackupBeforeRemove to match the
							// unchanged records.
							log(
									"Problem occurred while updating the JUIUpdateData.xml and JUIHistory.xml. Hence rolling back changes installed to SDK.",
									juiSDKUtil.RESULT);
							if (!juiFileUtil.rollbackChangesToSDK(fileList, sdkPath, backUpPath)) {
								log("Problem occurred while rolling back changes installed to SDK.",
										juiSDKUtil.RESULT);
							}

							log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
									juiSDKUtil.LOG);

							if (!juiFileUtil.deleteDirectory(new File(backUpPath))) {
								return false;
							}
							return false;
						}
						// The check is made after the records were rewritten. With no update left,
						// rt.jar may be reverted and the whole backup tree removed; otherwise only
						// this update's backup directory is deleted, after the version string has
						// been updated.
						if (juiXMLUtil.hasNoUpdate(sdkPath)) {
							if (isJava6) {
								revertToOriginalRTJARFile(sdkPath);
							}
							cleanUp(sdkPath);
						} else {
							//update java vesrion
							if(isJava6) {
								// When this step fails, both the SDK files and the records are
								// rolled back, and false is returned whatever the outcome of those
								// rollbacks.
								if (!juiSDKUtil.updateJavaVersionString(sdkPath, javaVersion, update, "removeJavaVersion")) {
									log(
										new StringBuffer("Error in updating java version string. So reverting to original SDK ").
										append(updateToRemove).toString(),
										juiSDKUtil.RESULT);
									
									if (!juiFileUtil.rollbackChangesToSDK(fileList, sdkPath, backUpPath)) {
										log("Problem occurred while rolling back changes installed to SDK.",
												juiSDKUtil.RESULT);
									}
								
									// This call returns false only if the records rollback fails.
									// When it succeeds, the temporary backup directory is deleted
									// and false is returned after this block.
									if (!juiXMLUtil.updateUpdateDataAndHistoryFiles(sdkPath, updateBackupPath, updateInfo, true)) {
										log(
											"Problem occurred while rolling changes back to JUIUpdateData.xml and JUIHistory.xml.",
											juiSDKUtil.RESULT);
										
										log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
												juiSDKUtil.LOG);
										
										if (!juiFileUtil.deleteDirectory(new File(backUpPath))) {
											return false;
										}
										
										return false;
									}
									
									log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
											juiSDKUtil.LOG);
									juiFileUtil.deleteDirectory(new File(backUpPath));
									return false;
								}
							}
							
							// The update's backup directory goes only after the files, the records
							// and the version string have all been updated; a failure to delete it
							// is ignored, whereas failing to delete BackupBeforeRemove below makes
							// the method return false.
							File updateBackUpDirectory = new File(new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append(
							        updateBackupPath).toString());
							log(
							        new StringBuffer("Deleting the directory ").append(updateBackUpDirectory).toString(),
							        juiSDKUtil.LOG);
							juiFileUtil.deleteDirectory(updateBackUpDirectory);
						}
						// delete the backupbeforeremove Directory before moving on
						log(new StringBuffer("Deleting the directory ").append(backUpPath).toString(),
								juiSDKUtil.LOG);
						if (!juiFileUtil.deleteDirectory(new File(backUpPath))) {
							return false;
						}
						// The loop goes on through the remaining entries instead of returning, and
						// true is returned after it ends because the name has already been
						// recorded.
						continue;
					} else {
						log(
								new StringBuffer("The sdk version ").append(sdkVersionString).append(" of sdk ").append(sdkPath)
										.append(" does not match with sdk version ").append(updateInstalledSDKVersionString)
										.append(" in the update ").append(updateToRemove).toString(),
								juiSDKUtil.LOG);
						log(
								new StringBuffer("WARNING: The ").append(sdkPath).append(" has been modified since ").append(
										updateToRemove).append(" was installed.").append(" The update ").append(updateToRemove)
										.append(" has not been removed as this may ").append(" corrupt the Java SDK installation.")
										.toString(),
								juiSDKUtil.RESULT);
						return false;
					} // else
				} // if (update.equals(update)
			} // for()
		} // fi
		// Reached with the name unseen when no entry matched or the record list was null.
		if (!updateListInJUIUpdateData.contains(update)) {

			log(
					new StringBuffer("The update ").append(update).append(" is not installed to the SDK ").append(sdkPath)
							.append(".").toString(),
					juiSDKUtil.RESULT);
			return false;
		}
		return true;
	}

	/**
	 * This method removes all the updates from the SDK.
	 * 
	 * @param sdkPath Absolute path to SDK.
	 */
	public void removeAll(String sdkPath) {

		log("Removes all the updates from the SDK specified through the SDK-Path option.", juiSDKUtil.RESULT);
		log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);

		String updateDataFilePath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateData.xml")
				.toString();

		// Without a record file there is nothing to remove, and this is reported as a result
		// rather than as an error.
		if (!new File(updateDataFilePath).exists()) {
			log(new StringBuffer("No update has been installed to the SDK ").append(sdkPath).append(".").toString(),
					juiSDKUtil.RESULT);
			return;
		}

		List listOfUpdateData = juiXMLUtil.getUpdateDataList(updateDataFilePath);
		boolean removeSucceed = false;
		if (listOfUpdateData != null && listOfUpdateData.size() > 0) {
			// Removal runs from the last entry to the first, so for records [A, B, C] the order is
			// C, B, A; unlike remove(), no overlap check is made. Each removeUpdate() call reads
			// the record file again, and the first failure stops the run, leaving the earlier
			// updates installed.
			for (int i = listOfUpdateData.size() - 1; i >= 0; i--) {
				UpdateDataInfo update = (UpdateDataInfo) listOfUpdateData.get(i);
				removeSucceed = removeUpdate(update.getUpdateName(), sdkPath);
				if (removeSucceed) {
					log(
							new StringBuffer("Update ").append(update.getUpdateName()).append(" has been successfully removed ")
									.append("from the SDK ").append(sdkPath).append("\n").toString(),
							juiSDKUtil.RESULT);
					log("------------------------------------------------------------------------------\n",
							juiSDKUtil.RESULT);
				}
				else {
					return;
				}
			}
		} else {
			log(new StringBuffer("There are no updates currently in the SDK ").append(sdkPath).toString(),
					juiSDKUtil.RESULT);
		}

	}

	/**
	 * Copies the original rt.jar file back from the BackupDirectory/original directory
	 * 
	 * @param sdkPath Absolute path to SDK
	 */
	private void revertToOriginalRTJARFile(String sdkPath) {

		// The Original subdirectory of BackUpDirectory holds the rt.jar to restore.
		String backupDirectoryPath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator) .append(
		        "BackUpDirectory").append(m_fileSeparator).append("Original").toString();

		File originalRTJARFile = new File(new StringBuffer(String.valueOf(backupDirectoryPath)).append(m_fileSeparator).append(
		        "rt.jar").toString());
		
		// When no original copy exists, rt.jar is left as it is; the result of the copy is not
		// checked.
		if(originalRTJARFile.exists()) {
			String sdkrtJARFile;
			if (juiSDKUtil.isZOSSpecialSDK(sdkPath)) {
				sdkrtJARFile = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("lib").append(m_fileSeparator).append("rt.jar").toString();
			} else {
				sdkrtJARFile = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("jre").append(m_fileSeparator).append("lib").append(m_fileSeparator).append("rt.jar").toString();
			}
			
			juiFileUtil.copyFile(originalRTJARFile, new File(sdkrtJARFile));
		}
		
		
	}

	/**
	 * Deletes the SDK's BackUpDirectory, and only when that succeeds marks both record files for
	 * deletion; if the directory cannot be deleted, it logs the error and leaves the record files
	 * in place.
	 */
	private void cleanUp(String sdkPath) {
		
		String backupDirectoryPath = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator) .append(
		        "BackUpDirectory").toString();
		
		log(new StringBuffer("Removing the backup Directory ").append(backupDirectoryPath).toString(), juiSDKUtil.LOG);
		
		if (!juiFileUtil.deleteDirectory(new File(backupDirectoryPath))) {
			log(new StringBuffer("Error occurred while deleting ").append(backupDirectoryPath).toString(), juiSDKUtil.LOG);
			return;
		}
		
		File JUIUpdateDataFile = new File(new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateData.xml").toString());
		File JUIUpdateHistoryFile = new File(new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateHistory.xml").toString());
		if (JUIUpdateHistoryFile.exists()) {
			log(new StringBuffer("Deleting ").append(JUIUpdateHistoryFile).toString(), juiSDKUtil.LOG);
			// File.deleteOnExit only removes the file when the JVM terminates normally, so the
			// file is still present for the rest of this run.
			JUIUpdateHistoryFile.deleteOnExit();
		}
		
		if (JUIUpdateDataFile.exists()) {
			log(new StringBuffer("Deleting ").append(JUIUpdateDataFile).toString(), juiSDKUtil.LOG);
			JUIUpdateDataFile.deleteOnExit();
		}
	}
}
