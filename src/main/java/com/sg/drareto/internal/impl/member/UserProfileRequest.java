/*
 * Fetches the given member's profile with a GET to the profile path and parses it into
 * MemberInfoWrapper, the same type that login and register return. It sends no text parameters, so
 * the member info passed to the base class is its only input.
 */
package com.sg.drareto.internal.impl.member;

import com.alibaba.fastjson.JSON;
import com.sg.drareto.internal.AbstractBaseMemberRequest;
import com.sg.drareto.internal.AbstractRequestCallBack;
import com.sg.drareto.internal.BaseRequest;
import com.sg.drareto.model.EntityWrapper;
import com.sg.drareto.model.member.MemberInfo;
import com.sg.drareto.model.member.MemberInfoWrapper;

public class UserProfileRequest extends AbstractBaseMemberRequest {

    public UserProfileRequest(AbstractRequestCallBack callBack, MemberInfo memberInfo) {
        super(callBack, memberInfo);
    }

    @Override
    public String getApiMethodName() {
        return "/api/v1/user/profile";
    }

    /**
     * Empty: this request adds nothing to txtParams.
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
        return JSON.parseObject(responseBody, MemberInfoWrapper.class);
    }
}
