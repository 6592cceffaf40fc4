package com.ibm.java.jui.juiImpl;

import com.ibm.java.jui.pojo.UpdateDataInfo;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Query is a sub-class of Option. This class implements the behavior of the Query action.
 * 
 */
public class Query extends Option {

	/**
	 * Constructor of Query which calls the Super Class Option.
	 * 
	 * @param Logger Print writer initialization.
	 */
	public Query(PrintWriter Logger) {
		super(Logger);
	}

	/**
	 * This method Queries the SDK and lists out the installed patches installed to the SDK. If there is a problem with
	 * the up-to-dateness of the JUIUpdateData.xml file, the method will indicate this.
	 * 
	 * @param sdkPath Absolute path to SDK.
	 */
	public void query(String sdkPath) {

		log("Queries the SDK/JRE and lists out the updates that are installed to it.", juiSDKUtil.RESULT);
		log("------------------------------------------------------------------------------\n", juiSDKUtil.RESULT);

		String pathOfUpdateData = new StringBuffer(String.valueOf(sdkPath)).append(m_fileSeparator).append("JUIUpdateData.xml")
				.toString();
		List listOfUpdateData = null;

		log(
				new StringBuffer("Determining if ").append(pathOfUpdateData).append(" exists in the SDK or not\n")
						.toString(),
				juiSDKUtil.LOG);
		// A missing data file means nothing was ever installed through this tool, so the list is
		// not read.
		if (new File(pathOfUpdateData).exists()) {
			listOfUpdateData = juiXMLUtil.getUpdateDataList(pathOfUpdateData);
			if (listOfUpdateData.size() > 0) {
				// This is read once and compared against every recorded update.
				String sdkVersionString = juiSDKUtil.retrieveSDKVersionString(sdkPath);
				boolean isOutDated = false;
				for (int i = 0; i < listOfUpdateData.size(); i++) {
					UpdateDataInfo updateInfo = (UpdateDataInfo) listOfUpdateData.get(i);
					String updateInstalledSDKVersionString = updateInfo.getUpdateInstalledSDKVersion();
					// A null SDK version, or any single mismatch, marks the whole SDK as modified.
					// Nothing is listed in that case.
					if (!(sdkVersionString != null && sdkVersionString.equals(updateInstalledSDKVersionString))) {
						// The sdk version does not match
						log(
								new StringBuffer("The sdk version ").append(sdkVersionString).append(" of sdk ").append(sdkPath)
										.append(" does not match with sdk version ").append(updateInstalledSDKVersionString)
										.append(" in the ").append(pathOfUpdateData).toString(),
								juiSDKUtil.LOG);
						log(
								new StringBuffer("WARNING: The ").append(sdkPath).append(" has been modified since ")
										.append(" update(s) was installed by this tool.").append(" Please clean up the ")
										.append(sdkPath).toString(),
								juiSDKUtil.RESULT);
						isOutDated = true;
						// Stop at the first mismatch so the warning is logged only once.
						break;
					}
				}
				// Updates are listed only when every record matches the current SDK version.
				if (!isOutDated) {
					log(
							new StringBuffer("The SDK ").append(sdkPath).append(" contains the Update(s):\n")
									.toString(),
							juiSDKUtil.RESULT);
					for (int i = 0; i < listOfUpdateData.size(); i++) {
						UpdateDataInfo updateInfo = (UpdateDataInfo) listOfUpdateData.get(i);
						// Numbering starts at 1 and follows the order in JUIUpdateData.xml.
						log(new StringBuffer(Integer.toString(i + 1)).append(") ").append(updateInfo.getUpdateName())
								.toString(), juiSDKUtil.RESULT);
					}
				}
			} else {
				log(
						new StringBuffer("The SDK ").append(sdkPath).append(" does not contain any update.\n")
								.toString(),
						juiSDKUtil.RESULT);
			}
		} else {
			log(
					new StringBuffer(String.valueOf(pathOfUpdateData)).append(" does not exist in").append(sdkPath).append("\n")
							.toString(),
					juiSDKUtil.LOG);
			log(
					new StringBuffer("The SDK ").append(sdkPath).append(" does not contain any update.\n")
							.toString(),
					juiSDKUtil.RESULT);
		}
	}
}
