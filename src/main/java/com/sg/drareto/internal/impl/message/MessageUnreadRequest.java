/*
 * Asks for the member's unread message data with a parameterless GET. It parses the body into a
 * MessageUnreadWrapper, which callers receive typed as EntityWrapper.
 */
package com.sg.drareto.internal.impl.message;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.MessageUnreadWrapper;

public class MessageUnreadRequest extends AbstractBaseMemberRequest {

    public MessageUnreadRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/message/unread";
    }

    /**
     * No fields exist to send, so nothing is added. The request is fully defined by its path, HTTP
     * method and response type.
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
        return JSON.parseObject(body, MessageUnreadWrapper.class);
    }
}
