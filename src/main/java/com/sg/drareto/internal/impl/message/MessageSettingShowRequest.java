/*
 * Reads the member's message settings with a GET on the same path the send request uses. It
 * carries no parameters of its own and parses the reply into a MessageSettingWrapper.
 */
package com.sg.drareto.internal.impl.message;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.MessageSettingWrapper;

public class MessageSettingShowRequest extends AbstractBaseMemberRequest {

    public MessageSettingShowRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/message/setting";
    }

    /**
     * Left empty because this request contributes no parameters of its own; the GET method alone
     * distinguishes it from the send request.
     */
    @Override
    protected void initTxtParams() {

    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String body) {
        return JSON.parseObject(body, MessageSettingWrapper.class);
    }
}
