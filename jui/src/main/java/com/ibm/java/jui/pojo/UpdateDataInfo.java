/*
 * Mutable holder describing one update: six string properties and four raw lists, each exposed
 * through a plain getter and setter pair. No method checks, converts or relates the values, so any
 * consistency between fields is left to the code that fills and reads the object.
 */
package com.ibm.java.jui.pojo;

import java.util.List;

public class UpdateDataInfo {
    private String updateType;
    private String updateName;
    private String updateVersion;
    private String updateDesc;
    /**
     * Raw List, so the compiler checks no element type; readers must cast each element to whatever
     * the filling code stored, and a wrong cast fails only at run time.
     */
    @SuppressWarnings("rawtypes")
    private List fileList;
    @SuppressWarnings("rawtypes")
    private List sdkVersionLists;
    private String updateInstalledSDKVersion;
    /**
     * String fields, like the lists, stay null until set; no default value is supplied.
     */
    private String backupLocation;

    @SuppressWarnings("rawtypes")
    private List compatibleList;
    @SuppressWarnings("rawtypes")
    private List sdkPathList;

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getUpdateName() {
        return updateName;
    }

    public void setUpdateName(String updateName) {
        this.updateName = updateName;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    @SuppressWarnings("rawtypes")
    public List getFileList() {
        return fileList;
    }

    @SuppressWarnings("rawtypes")
    public void setFileList(List fileList) {
        // Stores the caller's list reference without copying, so later changes to that list are
        // seen through getFileList; the other list setters behave the same way.
        this.fileList = fileList;
    }

    @SuppressWarnings("rawtypes")
    public List getSdkVersionLists() {
        return sdkVersionLists;
    }

    @SuppressWarnings("rawtypes")
    public void setSdkVersionLists(List sdkVersionLists) {
        this.sdkVersionLists = sdkVersionLists;
    }

    public String getUpdateInstalledSDKVersion() {
        return updateInstalledSDKVersion;
    }

    public void setUpdateInstalledSDKVersion(String updateInstalledSDKVersion) {
        this.updateInstalledSDKVersion = updateInstalledSDKVersion;
    }

    public String getBackupLocation() {
        return backupLocation;
    }

    public void setBackupLocation(String backupLocation) {
        this.backupLocation = backupLocation;
    }

    @SuppressWarnings("rawtypes")
    public List getCompatibleList() {
        return compatibleList;
    }

    @SuppressWarnings("rawtypes")
    public void setCompatibleList(List compatibleList) {
        this.compatibleList = compatibleList;
    }

    @SuppressWarnings("rawtypes")
    public List getSdkPathList() {
        return sdkPathList;
    }

    @SuppressWarnings("rawtypes")
    public void setSdkPathList(List sdkPathList) {
        this.sdkPathList = sdkPathList;
    }

}
