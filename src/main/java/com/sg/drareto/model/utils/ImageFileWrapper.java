/*
 * Extends EntityWrapper with a List of ImageFileInfo; fastjson's JSONField annotation binds the
 * JSON key data to the field named imageFileList.
 */
package com.sg.drareto.model.utils;

import com.alibaba.fastjson.annotation.JSONField;
import com.sg.drareto.model.EntityWrapper;

import java.util.List;

public class ImageFileWrapper extends EntityWrapper {

    @JSONField(name = "data")
    private List<ImageFileInfo> imageFileList;

    public List<ImageFileInfo> getImageFileList() {
        return imageFileList;
    }

    public void setImageFileList(List<ImageFileInfo> imageFileList) {
        this.imageFileList = imageFileList;
    }
}
