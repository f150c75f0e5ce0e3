/*
 * Sends free-text content for the given member to the feedback path and reads the reply as a plain
 * EntityWrapper, so only the common wrapper fields come back.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;

public class ReportRequest extends AbstractBaseMemberRequest {

    private String content;

    public ReportRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/feedback";
    }

    @Override
    protected void initTxtParams() {
        // The content is sent as given, with no length or emptiness check; if setContent was never
        // called, null is sent.
        txtParams.put("content", content);
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, EntityWrapper.class);
    }

    public void setContent(String content) {
        this.content = content;
    }
}
