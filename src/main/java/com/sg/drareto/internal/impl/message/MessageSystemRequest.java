/*
 * Fetches one page of system messages for a member with GET. The page and size set by the caller
 * go into txtParams, and fastjson turns the response body into a MessageSystemWrapper. It differs
 * from MessageNoticeRequest only in its path and wrapper class.
 */
package com.sg.drareto.internal.impl.message;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.MessageSystemWrapper;

public class MessageSystemRequest extends AbstractBaseMemberRequest {

    /**
     * 页码
     */
    private int page;
    /**
     * 页大小
     */
    private int size;

    public MessageSystemRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/message/system";
    }

    @Override
    protected void initTxtParams() {
        // Nothing checks these values, so page and size are sent exactly as given, including 0
        // when the setters are never called.
        txtParams.put("page", page);
        txtParams.put("size", size);
    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, MessageSystemWrapper.class);
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
