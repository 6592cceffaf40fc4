/*
 * Mutable holder for one history record as four string properties, each reached only through its
 * own getter and setter, with no validation or conversion.
 */
package com.ibm.java.jui.pojo;

public class HistoryInfo {
    private String updateName;
    private String installed;
    private String removed;
    /**
     * All fields stay null until set; getters return the last stored string unchanged.
     */
    private String timeStamp;

    public String getUpdateName() {
        return updateName;
    }

    public void setUpdateName(String updateName) {
        this.updateName = updateName;
    }

    public String getInstalled() {
        return installed;
    }

    public void setInstalled(String installed) {
        this.installed = installed;
    }

    public String getRemoved() {
        return removed;
    }

    public void setRemoved(String removed) {
        this.removed = removed;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

}
