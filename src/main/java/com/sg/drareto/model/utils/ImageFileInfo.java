package com.sg.drareto.model.utils;

/**
 * An uploaded image: the id that a moment refers to it by.
 */
public class ImageFileInfo {
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
