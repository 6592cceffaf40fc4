package com.ibm.java.jui.pojo;

/**
 * Plain holder for one file of an update: its name and path, its type, and the container (jar) and
 * container path it goes into; an empty container means a plain file. Values are stored as given.
 */
public class FileInfo {
    /**
     * Every field is null until its setter runs. No constructor fills them, so a partly set
     * instance is possible.
     */
    private String fileName;
    private String filePath;
    private String fileType;
    /**
     * Container and container path are set independently. Nothing here ties one to the other.
     */
    private String fileContainer;
    private String fileContainerPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileContainer() {
        return fileContainer;
    }

    public void setFileContainer(String fileContainer) {
        this.fileContainer = fileContainer;
    }

    public String getFileContainerPath() {
        return fileContainerPath;
    }

    public void setFileContainerPath(String fileContainerPath) {
        this.fileContainerPath = fileContainerPath;
    }

}
