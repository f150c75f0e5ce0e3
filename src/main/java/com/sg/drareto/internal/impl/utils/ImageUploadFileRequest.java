/*
 * Uploads images to the image storage endpoint and parses the reply into an ImageFileWrapper. It
 * sends no text parameters, and the whole payload comes from getFileParams, which puts the entire
 * string list under the single key file.
 */
package com.sg.drareto.internal.impl.utils;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.utils.ImageFileWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 图片上传
 */
public class ImageUploadFileRequest extends AbstractBaseRequest {
    /**
     * The same list object the caller passed in is stored and later placed in the file parameters,
     * so later changes to it show up there.
     */
    private List<String> fileList;

    public ImageUploadFileRequest(AbstractRequestCallBack requestCallBack) {
        super(requestCallBack);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/storage/image/upload";
    }

    @Override
    protected void initTxtParams() {

    }

    @Override
    public Map<String, Object> getFileParams() {
        Map<String, Object> fileParams;
        // A list of two strings goes out as one list under file. A null or empty list falls back
        // to whatever the inherited getFileParams returns.
        if (fileList != null && !fileList.isEmpty()) {
            fileParams = new HashMap<>();
            fileParams.put("file", fileList);
        } else {
            fileParams = super.getFileParams();
        }
        return fileParams;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, ImageFileWrapper.class);
    }

    public void setFileList(List<String> fileList) {
        this.fileList = fileList;
    }
}
