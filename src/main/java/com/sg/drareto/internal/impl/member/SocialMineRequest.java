/*
 * Fetches the given member's social data with a GET to the user social path and parses it into
 * SocialWrapper, a type from the message model package. It has no fields or setters, so the
 * request is defined entirely by its path and the MemberInfo passed to the base class.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.message.SocialWrapper;

public class SocialMineRequest extends AbstractBaseMemberRequest {

    public SocialMineRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/social";
    }

    /**
     * Left empty because this request adds no text parameters of its own.
     */
    @Override
    protected void initTxtParams() {

    }

    @Override
    public BaseRequest.HttpMethod getRequestMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public EntityWrapper analysisResponseData(String responseBody) {
        return JSON.parseObject(responseBody, SocialWrapper.class);
    }
}
