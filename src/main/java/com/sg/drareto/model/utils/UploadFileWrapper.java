/*
 * Extends EntityWrapper with a List of UploadFileInfo; fastjson's JSONField annotation reads and
 * writes it under the JSON key data, not filePathList.
 */
package com.sg.drareto.model.utils;

import com.alibaba.fastjson.annotation.JSONField;
import com.sg.drareto.model.EntityWrapper;

import java.util.List;

public class UploadFileWrapper extends EntityWrapper {

    @JSONField(name = "data")
    private List<UploadFileInfo> filePathList;

    public List<UploadFileInfo> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<UploadFileInfo> filePathList) {
        this.filePathList = filePathList;
    }
}
