/*
 * Posts a new moment made of text content and a list of photo URLs. The setters hold both values,
 * initTxtParams puts them into txtParams, and the reply is parsed as a bare EntityWrapper. It sets
 * no HTTP method of its own, while the delete and detail requests on the same path choose DELETE
 * and GET.
 */
package com.sg.drareto.internal.impl.moment;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

import java.util.List;

public class MomentAddRequest extends AbstractBaseMemberRequest {

    /**
     * 正文内容
     */
    private String content;
    /**
     * 图片URL，Array数组
     */
    private List<String> photos;

    public MomentAddRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/moment";
    }

    @Override
    protected void initTxtParams() {
        // Either value is still null if its setter was never called, and it is put into txtParams
        // as it stands.
        txtParams.put("content", content);
        txtParams.put("photos", photos);
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, EntityWrapper.class);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
