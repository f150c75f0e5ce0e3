package com.sg.drareto.model.utils;

/**
 * An uploaded file: the URL that serves it back.
 */
public class UploadFileInfo {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
