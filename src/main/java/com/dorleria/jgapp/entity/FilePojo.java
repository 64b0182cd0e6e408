/*
 * Plain holder for one entry in the file picker list: path, name, size, source label, modification
 * time and description, with one getter and setter each.
 */
package com.dorleria.jgapp.entity;

/**
 * 文件选择列表中的文件
 */
public class FilePojo {
    private String filePath;
    private String fileName;
    /**
     * A long, so sizes past the int range fit. It reads as 0 until set.
     */
    private long fileSize;
    private String fileSource;
    /**
     * Stored as a raw long with no conversion. It reads as 0 until set.
     */
    private long lastModified;
    private String description;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileSource() {
        return fileSource;
    }

    public void setFileSource(String fileSource) {
        this.fileSource = fileSource;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
